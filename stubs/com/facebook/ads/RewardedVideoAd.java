// Stand-in for Meta Audience Network: the rewarded video; a show reports impression, completed (the reward), then closed.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends StandInAd {
    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder() {
            private RewardedVideoAdListener listener;

            @Override
            public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
                this.listener = listener;
                return this;
            }

            @Override
            public RewardedVideoAdLoadConfigBuilder withBid(String bid) {
                return this;
            }

            @Override
            public RewardedVideoLoadAdConfig build() {
                return () -> load(listener);
            }
        };
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        config.load();
    }

    /**
     * Plays no video: impression, completed (the reward) and closed fire at once, while the real
     * ad grants the reward only after it is watched.
     */
    public boolean show() {
        RewardedVideoAdListener listener = (RewardedVideoAdListener) this.listener;
        return showOnce(() -> {
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
    }

    public interface RewardedVideoLoadAdConfig {
        void load();
    }

    public interface RewardedVideoAdLoadConfigBuilder {
        RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener);

        RewardedVideoAdLoadConfigBuilder withBid(String bid);

        RewardedVideoLoadAdConfig build();
    }
}
