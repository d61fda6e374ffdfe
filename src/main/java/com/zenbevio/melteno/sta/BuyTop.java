/*
 * Fires one tracking event each time cumulative revenue first reaches a per-country threshold, for
 * the first two tracked days and the first week. Thresholds come from a remote JSON config cached
 * in UserPrefs: init parses the cache or requests it, onJsonResponse stores the reply, and
 * deserialize copies the current country's "dayN"/"weekN" "topK" values into two static tables.
 * checkEvent compares revenue against those tables and marks each fired entry with -1.
 * updateTopList then writes those marks back into the cached JSON, so a reload does not fire them
 * again. getInstance must run first because it sizes the tables.
 */
package com.zenbevio.melteno.sta;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dralerix.melteno.template.DDJni;
import com.dralerix.melteno.template.Utils;
import com.lanvavo.diguogameshow.MeltenoSta;
import com.ixnotia.admediation.DGAdJson;
import com.ixnotia.admediation.common.DGAdUtils;
import com.zenbevio.melteno.UnityAdjust;
import com.melteno.common.UserPrefs;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyTop implements DGAdJson.Listener {

    /**
     * Parsed copy of the whole cached config, keyed by upper-case country code; null until init
     * parses the cache or a fetch succeeds.
     */
    private static JSONObject jsonData;
    public static final String kRevenues_topList = "revenues_top_list";

    private static BuyTop instance;
    private static DGAdJson revenueTopConfig;

    /**
     * Day numbers that have their own threshold column; checkEvent only does day checks when
     * adCountDay equals one of these.
     */
    public static final int[] staTop = new int[]{
            1,
            2,
    };

    public static final int[] staWeekTop = new int[]{
            1,
    };

    /**
     * Rank tags; entry i selects the JSON key "top" + topList[i], for example index 4 reads
     * "top18".
     */
    public static final int[] topList = new int[]{
            30,   // top 0
            25,
            22,
            20,
            18,   //top 4
            16,
            14,
            13,
            12,
            11,   // top 9
            10,
            9,
            8,
            7,
            6,    // top 14
            5,
    };

    private final static String url = "https://config-bucket.example/toprevenue/%s/top_v2.json";
    private final static String test_url = "http://192.168.110.31/toprevenue/%s/dev_v2.json";

    private static String countryCode;
    /**
     * Indexed [rank index][day index]; -1 means no threshold loaded or the event has already
     * fired.
     */
    private final static ArrayList<ArrayList<Double> > dayXTopValue = new ArrayList<ArrayList<Double>>();
    private final static ArrayList<ArrayList<Double> > weekXTopValue = new ArrayList<ArrayList<Double>>();

    /**
     * Lazily creates the singleton and fills both tables with -1: 16 rows, each with 2 day slots
     * and 1 week slot. Not synchronized, so concurrent first calls could both run the fill.
     */
    public static BuyTop getInstance() {
        if (instance == null) {
            instance = new BuyTop();

            for (int i = 0; i < topList.length; i++) {
                ArrayList<Double> dayTopValue = new ArrayList<Double>();
                ArrayList<Double> weekTopValue = new ArrayList<Double>();

                for (int j = 0; j < staTop.length; j++) {
                    dayTopValue.add(-1.0);
                }

                for (int j = 0; j < staWeekTop.length; j++) {
                    weekTopValue.add(-1.0);
                }

                dayXTopValue.add(dayTopValue);
                weekXTopValue.add(weekTopValue);
            }
        }
        return instance;
    }

    /**
     * The network request happens only when nothing is cached; a cached string that fails to parse
     * leaves jsonData unchanged and makes no request.
     */
    public void init() {
        String strData = UserPrefs.getStringForKey(BuyTop.kRevenues_topList, "");
        if (TextUtils.isEmpty(strData)) {
            this.requestS3Config();
        } else {
            try {
                jsonData = new JSONObject(strData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void requestS3Config() {
        if (Utils.getContext() == null) {
            return;
        }

        if (revenueTopConfig == null) {
            String configUrl;
            if (DDJni.isTestOn("")) {
                configUrl = String.format(Locale.US, test_url, Utils.getContext().getPackageName());
            } else {
                configUrl = String.format(Locale.US, url, Utils.getContext().getPackageName());
            }

            // The loader is built once and reused, so the URL is fixed by the test switch at first
            // use.
            revenueTopConfig = new DGAdJson(Utils.getContext(), configUrl, 0, this);
        }
        revenueTopConfig.async(Utils.getContext());
    }

    /**
     * Needs both the country-code flag and the persisted fetch flag; otherwise the country lookup
     * could run before the data or the code exists.
     */
    public void deserialize() {
        if (!StaDefine.isCountryCodeSuccess() || !StaDefine.isS3RequestSuccess()) {
            return;
        }

        setCountryCode(MeltenoSta.getCountryCode().toUpperCase());
        if (!TextUtils.isEmpty(BuyTop.countryCode)) {
            // A country missing from the config gives null, which the overload ignores, so the
            // tables stay at -1.
            deserialize(jsonData == null ? null : jsonData.optJSONObject(BuyTop.countryCode));
        }
    }

    /**
     * Passes the country object to BuyMultiples as well, then overwrites each table cell that has
     * a matching key. A missing key writes -1, while a missing dayN or weekN object leaves that
     * column unchanged.
     */
    public void deserialize(JSONObject topObject) {
        if (topObject == null) {
            return;
        }

        BuyMultiples.getInstance().setStdRevenues(topObject);

        for (int i = 0; i < topList.length; i++) {
            for (int j = 0; j < staTop.length; ++j) {
                // Day object names come from the column position, j + 1, not from staTop[j]; they
                // match while staTop stays {1, 2}.
                JSONObject dayObject = topObject.optJSONObject("day" + (j + 1)); // day=[1,2,...]
                if (dayObject != null && i < dayXTopValue.size() && j < dayXTopValue.get(i).size()) {
                    double dayTopValue = dayObject.optDouble(String.format(Locale.US, "top%d", topList[i]), -1.0);
                    dayXTopValue.get(i).set(j, dayTopValue);
                }
            }

            for (int j = 0; j < staWeekTop.length; ++j) {
                JSONObject weekObject = topObject.optJSONObject("week" + (j + 1)); // week=[1,2,...]
                if (weekObject != null && i < weekXTopValue.size() && j < weekXTopValue.get(i).size()) {
                    double weekTopValue = weekObject.optDouble(String.format(Locale.US, "top%d", topList[i]), -1.0);
                    weekXTopValue.get(i).set(j, weekTopValue);
                }
            }
        }
    }

    /**
     * totalRevenue is compared as a running total, so one call can fire several ranks at once. For
     * example, revenue 20 on day 2 fires every day-2 rank whose stored threshold is 20 or less and
     * not -1.
     */
    public void checkEvent(int adCountDay, double totalRevenue) {
        if (!StaDefine.isEventAOn()) {
            return;
        }

        // Stays -1 when adCountDay is not in staTop, which skips all day checks but still runs the
        // week checks.
        int currentDayIndex = -1;
        for (int i = 0; i < staTop.length; i++) {
            if (adCountDay == staTop[i]) {
                currentDayIndex = i;
                break;
            }
        }

        for (int i = 0; i < topList.length; i++) {
            if (i < dayXTopValue.size() && currentDayIndex >= 0 && currentDayIndex < dayXTopValue.get(i).size()) {
                this.checkDayEvent(totalRevenue, i, currentDayIndex);
            }

            // 周特殊处理
            if (i < weekXTopValue.size() && weekXTopValue.get(i).size() > 0) {
                // Only the first week column is ever checked; it is checked on every call while
                // event A is on.
                this.checkWeekEvent(totalRevenue, i, 0);
            }
        }

    }

    private void checkDayEvent(double totalRevenue, int topTagIndex, int dayIndex) {
        // The != -1 test is needed because any non-negative revenue would otherwise pass against
        // the sentinel.
        if (totalRevenue >= dayXTopValue.get(topTagIndex).get(dayIndex) && dayXTopValue.get(topTagIndex).get(dayIndex) != -1) {
            // Day 2 with rank 30 gives "asr12asr30". The token is read from manifest metadata, so
            // a rank with no configured token logs an error and stays armed, retrying on every
            // later call.
            String eventName = String.format(Locale.US, "asr1%dasr%d", staTop[dayIndex], topList[topTagIndex]);
            String eventToken = DGAdUtils.getMetaData(Utils.getContext(), "com.melteno.adjust.event." + eventName);
            if (!TextUtils.isEmpty(eventToken)) {
                if (DDJni.isTestOn("")) {
                    Log.w("TopRevenueEvent", "sendEvent: " + eventName + " topValue " + dayXTopValue.get(topTagIndex).get(dayIndex) + " totalRevenue " + totalRevenue);
                }
                // Adjust SDK
                UnityAdjust.adjustTrackEvent(eventToken);

                // reset value
                dayXTopValue.get(topTagIndex).set(dayIndex, -1.0);

                // Signals updateTopList that an in-memory -1 must be written back to storage.
                hasUpdate = true;
            } else {
                Log.e("TopRevenueEvent", eventName + " no config");
            }
        }
    }

    private void checkWeekEvent(double totalRevenue, int topTagIndex, int weekIndex) {
        if (totalRevenue >= weekXTopValue.get(topTagIndex).get(weekIndex) && weekXTopValue.get(topTagIndex).get(weekIndex) != -1) {
            // Week 1 with rank 16 gives "awr11awr16"; otherwise the handling mirrors
            // checkDayEvent.
            String eventName = String.format(Locale.US, "awr1%dawr%d", staWeekTop[weekIndex], topList[topTagIndex]);
            String eventToken = DGAdUtils.getMetaData(Utils.getContext(), "com.melteno.adjust.event." + eventName);
            if (!TextUtils.isEmpty(eventToken)) {
                if (DDJni.isTestOn("")) {
                    Log.w("TopRevenueEvent", "sendEvent: " + eventName + " topValue " + weekXTopValue.get(topTagIndex).get(weekIndex) + " totalRevenue " + totalRevenue);
                }
                // Adjust SDK
                UnityAdjust.adjustTrackEvent(eventToken);

                // reset value
                weekXTopValue.get(topTagIndex).set(weekIndex, -1.0);

                hasUpdate = true;
            } else {
                Log.e("TopRevenueEvent", eventName + " no config");
            }
        }
    }

    /**
     * Static and in-memory only, so marks fired before a process exit are lost unless
     * updateTopList ran in between.
     */
    private static boolean hasUpdate = false;

    // 如果state有发生改变，更新Preference记录
    public void updateTopList() {
        if (!hasUpdate) {
            return;
        }
        // Cleared before the checks below, so an early return drops the pending update.
        hasUpdate = false;

        String strData = UserPrefs.getStringForKey(BuyTop.kRevenues_topList, "");
        if (TextUtils.isEmpty(strData)) {
            return;
        }

        // Edits a freshly parsed copy of the stored string rather than the static jsonData, then
        // saves that copy.
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(strData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonData == null || TextUtils.isEmpty(BuyTop.countryCode)) {
            return;
        }

        JSONObject jsonCountryObject = jsonData.optJSONObject(BuyTop.countryCode);
        if (jsonCountryObject == null) {
            return;
        }

        for (int i = 0; i < topList.length; i++) {
            for (int j = 0; j < staTop.length; ++j) {
                // Writes every cell of the country's existing day and week objects, including
                // thresholds that have not fired; objects absent from storage are not created.
                JSONObject dayObject = jsonCountryObject.optJSONObject(String.format(Locale.US, "day%d", staTop[j]));
                if (dayObject != null) {
                    try {
                        if (i < dayXTopValue.size() && j < dayXTopValue.get(i).size() ) {
                            dayObject.put(String.format(Locale.US, "top%d", topList[i]), dayXTopValue.get(i).get(j));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            for (int j = 0; j < staWeekTop.length; ++j) {
                JSONObject weekObject = jsonCountryObject.optJSONObject(String.format(Locale.US, "week%d", staWeekTop[j]));
                if (weekObject != null) {
                    try {
                        if (i < weekXTopValue.size() && j < weekXTopValue.get(i).size() ) {
                            weekObject.put(String.format(Locale.US, "top%d", topList[i]), weekXTopValue.get(i).get(j));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        UserPrefs.setStringForKey(BuyTop.kRevenues_topList, jsonData.toString());
    }

    ///////////////////////////////////////////////////////////////////////////
    // updater
    //
    public void setCountryCode(String value) {
        // Null or empty input is stored as "", which makes deserialize and updateTopList skip all
        // work.
        if (!TextUtils.isEmpty(value)) {
            BuyTop.countryCode = value;
        } else {
            BuyTop.countryCode = "";
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // DGAdJson
    //
    @Override
    public void onJsonResponse(DGAdJson json, String error) {
        // Only this instance's loader with no error is accepted; a failed fetch leaves the flag
        // and cache untouched.
        if (json == BuyTop.revenueTopConfig && error == null) {
            // Replaces the whole cached config, including any -1 marks stored for the previous
            // config.
            UserPrefs.setStringForKey(BuyTop.kRevenues_topList, revenueTopConfig.getJsonObject().toString());
            jsonData = revenueTopConfig.getJsonObject();

            StaDefine.setS3RequestSuccess(true);
            this.deserialize();
        }
    }

    @Override
    public String getAssetsData(DGAdJson json, Context context) { return null; }

    @Override
    public void onCacheData(DGAdJson json) { }

}
