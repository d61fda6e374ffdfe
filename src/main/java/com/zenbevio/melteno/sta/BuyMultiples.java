/*
 * Sends one-time Adjust events when a single ad revenue value reaches a multiple of a stored
 * reference revenue. init loads the multiples list from UserPrefs or seeds it there, and
 * setStdRevenues supplies the reference. checkEvent marks each multiple it reports with -1 so it
 * never fires again, and updateMultiplesList persists those marks.
 */
package com.zenbevio.melteno.sta;

import android.text.TextUtils;
import android.util.Log;

import com.dralerix.melteno.template.DDJni;
import com.dralerix.melteno.template.Utils;
import com.ixnotia.admediation.common.DGAdUtils;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnitySta;
import com.melteno.common.UserPrefs;

import java.util.Locale;

import org.json.JSONObject;

public class BuyMultiples {
    public static final String kStaRevenue = "multiples_stdRevenue";
    public static final String kMultiples_list = "multiples_list";

    /**
     * Static and mutable. init overwrites entries from prefs by position, and -1 marks a multiple
     * already reported.
     */
    private static final double[] multiplesArr = {2, 2.2, 2.4, 2.6, 2.8, 3.0, 3.3, 3.6, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0, 11.0, 12.0};
    private static boolean hasUpdate = false;
    private static double stdRevenues = 0f;

    private static BuyMultiples instance;

    public static BuyMultiples getInstance() {
        if (instance == null) {
            instance = new BuyMultiples();
        }
        return instance;
    }

    /**
     * The saved form is each value followed by a comma, such as "2.0,2.2,...,12.0,". split drops
     * the trailing empty piece, and saved values beyond the array length are ignored.
     */
    public void init() {
        String multiples_list = UserPrefs.getStringForKey(kMultiples_list, "");
        stdRevenues = UserPrefs.getDoubleForKey(kStaRevenue, 0f);
        if (TextUtils.isEmpty(multiples_list)) {
            StringBuilder saveStr = new StringBuilder();
            for (double val : multiplesArr) {
                saveStr.append(val);
                saveStr.append(",");
            }
            UserPrefs.setStringForKey(kMultiples_list, saveStr.toString());
        } else {
            String[] multiples = multiples_list.split(",");
            for (int i = 0; i < multiples.length; i++) {
                if (i < multiplesArr.length) {
                    multiplesArr[i] = Double.parseDouble(multiples[i]);
                }
            }
        }
    }

    public void updateMultiplesList() {
        if (!hasUpdate) {
            return;
        }
        hasUpdate = false;
        StringBuilder saveStr = new StringBuilder();
        for (double val : multiplesArr) {
            saveStr.append(val);
            saveStr.append(",");
        }
        UserPrefs.setStringForKey(kMultiples_list, saveStr.toString());
    }

    public void setStdRevenues(JSONObject adConfig) {
        JSONObject arpu = null;
        if (adConfig != null) {
            arpu = adConfig.optJSONObject("arpu");
        }
        if (arpu != null) {
            // A missing or zero "value" keeps the previous reference, but the result is saved
            // whenever an "arpu" object exists.
            stdRevenues = arpu.optDouble("value", 0f) == 0 ? stdRevenues : arpu.optDouble("value", 0f);
            UserPrefs.setDoubleForKey(kStaRevenue, stdRevenues);
        }
    }

    /**
     * Example: with a reference of 0.01 and revenue of 0.025, the multiples 2.0, 2.2 and 2.4 are
     * met, sending aj2, aj2a2 and aj2a4. Nothing is checked until a positive reference is known.
     */
    public void checkEvent(double adRevenue) {
        if (!StaDefine.isEventAOn()) {
            return;
        }
        if (stdRevenues <= 0) {
            return;
        }
        for (int i = 0; i < multiplesArr.length; i++) {
            if (multiplesArr[i] <= 0) {
                continue;
            }
            if (adRevenue >= multiplesArr[i] * stdRevenues) {
                String eventName = createEventName(multiplesArr[i]);
                // A multiple is retired only when its Adjust token exists, so unconfigured names
                // are retried on later calls.
                if (sendEvent(eventName)) {
                    multiplesArr[i] = -1;
                    hasUpdate = true;
                }
            }
        }
    }

    private boolean sendEvent(String eventName) {
        String eventToken = DGAdUtils.getMetaData(Utils.getContext(), "com.melteno.adjust.event." + eventName);
        if (!TextUtils.isEmpty(eventToken)) {
            UnityAdjust.adjustTrackEvent(eventToken);
            if (DDJni.isTestOn("")) {
                Log.w("BuyMultiples", "sendEvent: " + eventName);
            }
            if (UnitySta.getEventListener() != null) {
                UnitySta.getEventListener().onEventDidSend(eventName);
            }
            return true;
        } else {
            Log.e("BuyMultiples", "未配置: " + eventName);
            if (UnitySta.getEventListener() != null) {
                UnitySta.getEventListener().onEventSendDidFail(eventName, "this event token is null");
            }
            return false;
        }
    }

    private String createEventName(double multiple) {
        // Keeps one decimal digit by truncation: 3.3 becomes 33, giving whole 3 and fraction 3, so
        // the name is "aj3a3"; 10.0 gives "aj10".
        int new_multiple = (int) (multiple * 10);
        int whole = new_multiple / 10;
        int fractional = new_multiple % 10;
        String name;
        if (fractional == 0) {
            name = String.format(Locale.US, "aj%d", whole);
        } else {
            name = String.format(Locale.US, "aj%da%d", whole, fractional);
        }
        return name;
    }
}
