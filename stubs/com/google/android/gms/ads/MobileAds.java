// Stand-in for Google Mobile Ads: start-up; initialising completes on the main looper.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.List;

import stubs.StandInAds;

public final class MobileAds {
    private static List<String> testDeviceIds = Collections.emptyList();

    private MobileAds() {
    }

    /**
     * Nothing starts here; the listener gets an empty status instead of real adapter states.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        InitializationStatus status = new InitializationStatus() {
        };
        StandInAds.post(() -> listener.onInitializationComplete(status));
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        testDeviceIds = configuration.testDeviceIds;
    }
}
