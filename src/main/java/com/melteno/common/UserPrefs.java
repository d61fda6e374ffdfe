/*
 * Wraps one private SharedPreferences file in static getters and setters for booleans, ints,
 * longs, floats, doubles and strings. The plain getters return the caller's default when a key is
 * absent. When the stored value has a different type, most of them read the raw object from getAll
 * and convert it where they can. Doubles are kept as decimal strings. The Daily variants work on
 * one JSON object cached in sDailyData and saved as a string under kDailyData. Each calls
 * restDaily first, directly or through the double variant, which clears that object once the saved
 * deadline has passed, and each setter saves the whole object through synDaily after a successful
 * put.
 */
package com.melteno.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melteno.common.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;


public final class UserPrefs {
    private static final String PREFS_NAME = "com.zenbevio.melteno.UserPrefs";

    /**
     * Both daily keys are prefixed with the file name and live in the same file as the plain keys,
     * so plain callers must not reuse these two names.
     */
    private final static String kDailyReset = PREFS_NAME + ".daily.reset";
    private final static String kDailyData = PREFS_NAME + ".daily.data";
    /**
     * Cache of the current period's daily values, shared by every Daily method; it is null until
     * restDaily first runs in this process and is non-null after restDaily returns.
     */
    private static JSONObject sDailyData;

    /**
     * Makes sDailyData usable for the current period: it rolls the data over when the deadline has
     * passed, and otherwise loads it from storage on first use.
     */
    private static void restDaily() {
        final SharedPreferences prefs = getSharedPreferences();
        // The stored deadline defaults to 0, so the very first call on a fresh install always
        // takes this branch and stores an empty object.
        if (System.currentTimeMillis() > prefs.getLong(kDailyReset, 0)) {
            // next reset is at the start of the following day
            long time = DateUtil.getStandardZeroTime() + 86400000L;
            // The new deadline is 86400000 ms (24 hours) after DateUtil.getStandardZeroTime(), and
            // the saved data is blanked in the same edit so the old period's values cannot be
            // reloaded.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(kDailyReset, time);
            editor.putString(kDailyData, "");
            editor.apply();
            // Setting the cache here makes the load block below skip, so the blank string is not
            // read back.
            sDailyData = new JSONObject();
        }

        // Reached on the first daily access in a process when no rollover happened; it pulls the
        // saved JSON into the cache.
        if (sDailyData == null) {
            String dailyData = prefs.getString(kDailyData, "");
            // Strings of two characters or fewer, such as "{}", hold no keys and are not parsed.
            if (!TextUtils.isEmpty(dailyData) && dailyData.length() > 2) {
                try {
                    sDailyData = new JSONObject(dailyData);
                } catch (JSONException ignored) {
                }
            }
            // A parse failure leaves the cache null, so corrupt saved data becomes an empty object
            // instead of an error for the caller.
            if (sDailyData == null) {
                sDailyData = new JSONObject();
            }
        }
    }

    /**
     * Serialises the whole cache and queues the write with apply, which returns before the data
     * reaches disk; sDailyData must already be non-null, so restDaily has to run first.
     */
    private static void synDaily() {
        final SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(kDailyData, sDailyData.toString());
        editor.apply();
    }

    /**
     * Looks the file up on each call through the app-wide context in private mode, so AppContext
     * must be set up before any method here runs.
     */
    public static SharedPreferences getSharedPreferences() {
        return AppContext.getInstance().getAppConfig().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        final SharedPreferences prefs = getSharedPreferences();
        return prefs.contains(key);
    }

    /**
     * A mismatched stored type makes getBoolean throw, and the raw value is then converted: a
     * String is true only if it equals "true" ignoring case, an Integer or Float is true when
     * non-zero (stored 5 gives true), and any other type gives the default.
     */
    public static boolean getBoolForKey(String key, boolean value) {
        final SharedPreferences prefs = getSharedPreferences();
        if (!prefs.contains(key)) {
            return value;
        }

        try {
            return prefs.getBoolean(key, value);
        } catch (Exception ignored) {
            Object obj = prefs.getAll().get(key);
            if (obj instanceof String) {
                return Boolean.parseBoolean(obj.toString());
            } else if (obj instanceof Integer) {
                return ((Integer) obj) != 0;
            } else if (obj instanceof Float) {
                return ((Float) obj) != 0;
            }
        }
        return value;
    }

    /**
     * Reads through optBoolean, which also accepts the strings "true" and "false"; a key saved
     * before the last rollover reads as the default.
     */
    public static boolean getBoolForKeyDaily(String key, boolean value) {
        restDaily();
        return sDailyData.optBoolean(key, value);
    }

    /**
     * Uses the same fallback scheme as getBoolForKey: a String goes through Integer.parseInt, a
     * Float is truncated toward zero (2.7f gives 2), a Boolean maps to 1 or 0, and any other type,
     * such as a Long, gives the default.
     */
    public static int getIntegerForKey(String key, int value) {
        final SharedPreferences prefs = getSharedPreferences();
        if (!prefs.contains(key)) {
            return value;
        }
        try {
            return prefs.getInt(key, value);
        } catch (Exception ignored) {
            Object obj = prefs.getAll().get(key);
            if (obj instanceof String) {
                return Integer.parseInt(obj.toString());
            } else if (obj instanceof Float) {
                return ((Float) obj).intValue();
            } else if (obj instanceof Boolean) {
                return ((Boolean) obj) ? 1 : 0;
            }
        }
        return value;
    }

    /**
     * optInt also converts doubles and numeric strings, so a stored 2.9 reads as 2.
     */
    public static int getIntegerForKeyDaily(String key, int value) {
        restDaily();
        return sDailyData.optInt(key, value);
    }

    /**
     * Unlike the other typed getters, this one does not convert a mismatched stored type; it
     * returns the default instead.
     */
    public static long getLongForKey(String key, long value) {
        final SharedPreferences prefs = getSharedPreferences();
        if (!prefs.contains(key)) {
            return value;
        }
        try {
            return prefs.getLong(key, value);
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * Falls back like the int getter: a String goes through Float.parseFloat, an Integer widens to
     * float, a Boolean maps to 1 or 0, and other types give the default.
     */
    public static float getFloatForKey(String key, float value) {
        final SharedPreferences prefs = getSharedPreferences();
        if (!prefs.contains(key)) {
            return value;
        }
        try {
            return prefs.getFloat(key, value);
        } catch (Exception ignored) {
            Object obj = prefs.getAll().get(key);
            if (obj instanceof String) {
                return Float.parseFloat(obj.toString());
            } else if (obj instanceof Integer) {
                return ((Integer) obj).floatValue();
            } else if (obj instanceof Boolean) {
                return ((Boolean) obj) ? 1.f : 0.f;
            }
        }
        return value;
    }

    /**
     * The value is held as a JSON double and narrowed to float on return, which pairs it with
     * setFloatForKeyDaily.
     */
    public static float getFloatForKeyDaily(String key, float value) {
        return (float) getDoubleForKeyDaily(key, value);
    }

    /**
     * Reads the decimal string written by setDoubleForKey, and an empty string yields the default.
     * If the key holds a non-string, getString throws and the float getter answers instead, so a
     * value saved with setFloatForKey(k, 1.5f) reads back as 1.5.
     */
    public static double getDoubleForKey(String key, double value) {
        final SharedPreferences prefs = getSharedPreferences();

        if (!prefs.contains(key)) {
            return value;
        }
        try {
            String _s = prefs.getString(key, "");
            return !TextUtils.isEmpty(_s) ? Double.parseDouble(_s) : value;
        } catch (Exception ignored) {
            return getFloatForKey(key, (float) value);
        }
    }

    public static double getDoubleForKeyDaily(String key, double value) {
        restDaily();
        return sDailyData.optDouble(key, value);
    }

    /**
     * If the key holds a non-string, the raw value's toString is returned, so a stored Integer 3
     * comes back as "3".
     */
    public static String getStringForKey(String key, String value) {
        final SharedPreferences prefs = getSharedPreferences();
        if (!prefs.contains(key)) {
            return value;
        }
        try {
            return prefs.getString(key, value);
        } catch (Exception ignored) {
        }
        return prefs.getAll().get(key).toString();
    }

    public static String getStringForKeyDaily(String key, String value) {
        restDaily();
        return sDailyData.optString(key, value);
    }

    /**
     * apply updates the in-memory map at once, so a following read in this process already sees
     * the value while the disk write happens later.
     */
    public static void setBoolForKey(String key, boolean value) {
        final SharedPreferences prefs = getSharedPreferences();
        final SharedPreferences.Editor em = prefs.edit();
        em.putBoolean(key, value);
        em.apply();
    }

    /**
     * A JSONException from put is swallowed, and in that case nothing is saved.
     */
    public static void setBoolForKeyDaily(String key, boolean value) {
        restDaily();
        try {
            sDailyData.put(key, value);
            synDaily();
        } catch (JSONException ignored) {
        }
    }

    public static void setIntegerForKey(String key, int value) {
        final SharedPreferences prefs = getSharedPreferences();
        final SharedPreferences.Editor em = prefs.edit();
        em.putInt(key, value);
        em.apply();
    }

    public static void setIntegerForKeyDaily(String key, int value) {
        restDaily();
        try {
            sDailyData.put(key, value);
            synDaily();
        } catch (JSONException ignored) {
        }
    }

    /**
     * optInt yields 0 for a missing key, so the first add starts from zero: adding 3 and then 2 in
     * one period leaves 5, and the count starts over after the next rollover.
     */
    public static void addIntegerForKeyDaily(String key, int value) {
        restDaily();
        try {
            sDailyData.put(key, sDailyData.optInt(key) + value);
            synDaily();
        } catch (JSONException ignored) {
        }
    }

    public static void setLongForKey(String key, long value) {
        final SharedPreferences prefs = getSharedPreferences();
        final SharedPreferences.Editor em = prefs.edit();
        em.putLong(key, value);
        em.apply();
    }

    public static void setFloatForKey(String key, float value) {
        final SharedPreferences prefs = getSharedPreferences();
        final SharedPreferences.Editor em = prefs.edit();
        em.putFloat(key, value);
        em.apply();
    }

    /**
     * Delegates to the double setter, so the value is held as a JSON double and read back through
     * getFloatForKeyDaily.
     */
    public static void setFloatForKeyDaily(String key, float value) {
        setDoubleForKeyDaily(key, value);
    }

    public static void addFloatForKeyDaily(String key, float value) {
        addDoubleForKeyDaily(key, value);
    }

    /**
     * Stored as a decimal string to keep full double precision, which a float slot would lose;
     * getDoubleForKey parses it back, so 0.1 is saved as "0.1".
     */
    public static void setDoubleForKey(String key, double value) {
        setStringForKey(key, Double.toString(value));
    }

    public static void setDoubleForKeyDaily(String key, double value) {
        restDaily();
        try {
            sDailyData.put(key, value);
            synDaily();
        } catch (JSONException ignored) {
        }
    }

    public static void addDoubleForKeyDaily(String key, double value) {
        restDaily();
        try {
            sDailyData.put(key, sDailyData.optDouble(key) + value);
            synDaily();
        } catch (JSONException ignored) {
        }
    }

    public static void setStringForKey(String key, String value) {
        final SharedPreferences prefs = getSharedPreferences();
        final SharedPreferences.Editor em = prefs.edit();
        em.putString(key, value);
        em.apply();
    }

    public static void setStringForKeyDaily(String key, String value) {
        restDaily();
        try {
            sDailyData.put(key, value);
            synDaily();
        } catch (JSONException ignored) {
        }
    }


    /**
     * A private constructor means other classes cannot create instances; everything here is
     * static.
     */
    private UserPrefs() {
    }
}
