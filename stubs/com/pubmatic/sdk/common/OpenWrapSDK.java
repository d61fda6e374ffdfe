// Stand-in for PubMatic OpenWrap: the SDK settings the project sets.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

/**
 * Settings are only stored here, unlike OpenWrap, which applies them to its ad requests.
 */
public final class OpenWrapSDK {
    private static POBApplicationInfo applicationInfo;
    private static boolean sslEnabled;
    private static boolean useInternalBrowser;
    private static String ccpa;
    private static boolean coppa;
    private static boolean gdprEnabled;

    private OpenWrapSDK() {
    }

    public static void setApplicationInfo(POBApplicationInfo info) {
        applicationInfo = info;
    }

    public static void setSSLEnabled(boolean enabled) {
        sslEnabled = enabled;
    }

    public static void setUseInternalBrowser(boolean enabled) {
        useInternalBrowser = enabled;
    }

    public static void setCCPA(String value) {
        ccpa = value;
    }

    public static void setCoppa(boolean enabled) {
        coppa = enabled;
    }

    public static void setGDPREnabled(boolean enabled) {
        gdprEnabled = enabled;
    }
}
