/*
 * Reads configuration from two sources: the application manifest meta-data, through static typed
 * getters, and the bundled localconfig.json asset, through a lazily created singleton. The JSON is
 * parsed once, on first use, into its root object plus the "game" and "test" sub-objects. Each
 * public static getter first goes through getInstance to trigger that load. Every getter returns a
 * default (0, false or "") when a value is missing or has the wrong type, so callers never see
 * null.
 */
package com.zenbevio.melteno;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralerix.melteno.template.Utils;
import com.ixnotia.admediation.common.DGAdFileHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * localconfig.json 本地配置
 * 1.解析 localconfig.json
 * 2.读取项目配置
 */
public class LocalConfig {
    private static final String LOCAL_CONFIG = "localconfig.json";
    private static final String STA_ID_KEY = "sta_id";
    private static final String FB_PAGE_KEY = "fb_page";
    private static final String FEEDBACK_EMAIL_KEY = "feedback_email";
    private static final String TEST_CONFIG = "test";
    private static final String GAME_CONFIG = "game";
    private static LocalConfig sInstance;
    private JSONObject jsonObj = null;
    private JSONObject testJson = null;
    private JSONObject gameJson = null;

    /**
     * Returns null when the package cannot be found. Any other lookup result comes from the
     * meta-data bundle as stored.
     */
    public static Object getMetaDataObject(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData.get(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean getBoolean(String name) {
        return getBoolean(Utils.getContext(), name);
    }

    public static boolean getBoolean(Context context, String name) {
        Object value = getMetaDataObject(context, name);
        // Only a real Boolean counts. A missing value or one of another type gives false.
        return (value == null || !(value instanceof Boolean)) ? false : (Boolean) value;
    }

    public static float getFloat(String name) {
        return getFloat(Utils.getContext(), name);
    }

    public static float getFloat(Context context, String name) {
        Object value = getMetaDataObject(context, name);
        if (value == null) {
            return 0.0f;
        } else if (value instanceof Float) {
            return (Float) value;
        } else if (value instanceof Integer) {
            // An Integer meta-data value is widened, so 3 becomes 3.0f. Any other type gives 0.
            return (Integer) value;
        } else {
            return 0.0f;
        }
    }

    public static int getInt(String name) {
        return getInt(Utils.getContext(), name);
    }

    public static int getInt(Context context, String name) {
        Object value = getMetaDataObject(context, name);
        // Unlike getFloat, this accepts only Integer, so a Float value gives 0.
        return (value == null || !(value instanceof Integer)) ? 0 : (Integer) value;
    }

    public static String getString(String name) {
        return getString(Utils.getContext(), name);
    }

    public static String getString(Context context, String name) {
        Object value = getMetaDataObject(context, name);
        // Any non-null type is converted with toString, so Integer 5 becomes "5". A missing value
        // gives "".
        return value != null ? value.toString() : "";
    }

    public static LocalConfig getInstance() {
        // init runs only when the instance is created. If the asset is empty or malformed, the
        // instance keeps null JSON fields and is never reloaded.
        if (sInstance == null) {
            sInstance = new LocalConfig();
            sInstance.init();
        }
        return sInstance;
    }

    private void init() {
        String jsonStr = DGAdFileHelper.readAssetFileData(Utils.getContext(), LOCAL_CONFIG);
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            // If parsing throws, the assignment never happens, so all three objects stay null and
            // every getter falls back to its default.
            jsonObj = new JSONObject(jsonStr);
            // optJSONObject gives null when the section is absent or is not an object, which
            // disables only that section.
            testJson = jsonObj.optJSONObject(TEST_CONFIG);
            gameJson = jsonObj.optJSONObject(GAME_CONFIG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String _getStaId() {
        if (jsonObj != null) {
            return jsonObj.optString(STA_ID_KEY, "");
        } else {
            return "";
        }
    }

    private String _getFbPage() {
        if (jsonObj != null) {
            return jsonObj.optString(FB_PAGE_KEY, "");
        } else {
            return "";
        }
    }

    private String _getFeedbackEmail() {
        if (jsonObj != null) {
            return jsonObj.optString(FEEDBACK_EMAIL_KEY, "");
        } else {
            return "";
        }
    }

    /**
     * Game values are read from the "game" section, not from the root object.
     */
    private int _getIntValue(String key) {
        if (gameJson != null) {
            return gameJson.optInt(key, 0);
        } else {
            return 0;
        }
    }


    private double _getDoubleValue(String key) {
        if (gameJson != null) {
            return gameJson.optDouble(key, 0);
        } else {
            return 0;
        }
    }

    private boolean _getBoolValue(String key) {
        if (gameJson != null) {
            return gameJson.optBoolean(key, false);
        } else {
            return false;
        }
    }

    private String _getStringValue(String key) {
        if (gameJson != null) {
            return gameJson.optString(key, "");
        } else {
            return "";
        }
    }
    private static final String ADJUST_EVENT = "com.melteno.adjust.event.";
    /**
     * The token comes from manifest meta-data, not the JSON file. For example, "level_up" is read
     * from the key "com.melteno.adjust.event.level_up".
     */
    private String _getAdjustEventToken(String evtName) {
        return getString(ADJUST_EVENT + evtName);
    }

    /**
     * Test flags are read from the "test" section, and a missing section or key gives false.
     */
    private boolean _getTestConfigValue(String key) {
        if (testJson != null) {
            return testJson.optBoolean(key, false);
        } else {
            return false;
        }
    }

    public static String getStaId() {
        return getInstance()._getStaId();
    }

    public static String getFbPage() {
        return getInstance()._getFbPage();
    }

    public static String getFeedbackEmail() {
        return getInstance()._getFeedbackEmail();
    }

    public static int getIntValue(String key) {
        return getInstance()._getIntValue(key);
    }

    public static double getDoubleValue(String key) {
        return getInstance()._getDoubleValue(key);
    }

    public static boolean getBoolValue(String key) {
        return getInstance()._getBoolValue(key);
    }

    public static String getStringValue(String key) {
        return getInstance()._getStringValue(key);
    }


    public static String getAdjustEventToken(String evtName) {
        return getInstance()._getAdjustEventToken(evtName);
    }

    public static boolean getTestConfigValue(String key) {
        return getInstance()._getTestConfigValue(key);
    }
}
