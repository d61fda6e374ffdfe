// Stand-in for the Adjust SDK (v4). It keeps and logs (tag "Adjust") what the app sends. No Adjust server is reached:
// the first session after onCreate gives this device an adid made from the app token and the
// device id, and an organic attribution, handed to the attribution listener on the main looper.
package com.adjust.sdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import stubs.StandInAds;

public final class Adjust {
    private static final String TAG = "Adjust";
    private static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();
    private static AdjustConfig config;
    private static String adid;
    private static AdjustAttribution attribution;
    private static String pushToken;
    private static boolean resumed;

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        if (config != null) {
            Log.w(TAG, "onCreate: Adjust already initialised");
            return;
        }
        config = adjustConfig;
        Context context = adjustConfig.context;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = adjustConfig.appToken + ":" + androidId;
        adid = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        Log.i(TAG, "onCreate appToken=" + adjustConfig.appToken + " environment=" + adjustConfig.environment
                + " secret=" + (adjustConfig.secretId != -1));
        AdjustAttribution organic = new AdjustAttribution();
        organic.network = "Organic";
        organic.trackerName = "Organic";
        organic.adid = adid;
        StandInAds.post(() -> {
            synchronized (Adjust.class) {
                attribution = organic;
            }
            if (adjustConfig.attributionListener != null) {
                adjustConfig.attributionListener.onAttributionChanged(organic);
            }
        });
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.w(TAG, "trackEvent " + event.eventToken + ": Adjust not initialised");
            return;
        }
        Log.i(TAG, "trackEvent " + event + " session=" + sessionCallbackParameters);
    }

    public static synchronized String getAdid() {
        return adid;
    }

    public static synchronized AdjustAttribution getAttribution() {
        return attribution;
    }

    /**
     * Only a flag flips and a line is logged; the Adjust SDK uses onResume and onPause to track
     * sessions.
     */
    public static synchronized void onResume() {
        resumed = true;
        Log.i(TAG, "onResume");
    }

    public static synchronized void onPause() {
        resumed = false;
        Log.i(TAG, "onPause");
    }

    public static synchronized void addSessionCallbackParameter(String key, String value) {
        sessionCallbackParameters.put(key, value);
    }

    public static synchronized void removeSessionCallbackParameter(String key) {
        sessionCallbackParameters.remove(key);
    }

    public static synchronized void resetSessionCallbackParameters() {
        sessionCallbackParameters.clear();
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        Log.i(TAG, "trackThirdPartySharing " + sharing);
    }

    public static synchronized void setPushToken(String token, Context context) {
        pushToken = token;
        Log.i(TAG, "setPushToken " + token);
    }
}
