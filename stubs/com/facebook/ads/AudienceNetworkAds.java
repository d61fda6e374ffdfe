// Stand-in for Meta Audience Network: start-up, done once per process.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static synchronized boolean isInitialized(Context context) {
        return initialized;
    }

    public static synchronized void initialize(Context context) {
        initialized = true;
    }
}
