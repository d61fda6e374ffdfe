/*
 * Ad formats as distinct bit flags, with Unknown as 0, plus helpers that group them. Interstitial
 * and RewardedVideo count as full-screen, and every other format, Unknown included, is disabled by
 * no-ad; the three banner variants count as banners.
 */
package com.ixnotia.admediation.type;

public enum DGAdType {
    Unknown(0L),
    Banner(1L),
    Hbanner(1L << 1),
    Bbanner(1L << 2),
    Interstitial(1L << 3),
    RewardedVideo(1L << 4),
    Native(1L << 5);

    private final long mValue;

    DGAdType(long value) {
        mValue = value;
    }

    public long getValue() {
        return mValue;
    }

    public static DGAdType parse(long val) {
        // Only an exact single flag matches; a combined mask such as 24 (Interstitial and
        // RewardedVideo) or any unknown value gives Unknown.
        if (val == Banner.getValue()) {
            return Banner;
        } else if (val == Hbanner.getValue()) {
            return Hbanner;
        } else if (val == Bbanner.getValue()) {
            return Bbanner;
        } else if (val == Interstitial.getValue()) {
            return Interstitial;
        } else if (val == RewardedVideo.getValue()) {
            return RewardedVideo;
        } else if (val == Native.getValue()) {
            return Native;
        }

        return Unknown;
    }

    public boolean isFullScreenAd() {
        return Interstitial == this || isRewardedAd();
    }

    public boolean disabledByNoAd() {
        // True for every type other than Interstitial and RewardedVideo, including Native and
        // Unknown.
        return Interstitial != this && !isRewardedAd();
    }

    public boolean isRewardedAd() {
        return RewardedVideo == this;
    }

    public boolean isBanner() {
        return Banner == this || Hbanner == this || Bbanner == this;
    }
}
