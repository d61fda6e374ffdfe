// Stand-in for AppLovin MAX: the SDK instance; initialising completes on the main looper with the device's country.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

import stubs.StandInAds;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private String mediationProvider;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        // The country comes from the device locale here, not from the SDK's servers.
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        AppLovinSdkConfiguration configuration = () -> country.toLowerCase(Locale.ROOT);
        StandInAds.post(() -> listener.onSdkInitialized(configuration));
    }

    /**
     * Only logs, while the real SDK opens a debugger screen.
     */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger: provider " + mediationProvider);
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
