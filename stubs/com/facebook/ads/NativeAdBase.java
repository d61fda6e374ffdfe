// Stand-in for Meta Audience Network: a native ad. Its texts come from its placement; registering its view logs the
// impression, and a tap on a registered view is a click.
package com.facebook.ads;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.StandInAds;

public abstract class NativeAdBase extends StandInAd {
    private final List<View> clickables = new ArrayList<>();

    NativeAdBase(String placementId) {
        super(placementId);
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder() {
            private NativeAdListener listener;

            @Override
            public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
                this.listener = listener;
                return this;
            }

            @Override
            public NativeLoadAdConfig build() {
                return () -> load(listener);
            }
        };
    }

    public void loadAd(NativeLoadAdConfig config) {
        config.load();
    }

    /**
     * Headline and body are only the placement id here, not texts the network sent.
     */
    public String getAdHeadline() {
        return loaded ? placementId : null;
    }

    public String getAdBodyText() {
        return loaded ? placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    public String getAdChoicesLinkUrl() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    void register(View view, List<View> views) {
        unregisterView();
        clickables.addAll(views == null ? Collections.singletonList(view) : views);
        for (View clickable : clickables) {
            clickable.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
        }
        // Logs the impression at once on registering, while the real SDK waits until the view is
        // on screen.
        StandInAds.post(() -> {
            if (listener != null) {
                listener.onLoggingImpression(this);
            }
        });
    }

    public void unregisterView() {
        for (View clickable : clickables) {
            clickable.setOnClickListener(null);
        }
        clickables.clear();
    }

    @Override
    public void destroy() {
        unregisterView();
        super.destroy();
    }

    public interface NativeLoadAdConfig {
        void load();
    }

    public interface NativeAdLoadConfigBuilder {
        NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener);

        NativeLoadAdConfig build();
    }
}
