// Stand-in for Meta Audience Network: the interstitial; a show reports displayed, impression, then dismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends StandInAd {
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder() {
            private InterstitialAdListener listener;

            @Override
            public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
                this.listener = listener;
                return this;
            }

            @Override
            public InterstitialAdLoadConfigBuilder withBid(String bid) {
                return this;
            }

            @Override
            public InterstitialLoadAdConfig build() {
                return () -> load(listener);
            }
        };
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        config.load();
    }

    /**
     * Shows no screen: displayed, impression and dismissed fire at once, while the real ad waits
     * for the user to close it.
     */
    public boolean show() {
        InterstitialAdListener listener = (InterstitialAdListener) this.listener;
        return showOnce(() -> {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            listener.onInterstitialDismissed(this);
        });
    }

    public interface InterstitialLoadAdConfig {
        void load();
    }

    public interface InterstitialAdLoadConfigBuilder {
        InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener);

        InterstitialAdLoadConfigBuilder withBid(String bid);

        InterstitialLoadAdConfig build();
    }
}
