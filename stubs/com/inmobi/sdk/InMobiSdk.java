// Stand-in for the InMobi SDK: nothing in this app starts InMobi, so it is never initialised.
package com.inmobi.sdk;

public final class InMobiSdk {
    private static boolean initialized;

    private InMobiSdk() {
    }

    public static boolean isSDKInitialized() {
        return initialized;
    }
}
