/*
 * Reads one platform and eCPM pair from JSON. A null object or a missing platform key leaves an
 * empty id, which isValid then reports as invalid.
 */
package com.ixnotia.admediation;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One entry of a placement's country list: a platform id and its eCPM.
 */
public class DGAdPriority {
    private String mPlatformId;
    private double mEcpm;

    public static DGAdPriority build(JSONObject json) {
        DGAdPriority priority = new DGAdPriority();
        if (json != null) {
            priority.mPlatformId = json.optString(DGAdConfig.PLACEMENT_COUNTRY_PLATFORM, "");
            // A missing or non-numeric ecpm reads as 0.
            priority.mEcpm = json.optDouble("ecpm", 0);
        } else {
            // Set explicitly so the id is never null, even without JSON.
            priority.mPlatformId = "";
        }
        return priority;
    }

    public String getPlatformId() {
        return mPlatformId;
    }

    public double getEcpm() {
        return mEcpm;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(mPlatformId);
    }
}
