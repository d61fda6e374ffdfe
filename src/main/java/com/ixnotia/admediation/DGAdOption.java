/*
 * Turns a placement's options JSON into fixed values once, through build; after that the getters
 * only return what build stored. The bid settings come from DGAdBidOption.build, which reads its
 * own keys from the same JSON object.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.bidding.DGAdBidOption;

import org.json.JSONObject;

/**
 * The "options" of a placement (or of its "subs"). Times are given in seconds and returned in
 * milliseconds, but for the subs window, which getSubsLimitSecs returns in seconds.
 */
public class DGAdOption {
    private long mRefreshInterval;
    private long mSubsLimitSecs;
    private int mSubsMaxPresents;
    private long mLaunchDelay;
    private long mSchedualInterval;
    private double mSubsDiscount;
    private DGAdBidOption mBidOption;

    public static DGAdOption build(JSONObject options, boolean isSubs) {
        DGAdOption option = new DGAdOption();
        // Each key that is missing or not a number reads as 0, so an absent refresh_time gives 0
        // ms, while a refresh_time of 30 gives 30000 ms.
        option.mRefreshInterval = options.optLong("refresh_time", 0) * 1000;
        option.mSubsLimitSecs = options.optLong("subs_limit_time", 0);
        option.mSubsMaxPresents = options.optInt("subs_max_presents", 0);
        option.mLaunchDelay = options.optLong("launch_delay", 0) * 1000;
        option.mSchedualInterval = options.optLong("schedule_interval", 0) * 1000;
        // Unlike the other keys, a missing subs_discount gives 1.0, not 0.
        option.mSubsDiscount = options.optDouble("subs_discount", 1.0);
        // The whole options object is passed in, not a sub-object, so bid keys sit beside the
        // timing keys.
        option.mBidOption = DGAdBidOption.build(options);
        return option;
    }

    public long getRefreshInterval() {
        return mRefreshInterval;
    }

    public long getSubsLimitSecs() {
        return mSubsLimitSecs;
    }

    public int getSubsMaxPresents() {
        return mSubsMaxPresents;
    }

    public long getLaunchDelay() {
        return mLaunchDelay;
    }

    public long getSchedualInterval() {
        return mSchedualInterval;
    }

    public double getSubsDiscount() {
        return mSubsDiscount;
    }

    public DGAdBidOption getBidOption() {
        return mBidOption;
    }
}
