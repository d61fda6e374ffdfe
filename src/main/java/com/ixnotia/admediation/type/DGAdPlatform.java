package com.ixnotia.admediation.type;

/**
 * Each platform is a distinct bit, so a set of platforms is a mask (the masks the game passes to
 * query or show by platform).
 */
public enum DGAdPlatform {
    /**
     * Unknown is 0, so it hits no mask and adding it to a mask changes nothing.
     */
    Unknown(0L),
    Admob(1L),
    Facebook(1L << 1),
    GoogleAdManager(1L << 2),
    Amazon(1L << 3),
    Chartboost(1L << 4),
    Unity(1L << 5),
    IronSource(1L << 6),
    Vungle(1L << 7),
    Tapjoy(1L << 8),
    Adcolony(1L << 9),
    AppLovin(1L << 10),
    Pangle(1L << 11),
    Mintegral(1L << 12),
    Fyber(1L << 13),
    InMobi(1L << 14),
    Verve(1L << 15),
    Smaato(1L << 16),
    PubMatic(1L << 17),
    Yandex(1L << 18),
    BigoAds(1L << 19),
    Bidmachine(1L << 20);

    private final long mValue;

    DGAdPlatform(long value) {
        mValue = value;
    }

    public long getValue() {
        return mValue;
    }

    /**
     * True when this platform's bit is in the mask; Unknown is in no mask.
     */
    public boolean isPlatformHit(long mask) {
        // With mask 3 (Admob and Facebook), both of those hit and GoogleAdManager, with value 4,
        // does not.
        return (mask & mValue) != 0;
    }
}
