package com.ixnotia.admediation;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Audience Network is started on first use, by the first Facebook load.
 */
public final class AdSupports {
    private AdSupports() {
    }

    public static void checkFacebookInit(Context context) {
        // Checked first so that repeated Facebook loads start Audience Network only once. The
        // application context keeps the SDK from holding an activity.
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.initialize(context.getApplicationContext());
        }
    }
}
