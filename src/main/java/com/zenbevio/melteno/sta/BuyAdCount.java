/*
 * Tracks how many ads of several kinds the user has seen and sends one-time milestone events to
 * Firebase, and also to Adjust when a token for the event name is found in the app's metadata. A
 * JSON table lists the count thresholds still pending, keyed by event group (A/B/C), then by day,
 * then by ad kind. init loads that table into the DayXAd arrays, using the defaults on first open
 * and the saved copy on later launches. checkEvent then walks, for each enabled group, the days
 * the app has already reached, sends an event for each threshold met and drops it from the pending
 * lists. updateNewAdEventData writes the remaining thresholds back to UserPrefs, so init must run
 * before checkEvent.
 */
package com.zenbevio.melteno.sta;

import android.text.TextUtils;
import android.util.Log;

import com.dralerix.melteno.template.DDJni;
import com.dralerix.melteno.template.UnityFirebase;
import com.dralerix.melteno.template.Utils;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnitySta;
import com.melteno.common.UserPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyAdCount {
    /**
     * Day numbers tracked per group, in ascending order. The index into each array matches the
     * index into the corresponding DayXAd array, and the sendEvent loops stop at the first day the
     * app has not reached.
     */
    public static final int[] staDaysA = {1, 2, 3, 4, 5};
    public static final int[] staDaysB = {1, 2, 3, 4, 5};
    public static final int[] staDaysC = {1, 2};

    /**
     * UserPrefs key under which the pending-threshold JSON is kept between launches.
     */
    public static final String kNewAdEvent = "new_adEvent_Data";
    /**
     * Placed between the day number and the repeated type letters in every event name built by
     * resetData.
     */
    public static final String EVENT_NAME_PASSWORD = "1";

    /**
     * Default pending thresholds, stored as-is on first open. Each list must be ascending because
     * resetData stops at the first value above the count. Days 4 and 5 have no "nad" key, which
     * jsonArrToIntArr turns into an empty list.
     */
    private static String adShowABCData = "{" +
            "  \"event_A\":{" +
            "    \"day1\": {" +
            "      \"had\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25]," +
            "      \"afad\":[10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51,52,53,54,55,56,57,58,59,60]," +
            "      \"hafad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,38,40,42,44,46,48,50]," +
            "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,32,34,36,38,40,42,44,46,48,50,52,54,56,58,60]" +
            "    }," +
            "    \"day2\":{" +
            "      \"had\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20]," +
            "      \"afad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30]," +
            "      \"hafad\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25]," +
            "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20]" +
            "    }," +
            "    \"day3\":{" +
            "      \"had\":[1,2,3,4,5,6,7,8,9,10]," +
            "      \"afad\":[5,6,7,8,9,10,11,12,13,14,15]," +
            "      \"hafad\":[5,6,7,8,9,10,11,12,13,14,15]," +
            "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15]" +
            "    }," +
            "    \"day4\":{" +
            "      \"had\":[]," +
            "      \"afad\":[]," +
            "      \"hafad\":[]" +
            "    }," +
            "    \"day5\":{" +
            "      \"had\":[]," +
            "      \"afad\":[]," +
            "      \"hafad\":[]" +
            "    }" +
            "  }," +
            "  \"event_B\":{" +
            "    \"day1\": {" +
            "      \"had\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25]," +
            "      \"afad\":[10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40]," +
            "      \"hafad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35]," +
            "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30]" +
            "    }," +
            "    \"day2\":{" +
            "      \"had\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20]," +
            "      \"afad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30]," +
            "      \"hafad\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25]," +
            "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20]" +
            "    }," +
            "    \"day3\":{" +
            "      \"had\":[1,2,3,4,5,6,7,8,9,10]," +
            "      \"afad\":[5,6,7,8,9,10,11,12,13,14,15]," +
            "      \"hafad\":[5,6,7,8,9,10,11,12,13,14,15]," +
            "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15]" +
            "    }," +
            "    \"day4\":{" +
            "      \"had\":[]," +
            "      \"afad\":[]," +
            "      \"hafad\":[]" +
            "    }," +
            "    \"day5\":{" +
            "      \"had\":[]," +
            "      \"afad\":[]," +
            "      \"hafad\":[]" +
            "    }" +
            "  }," +
            "  \"event_C\":{" +
            "    \"day1\": {" +
            "      \"had\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25]," +
            "      \"afad\":[15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45]," +
            "      \"hafad\":[10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40]," +
            "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35]" +
            "    }," +
            "    \"day2\": {" +
            "      \"had\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20]," +
            "      \"afad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30]," +
            "      \"hafad\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25]," +
            "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20]" +
            "    }" +
            "  }" +
            "}";

    private static BuyAdCount instance;

    public static BuyAdCount getInstance() {
        if (instance == null) {
            instance = new BuyAdCount();
        }
        return instance;
    }

    /**
     * Set by sendEvent and cleared by updateJson, so updateNewAdEventData rewrites prefs only
     * after something was sent.
     */
    private boolean hasUpdate = false;
    /**
     * One DayXAd per entry of staDaysA. Entries stay null until init fills them, and null entries
     * are skipped both when counting and when serializing.
     */
    private DayXAd[] eventADaysAds = new DayXAd[staDaysA.length];
    private DayXAd[] eventBDaysAds = new DayXAd[staDaysB.length];
    private DayXAd[] eventCDaysAds = new DayXAd[staDaysC.length];

    private BuyAdCount() {

    }

    /**
     * Later launches replace the default table with the saved string. setAdShowABCData ignores an
     * empty string, so the default remains when nothing was saved.
     */
    public void init() {
        if (UnitySta.isFirstOpen()) {
            UserPrefs.setStringForKey(kNewAdEvent, getAdShowABCData());
        } else {
            setAdShowABCData(UserPrefs.getStringForKey(kNewAdEvent, ""));
        }

        JSONObject json = null;
        try {
            json = new JSONObject(getAdShowABCData());
        } catch (JSONException e) {
            if (DDJni.isTestOn("")) {
                e.printStackTrace();
            } else {
                Log.e("NewAdEvent","NewAdEvent init fail");
            }
        }
        // If parsing failed, the day arrays keep their previous contents, which are all null
        // before the first successful init, so checkEvent then sends nothing.
        if (json == null) {
            return;
        }
        JSONObject eventAJson = json.optJSONObject("event_A");
        JSONObject eventBJson = json.optJSONObject("event_B");
        JSONObject eventCJson = json.optJSONObject("event_C");

        jsonToDayXAd(eventAJson, StaDefine.EventType.A, staDaysA);
        jsonToDayXAd(eventBJson, StaDefine.EventType.B, staDaysB);
        jsonToDayXAd(eventCJson, StaDefine.EventType.C, staDaysC);
    }

    /**
     * Rebuilds the full table from the in-memory pending lists, in the same shape init reads. It
     * clears the update flag so the next persist happens only after a new event.
     */
    public JSONObject updateJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event_A", eventToJson(StaDefine.EventType.A));
            json.put("event_B", eventToJson(StaDefine.EventType.B));
            json.put("event_C", eventToJson(StaDefine.EventType.C));
        } catch (JSONException e) {
            if (DDJni.isTestOn("")) {
                e.printStackTrace();
            } else {
                DGAdLog.e("updateJson fail");
            }
        }
        hasUpdate = false;
        return json;
    }

    /**
     * Each count is compared with >= against the pending thresholds. Matched thresholds are
     * removed, so passing the same counts twice sends nothing the second time.
     */
    public void checkEvent(int highAdCount, int middleAdCount, int fsAdCount) {
        if (StaDefine.isEventAOn()) {
            sendEventA(highAdCount, middleAdCount, fsAdCount);
        }
        if (StaDefine.isEventBOn()) {
            sendEventB(highAdCount, middleAdCount, fsAdCount);
        }
        if (StaDefine.isEventCOn()) {
            sendEventC(highAdCount, middleAdCount, fsAdCount);
        }
    }

    private void sendEventA(int highAdCount, int middleAdCount, int fsAdCount) {
        for (int i = 0; i < staDaysA.length; i++) {
            // Stops at the first day beyond the app's total days. With 2 days elapsed, both the
            // day1 and day2 lists are checked against the same counts. This relies on staDaysA
            // being ascending.
            if (staDaysA[i] > UnitySta.getAppTotalDays()) {
                return;
            }
            updateDayAds(eventADaysAds[i], staDaysA[i], highAdCount, middleAdCount, fsAdCount, StaDefine.EventType.A);
        }
    }

    private void sendEventB(int highAdCount, int middleAdCount, int fsAdCount) {
        for (int i = 0; i < staDaysB.length; i++) {
            if (staDaysB[i] > UnitySta.getAppTotalDays()) {
                return;
            }
            updateDayAds(eventBDaysAds[i], staDaysB[i], highAdCount, middleAdCount, fsAdCount, StaDefine.EventType.B);
        }
    }

    private void sendEventC(int highAdCount, int middleAdCount, int fsAdCount) {
        for (int i = 0; i < staDaysC.length; i++) {
            if (staDaysC[i] > UnitySta.getAppTotalDays()) {
                return;
            }
            updateDayAds(eventCDaysAds[i], staDaysC[i], highAdCount, middleAdCount, fsAdCount, StaDefine.EventType.C);
        }
    }

    // Sends an event for every threshold reached by adCount and returns the thresholds still pending.
    private ArrayList<Integer> resetData(ArrayList<Integer> ads, int day, int adCount, StaDefine.EventType eventType, StaDefine.AdType adType) {
        // Works on a copy, so the caller's list can be iterated unchanged. The returned list is a
        // new object, which matters because the DayXAd setters clear the list they replace.
        ArrayList<Integer> rmData = new ArrayList<>(ads);
        String e_type = "";
        String a_type = "";
        if (eventType == StaDefine.EventType.A) {
            e_type = "a";
        }
        if (eventType == StaDefine.EventType.B) {
            e_type = "b";
        }
        if (eventType == StaDefine.EventType.C) {
            e_type = "c";
        }
        if (adType == StaDefine.AdType.HAD) {
            a_type = "ga";
        }
        if (adType == StaDefine.AdType.AFAD) {
            a_type = "rf";
        }
        if (adType == StaDefine.AdType.HAFAD) {
            a_type = "mf";
        }
        if (adType == StaDefine.AdType.NAD) {
            a_type = "za";
        }

        // Example: group A, kind HAD, day 1 gives the prefix "aga" + "1" + "1" + "aga", and
        // threshold 5 then yields the event "aga11aga5".
        String eventPrefix = e_type + a_type + EVENT_NAME_PASSWORD + day + e_type + a_type;

        // With pending [5,6,7] and a count of 6, events for 5 and 6 are sent, the loop breaks at
        // 7, and [7] is returned.
        for (int i = 0; i < ads.size(); i++) {
            if (adCount < ads.get(i)) {
                break;
            } else {
                sendEvent(eventPrefix + String.valueOf(ads.get(i)));
                // Removal is by value because rmData shrinks as items go. With duplicate
                // thresholds, one event is sent per occurrence and one copy is removed each time.
                int rmIndex = rmData.indexOf(ads.get(i));
                if (rmIndex != -1) {
                    rmData.remove(rmIndex);
                }
            }
        }
        return rmData;
    }

    /**
     * Applies one day's pending lists to the current counts. The high count checks "had", the
     * middle count checks "nad", and fsAdCount checks "afad" and, only when highAdCount is
     * positive, "hafad". Each list is replaced by what resetData leaves pending.
     */
    private void updateDayAds(DayXAd event_X_dayAds, int curDay, int highAdCount, int middleAdCount, int fsAdCount, StaDefine.EventType eventType) {
        if (event_X_dayAds == null) {
            return;
        }
        ArrayList<Integer> had = event_X_dayAds.getHads();
        ArrayList<Integer> had_rmData = resetData(had, curDay, highAdCount, eventType, StaDefine.AdType.HAD);
        event_X_dayAds.setHads(had_rmData);
        ArrayList<Integer> nad = event_X_dayAds.getNads();
        ArrayList<Integer> nad_rmData = resetData(nad, curDay, middleAdCount, eventType, StaDefine.AdType.NAD);
        event_X_dayAds.setNads(nad_rmData);
        ArrayList<Integer> afad = event_X_dayAds.getAfads();
        ArrayList<Integer> afad_rmData = resetData(afad, curDay, fsAdCount, eventType, StaDefine.AdType.AFAD);
        event_X_dayAds.setAfads(afad_rmData);

        if(highAdCount > 0){
            ArrayList<Integer> hafad = event_X_dayAds.getHafads();
            ArrayList<Integer> hafad_rmData = resetData(hafad, curDay, fsAdCount, eventType, StaDefine.AdType.HAFAD);
            event_X_dayAds.setHafads(hafad_rmData);
        }
    }

    /**
     * Always logs to Firebase and marks the state dirty. Adjust tracking and the listener's
     * success callback need a non-empty token under "com.melteno.adjust.event." plus the name;
     * otherwise the listener gets a failure callback. resetData removes the threshold either way,
     * so an event without a token is still consumed.
     */
    private void sendEvent(String eventName) {
        hasUpdate = true;
        UnityFirebase.logEvent(eventName, null);
        String eventToken = DGAdUtils.getMetaData(Utils.getContext(), "com.melteno.adjust.event." + eventName);
        if (!TextUtils.isEmpty(eventToken)) {
            UnityAdjust.adjustTrackEvent(eventToken);
            if (DDJni.isTestOn("")) {
                Log.w("NewAdEvent", "已发送事件: " + eventName);
            }
            if (UnitySta.getEventListener() != null) {
                UnitySta.getEventListener().onEventDidSend(eventName);
            }
        } else {
            if (DDJni.isTestOn("")) {
                Log.w("NewAdEvent", "已删除事件: " + eventName);
            }
            if (UnitySta.getEventListener() != null) {
                UnitySta.getEventListener().onEventSendDidFail(eventName, "this event token is null");
            }
        }
    }

    /**
     * Pending thresholds for one day of one group, with one list per ad kind. The setters replace
     * each list wholesale.
     */
    public static class DayXAd {
        private ArrayList<Integer> hads = new ArrayList<>();
        private ArrayList<Integer> afads = new ArrayList<>();
        private ArrayList<Integer> hafads = new ArrayList<>();
        private ArrayList<Integer> nads = new ArrayList<>();

        public ArrayList<Integer> getHads() {
            return hads;
        }

        /**
         * Clears the old list before swapping, so passing in the list just returned by getHads
         * would empty it. Callers pass fresh lists from resetData or jsonArrToIntArr.
         */
        public void setHads(ArrayList<Integer> hads) {
            this.hads.clear();
            this.hads = hads;
        }

        public ArrayList<Integer> getAfads() {
            return afads;
        }

        public void setAfads(ArrayList<Integer> afads) {
            this.afads.clear();
            this.afads = afads;
        }

        public ArrayList<Integer> getHafads() {
            return hafads;
        }

        public void setHafads(ArrayList<Integer> hafads) {
            this.hafads.clear();
            this.hafads = hafads;
        }

        public ArrayList<Integer> getNads() {
            return nads;
        }

        public void setNads(ArrayList<Integer> nads) {
            this.nads.clear();
            this.nads = nads;
        }
    }

    /**
     * A missing array becomes an empty list. An element that getInt cannot convert is logged and
     * skipped, so the result can be shorter than the input.
     */
    public ArrayList<Integer> jsonArrToIntArr(JSONArray jsonArr) {
        if (jsonArr == null) {
            return new ArrayList<>();
        }
        ArrayList<Integer> intArr = new ArrayList<>();
        for (int i = 0; i < jsonArr.length(); i++) {
            try {
                intArr.add(jsonArr.getInt(i));
            } catch (JSONException e) {
                if (DDJni.isTestOn("")) {
                    e.printStackTrace();
                } else {
                    DGAdLog.e("jsonArrToIntArr fail");
                }
            }
        }
        return intArr;
    }

    /**
     * Fills the group's DayXAd array by position: the i-th key read is "day" + staDaysX[i]. A
     * missing day object still yields an empty DayXAd rather than null. The loop count is the
     * number of keys in the group object.
     */
    private void jsonToDayXAd(JSONObject eventX, StaDefine.EventType eventType, int[] staDaysX) {
        if (eventX == null) {
            return;
        }
        for (int i = 0; i < eventX.length(); i++) {
            JSONObject eventDayX = eventX.optJSONObject("day" + staDaysX[i]);
            DayXAd dayX_ad = new DayXAd();
            if (eventDayX != null) {
                dayX_ad.setHads(jsonArrToIntArr(eventDayX.optJSONArray("had")));
                dayX_ad.setAfads(jsonArrToIntArr(eventDayX.optJSONArray("afad")));
                dayX_ad.setHafads(jsonArrToIntArr(eventDayX.optJSONArray("hafad")));
                dayX_ad.setNads(jsonArrToIntArr(eventDayX.optJSONArray("nad")));
            }
            // Index guards keep positions past the group's array from being stored.
            if (eventType == StaDefine.EventType.A) {
                if (i < eventADaysAds.length) {
                    eventADaysAds[i] = dayX_ad;
                }
            }
            if (eventType == StaDefine.EventType.B) {
                if (i < eventBDaysAds.length) {
                    eventBDaysAds[i] = dayX_ad;
                }
            }
            if (eventType == StaDefine.EventType.C) {
                if (i < eventCDaysAds.length) {
                    eventCDaysAds[i] = dayX_ad;
                }
            }
        }
    }

    private JSONObject eventToJson(StaDefine.EventType eventType) {
        JSONObject json = null;
        if (eventType == StaDefine.EventType.A) {
            json = dayXAdToJson(eventADaysAds, staDaysA);
        }
        if (eventType == StaDefine.EventType.B) {
            json = dayXAdToJson(eventBDaysAds, staDaysB);
        }
        if (eventType == StaDefine.EventType.C) {
            json = dayXAdToJson(eventCDaysAds, staDaysC);
        }
        return json;
    }

    /**
     * Writes each non-null day under "day" + its day number, so days never loaded are left out
     * instead of written empty. A day that fails to serialize is logged and omitted.
     */
    private JSONObject dayXAdToJson(DayXAd[] eventXDaysAds, int[] staDaysX) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < eventXDaysAds.length; i++) {
            if (eventXDaysAds[i] == null) {
                continue;
            }
            JSONObject jDay = new JSONObject();
            try {
                jDay.put("had", new JSONArray(eventXDaysAds[i].getHads()));
                jDay.put("afad", new JSONArray(eventXDaysAds[i].getAfads()));
                jDay.put("hafad", new JSONArray(eventXDaysAds[i].getHafads()));
                jDay.put("nad", new JSONArray(eventXDaysAds[i].getNads()));

                json.put("day" + staDaysX[i], jDay);
            } catch (JSONException e) {
                if (DDJni.isTestOn("")) {
                    e.printStackTrace();
                } else {
                    DGAdLog.e("dayXAdToJson fail");
                }
            }
        }
        return json;
    }

    public boolean isUpdated() {
        return hasUpdate;
    }

    /**
     * Persists progress, writing only when an event was sent since the last updateJson.
     */
    public void updateNewAdEventData() {
        if (isUpdated()) {
            UserPrefs.setStringForKey(kNewAdEvent, updateJson().toString());
        }
    }

    public static String getAdShowABCData() {
        return adShowABCData;
    }

    /**
     * A null or empty input is ignored and the previous table is kept.
     */
    public static void setAdShowABCData(String adShowABCData) {
        if (!TextUtils.isEmpty(adShowABCData)) {
            BuyAdCount.adShowABCData = adShowABCData;
        }
    }
}
