/*
 * Holds process-wide switches and flags for the revenue statistics. Event windows are derived from
 * day counts, the country-code flag lives in memory, and the top-list fetch flag is persisted in
 * UserPrefs.
 */
package com.zenbevio.melteno.sta;

import com.melteno.common.UserPrefs;

public class StaDefine {
    public static final String STA_VERSION = "2.1.0";

    public static final int EVENT_A_DURATION = 7;
    public static final int EVENT_B_DURATION = 14;
    public static final int EVENT_C_DURATION = 7;
    public static final int EVENT_X_DURATION = 1;
    public static final int EVENT_Y_DURATION = 2;

    public enum AdType {
        HAD,
        AFAD,
        HAFAD,
        NAD
    }

    public enum EventType {
        A, B, C, X, Y
    }

    /**
     * All switches start on until updateEventSwitch is first called.
     */
    private static boolean eventAOn = true;
    private static boolean eventBOn = true;
    private static boolean eventCOn = true;
    private static boolean eventXOn = true;
    private static boolean eventYOn = true;

    /**
     * In memory only, so it resets to false on each process start.
     */
    private static boolean countryCodeSuccess = false;


    /**
     * Each switch stays on while its day count is within its duration. For example, adCountDay 2
     * turns X off and keeps Y and C on, and adCountOpenDay 8 turns A off while B stays on.
     */
    public static void updateEventSwitch(int adCountOpenDay, int adCountDay) {
        eventAOn = adCountOpenDay <= EVENT_A_DURATION;
        eventBOn = adCountOpenDay <= EVENT_B_DURATION;
        eventCOn = adCountDay <= EVENT_C_DURATION;
        eventXOn = adCountDay <= EVENT_X_DURATION;
        eventYOn = adCountDay <= EVENT_Y_DURATION;
    }

    public static boolean isEventAOn() {
        return eventAOn;
    }

    public static boolean isEventBOn() {
        return eventBOn;
    }

    public static boolean isEventCOn() {
        return eventCOn;
    }

    public static boolean isEventXOn() {
        return eventXOn;
    }

    public static boolean isEventYOn() {
        return eventYOn;
    }

    public static void setCountryCodeSuccess(boolean value) {
        StaDefine.countryCodeSuccess = value;
    }

    public static boolean isCountryCodeSuccess() {
        return StaDefine.countryCodeSuccess;
    }

    /**
     * Only true is stored; passing false does nothing, so once set the flag stays true across
     * restarts.
     */
    public static void setS3RequestSuccess(boolean value) {
        if (value) {
            UserPrefs.setBoolForKey("s3TopListSuccess", value);
        }
    }

    public static boolean isS3RequestSuccess() {
        return UserPrefs.getBoolForKey("s3TopListSuccess", false);
    }
}
