/*
 * Holds the bidding tunables for a placement and keeps the defaults for any key missing from the
 * server JSON. build copies each key that is present into a new instance. Times arrive in seconds
 * and are stored in milliseconds, while the grade percentages are stored as given. The bid cache
 * group reads the delay, the intervals, the losing rate and the raise steps through the getters.
 */
package com.ixnotia.admediation.bidding;

import com.ixnotia.admediation.type.DGAdCacheGroupGrade;

import org.json.JSONObject;

public class DGAdBidOption {

    /**
     * Percent chance, 0 to 100, that a Low-grade bid which passed its checks is dropped anyway.
     */
    private int mLosePR = 10; // 0-100 %

    private long mDelay = 15000; // 毫秒:启动竞价前的延迟

    private long mInterval = 10000; // 毫秒
    private long mBreakInterval = 6000; // 毫秒
    private long mFilledInterval = 30000; // 毫秒

    private float mHighPercent = 1.5f;
    private float mMiddlePercent = 1.1f;
    private float mLowPercent = 1.65f;
    private float mUpHighPercent = 0.05f;
    private float mUpMiddlePercent = 0.10f;
    private float mUpLowPercent = 0.15f;

    private long mGroupGrades = DGAdCacheGroupGrade.allValues(); // 启用的缓存队列等级

    public static DGAdBidOption build(final JSONObject obj) {
        DGAdBidOption bo = new DGAdBidOption();
        if (obj.has("bid_fail_lowecpm_pct")) {
            // The server sends a fraction, so 0.1 becomes 10. The int cast truncates, so 0.155
            // becomes 15.
            bo.mLosePR = (int)(obj.optDouble("bid_fail_lowecpm_pct") * 100); // 服务器单位和当前单位不一致!!!
        }
        if (obj.has("bid_launch_time")) {
            // Converts seconds to ms: 15 becomes 15000.
            bo.mDelay = obj.optLong("bid_launch_time") * 1000;
        }
        if (obj.has("bid_start_time")) {
            bo.mInterval = obj.optLong("bid_start_time") * 1000;
        }
        if (obj.has("bid_queue_time")) {
            // Base of the failure backoff; the cache group multiplies it by the current failure
            // count.
            bo.mBreakInterval = obj.optLong("bid_queue_time") * 1000;
        }
        if (obj.has("suc_queue_time")) {
            // Added to the base interval after an ad won by bidding has loaded.
            bo.mFilledInterval = obj.optLong("suc_queue_time") * 1000;
        }
        if (obj.has("bid_group")) {
            bo.mGroupGrades = obj.optLong("bid_group");
        }

        if (obj.has("bid_pct_high")) {
            bo.mHighPercent = (float) obj.optDouble("bid_pct_high");
        }
        if (obj.has("bid_pct_middle")) {
            bo.mMiddlePercent = (float) obj.optDouble("bid_pct_middle");
        }
        if (obj.has("bid_pct_low")) {
            bo.mLowPercent = (float) obj.optDouble("bid_pct_low");
        }

        if (obj.has("secfill_pct_high")) {
            bo.mUpHighPercent = (float) obj.optDouble("secfill_pct_high");
        }
        if (obj.has("secfill_pct_middle")) {
            bo.mUpMiddlePercent = (float) obj.optDouble("secfill_pct_middle");
        }
        if (obj.has("secfill_pct_low")) {
            bo.mUpLowPercent = (float) obj.optDouble("secfill_pct_low");
        }
        return bo;
    }

    public int getLosePR() {
        return mLosePR;
    }

    public long getDelay() {
        return mDelay;
    }

    public long getInterval() {
        return mInterval;
    }

    public long getBreakInterval() {
        return mBreakInterval;
    }

    public long getFilledInterval() {
        return mFilledInterval;
    }

    public float getHighPercent() {
        return mHighPercent;
    }

    public float getMiddlePercent() {
        return mMiddlePercent;
    }

    public float getLowPercent() {
        return mLowPercent;
    }

    public float getUpHighPercent() {
        return mUpHighPercent;
    }

    public float getUpMiddlePercent() {
        return mUpMiddlePercent;
    }

    public float getUpLowPercent() {
        return mUpLowPercent;
    }

    public long getGroupGrades() {
        return mGroupGrades;
    }
}
