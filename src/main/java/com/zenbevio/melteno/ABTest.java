/*
 * Keeps the A/B group code and its build number in user preferences and reads group values from
 * remote config. parseABCode and parseBuildCode take both values from strings tagged "abtest_a" or
 * "abtest_b". setABCode writes them only once, and updateCode overwrites them and reports the
 * change. sLock serializes every preference read and write of the two keys. ackGroup logs the
 * remote group to Firebase once and sets a flag that hasAckGroup reads.
 */
package com.zenbevio.melteno;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dralerix.melteno.template.DDJni;
import com.dralerix.melteno.template.UnityFirebase;
import com.dralerix.melteno.template.Utils;
import com.ixnotia.admediation.common.DGAdUtils;
import com.melteno.common.UserPrefs;

public class ABTest {
    private static final String abtest_a = "abtest_a";
    private static final String abtest_b = "abtest_b";
    public static final String ACK_GROUP = "ack_group";
    public static final String kRemoteABCode = "ab_code";
    private static final String prefsABCode = "ABTest_ab_code";
    private static final String prefsABVersionCode = "ABTest_ab_build";

    public static void onAppOpen() {
    }

    /**
     * Entries are lowercased before the check, so matching ignores case. The first non-empty entry
     * that contains a key decides the result, with "abtest_a" tested before "abtest_b". An empty
     * array gives 0.
     */
    public static int parseABCode(String[] a_pkgs) {
        for (int i = 0; i < a_pkgs.length; i++) {
            if (!TextUtils.isEmpty(a_pkgs[i])) {
                String lowerName = a_pkgs[i].toLowerCase();
                if (lowerName.contains(abtest_a))
                    return 1;
                if (lowerName.contains(abtest_b))
                    return 2;
            }
        }
        return 0;
    }

    /**
     * Returns the digits that follow the key in the first entry that contains either key. For
     * "ABTest_B12x" the key is found in "abtest_b12x", reading starts 8 characters later, and the
     * result is 12.
     */
    public static int parseBuildCode(String[] a_pkgs) {
        int version_code = 0;
        for (int i = 0; i < a_pkgs.length; i++) {
            if (!TextUtils.isEmpty(a_pkgs[i])) {
                String lowerName = a_pkgs[i].toLowerCase();
                int keyIndex = lowerName.indexOf(abtest_a);
                if (keyIndex < 0)
                    keyIndex = lowerName.indexOf(abtest_b);
                if (keyIndex >= 0) {
                    // abtest_a.length() also serves the b key because both keys are 8 characters
                    // long.
                    keyIndex += abtest_a.length();
                    for (int j = keyIndex; j < lowerName.length(); j++) {
                        char c = lowerName.charAt(j);
                        if (Character.isDigit(c)) {
                            version_code = version_code * 10 + Character.digit(c, 10);
                        } else {
                            break;
                        }
                    }
                    // Returns here even when no digit follows the key, so later entries are never
                    // read and the result is 0.
                    return version_code;
                }
            }
        }
        return version_code;
    }

    public static final Object sLock = new Object();

    public static boolean isUndefined() {
        synchronized (sLock) {
            return !UserPrefs.contains(prefsABCode);
        }
    }

    public static int getCode() {
        synchronized (sLock) {
            return UserPrefs.getIntegerForKey(prefsABCode, 0);
        }
    }

    public static int getVersionCode() {
        synchronized (sLock) {
            return UserPrefs.getIntegerForKey(prefsABVersionCode, 0);
        }
    }
    
    public static int getRemoteCode() {
        return (int)RemoteConfig.getLong(kRemoteABCode);
    }

    public static void updateCode(int code, int version_code) {
        synchronized (sLock) {
            // Only changed values are written, but the event report and the test toast below run
            // on every call.
            if (!UserPrefs.contains(prefsABCode) || UserPrefs.getIntegerForKey(prefsABCode, 0) != code)
                UserPrefs.setIntegerForKey(prefsABCode, code);
            if (!UserPrefs.contains(prefsABVersionCode) || UserPrefs.getIntegerForKey(prefsABVersionCode, 0) != version_code)
                UserPrefs.setIntegerForKey(prefsABVersionCode, version_code);
            UnityAdjust.onEventABTest(code);
            if (DDJni.isTestOn("abtest"))
                DGAdUtils.toast("更新 ab_code=" + code + ";ab_build=" + version_code);
        }
    }

    public static void setABCode(int code, int version_code) {
        synchronized (sLock) {
            // Only the first write takes effect. Once the code key exists, this call does nothing,
            // including for the build number.
            if (!UserPrefs.contains(prefsABCode)) {
                UserPrefs.setIntegerForKey(prefsABCode, code);
                UserPrefs.setIntegerForKey(prefsABVersionCode, version_code);
                if (DDJni.isTestOn("abtest"))
                    DGAdUtils.toast("初始化 ab_code=" + code + ";ab_build=" + version_code);
            }
        }
    }

    public static String getGroup() {
        // The remote key is the tracking app id followed by "_group".
        String ret = RemoteConfig.getString(Utils.getTrackAppId() + "_group");
        if (DDJni.isTestOn("")) {
            Log.w("FirebaseABTest", "group: " + ret);
        }
        return ret;
    }
    
    public static void ackGroup() {
        // The flag is set only after the event and the user property are sent, and all of it runs
        // inside Utils.run.
        Utils.run(new Runnable() {
            @Override
            public void run() {
                String group = getGroup();
                Bundle bundle = new Bundle();
                bundle.putString("value", group);
                UnityFirebase.logEvent(ACK_GROUP, bundle);
                UnityFirebase.setUserProperty(ACK_GROUP, group);
                UserPrefs.setBoolForKey(ACK_GROUP, true);
                if (DDJni.isTestOn("")) {
                    Log.w("FirebaseABTest", "ackGroup" + bundle.toString());
                }
            }
        });
    }

    public static boolean hasAckGroup() {
        return UserPrefs.getBoolForKey(ACK_GROUP, false);
    }
}
