// Stand-in for the ThinkingData SDK (2.x). No data server is reached: each event and user operation is logged (tag
// "ThinkingData") with the super properties in force, and queries answer from what was set. The
// device id, which is also the distinct id, is made from the device.
package cn.thinkingdata.android;

import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingData";
    private static ThinkingAnalyticsSDK instance;
    private static boolean trackLog;
    private static String ntpServer;

    private final TDConfig config;
    private final String deviceId;
    private JSONObject superProperties = new JSONObject();
    private String accountId;
    private boolean installTracked;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        String androidId = Settings.Secure.getString(config.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.deviceId = UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * The flag is only stored here; in the ThinkingData SDK it turns on the SDK's own log output.
     */
    public static void enableTrackLog(boolean enabled) {
        trackLog = enabled;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        if (instance == null || !instance.config.appId.equals(config.appId)) {
            instance = new ThinkingAnalyticsSDK(config);
            Log.i(TAG, "sharedInstance appId=" + config.appId + " mode=" + config.mode);
        }
        return instance;
    }

    /**
     * Only the server name is kept; the ThinkingData SDK calibrates its event times against that
     * NTP server.
     */
    public static void calibrateTimeWithNtp(String server) {
        ntpServer = server;
    }

    public synchronized void unsetSuperProperty(String name) {
        superProperties.remove(name);
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                superProperties.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "setSuperProperties", e);
        }
    }

    public synchronized JSONObject getSuperProperties() {
        try {
            return new JSONObject(superProperties.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public synchronized void clearSuperProperties() {
        superProperties = new JSONObject();
    }

    /** The install is tracked once per process, through the listener's properties. */
    public void enableAutoTrack(List<AutoTrackEventType> types, AutoTrackEventListener listener) {
        Log.i(TAG, "enableAutoTrack " + types);
        // Only APP_INSTALL has any effect here; the ThinkingData SDK also tracks app end and crash
        // events when they are enabled.
        if (types.contains(AutoTrackEventType.APP_INSTALL) && !installTracked) {
            installTracked = true;
            JSONObject properties = listener.eventCallback(AutoTrackEventType.APP_INSTALL, new JSONObject());
            track("ta_app_install", properties);
        }
    }

    public synchronized void login(String accountId) {
        this.accountId = accountId;
        Log.i(TAG, "login " + accountId);
    }

    public synchronized void logout() {
        accountId = null;
        Log.i(TAG, "logout");
    }

    public void user_delete() {
        Log.i(TAG, "user_delete " + getDistinctId());
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        Log.i(TAG, "track " + eventName + " " + properties + " super=" + superProperties);
    }

    public synchronized void track(ThinkingAnalyticsEvent event) {
        Log.i(TAG, "track " + event.kind() + " " + event.eventName + " id=" + event.eventId + " " + event.properties
                + " super=" + superProperties);
    }

    public void user_set(JSONObject properties) {
        Log.i(TAG, "user_set " + properties);
    }

    public void user_setOnce(JSONObject properties) {
        Log.i(TAG, "user_setOnce " + properties);
    }

    public void user_add(JSONObject properties) {
        Log.i(TAG, "user_add " + properties);
    }

    public void user_append(JSONObject properties) {
        Log.i(TAG, "user_append " + properties);
    }

    public void user_unset(String... names) {
        Log.i(TAG, "user_unset " + Arrays.toString(names));
    }

    public TDPresetProperties getPresetProperties() {
        JSONObject preset = new JSONObject();
        try {
            preset.put("#device_id", deviceId);
            preset.put("#os_version", Build.VERSION.RELEASE);
            preset.put("#bundle_id", config.context.getPackageName());
        } catch (JSONException e) {
            Log.e(TAG, "getPresetProperties", e);
        }
        return new TDPresetProperties(preset);
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The distinct id is always the device id here, while the ThinkingData SDK lets identify
     * replace it.
     */
    public String getDistinctId() {
        return deviceId;
    }

    public enum AutoTrackEventType {
        APP_INSTALL, APP_END, APP_CRASH
    }

    public interface AutoTrackEventListener {
        JSONObject eventCallback(AutoTrackEventType type, JSONObject properties);
    }
}
