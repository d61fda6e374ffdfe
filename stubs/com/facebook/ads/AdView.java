// Stand-in for Meta Audience Network: a banner view; a load answers loaded, then its impression.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import stubs.StandInAds;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder() {
            private AdListener listener;

            @Override
            public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
                this.listener = listener;
                return this;
            }

            // The bid is ignored here.
            @Override
            public AdViewLoadConfigBuilder withBid(String bid) {
                return this;
            }

            @Override
            public AdViewLoadConfig build() {
                // Always reports loaded and then an impression without any request, while the real
                // SDK may call onError and logs an impression only once the banner shows.
                return () -> StandInAds.post(() -> {
                    if (!destroyed && listener != null) {
                        listener.onAdLoaded(AdView.this);
                        listener.onLoggingImpression(AdView.this);
                    }
                });
            }
        };
    }

    public void loadAd(AdViewLoadConfig config) {
        config.load();
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public interface AdViewLoadConfig {
        void load();
    }

    public interface AdViewLoadConfigBuilder {
        AdViewLoadConfigBuilder withAdListener(AdListener listener);

        AdViewLoadConfigBuilder withBid(String bid);

        AdViewLoadConfig build();
    }
}
