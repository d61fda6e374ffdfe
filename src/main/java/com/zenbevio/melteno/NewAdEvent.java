/*
 * Tracks per-day ad-count thresholds for three event groups, A, B and C, and sends an analytics
 * event the first time each threshold is reached. initFromJson loads the thresholds into one
 * DayXAd slot per entry of staDays. checkEvent compares the current counts against the thresholds
 * and deletes each threshold that fired. updateJson serializes what remains so the caller can
 * store it, and isUpdated reports whether anything fired since then. updateEventSwitch sets the
 * day counters that gate whole groups and individual days.
 */
package com.zenbevio.melteno;

import android.text.TextUtils;
import android.util.Log;

import com.dralerix.melteno.template.DDJni;
import com.dralerix.melteno.template.UnityFirebase;
import com.dralerix.melteno.template.Utils;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新广告事件埋点
 */

public class NewAdEvent {

    public static final String EVENT_NAME_PASSWORD = "1";
    private static NewAdEvent instance;

    public static NewAdEvent getInstance() {
        if (null == instance) {
            instance = new NewAdEvent();
        }

        return instance;
    }

    /**
     * A and B are compared with appOpenDays and C with appTotalDays in updateEventSwitch.
     */
    public static final int EVENT_A_DURATION = 7;
    /**
     * Entry i gives both slot i of the matching DayXAd array and the JSON key "day" + staDays[i].
     * The loops stop at the first day past appTotalDays, so entries must be ascending.
     */
    public static final int[] staDaysA = {1, 2, 3, 4, 5};

    public static final int EVENT_B_DURATION = 14;
    public static final int[] staDaysB = {1, 2, 3, 4, 5};

    public static final int EVENT_C_DURATION = 7;
    public static final int[] staDaysC = {1, 2};

    /**
     * Both counters stay at 1 until updateEventSwitch runs, so only day 1 is processed before
     * that.
     */
    private static int appOpenDays = 1;
    private static int appTotalDays = 1;
    /**
     * Set by sendEvent and cleared by updateJson.
     */
    private boolean hasUpdate = false;

    private boolean isEventAOn = true;
    private boolean isEventBOn = true;
    private boolean isEventCOn = true;

    /**
     * Slots stay null until initFromJson fills them, and updateDayAds skips null slots.
     */
    private NewAdEvent() {
        eventADaysAds = new DayXAd[staDaysA.length];
        eventBDaysAds = new DayXAd[staDaysB.length];
        eventCDaysAds = new DayXAd[staDaysC.length];
    }


    public void initFromJson(JSONObject json) {

        // A group missing from the JSON leaves that group's slots as they were.
        if (null == json) return;


        JSONObject jsonA = json.optJSONObject("event_A");
        JSONObject jsonB = json.optJSONObject("event_B");
        JSONObject jsonC = json.optJSONObject("event_C");

        jsonToDayXAd(jsonA, EventType.A, staDaysA);
        jsonToDayXAd(jsonB, EventType.B, staDaysB);
        jsonToDayXAd(jsonC, EventType.C, staDaysC);
    }

    /**
     * For example, appOpenDays 8 and appTotalDays 3 turn A off (8 > 7) and keep B and C on.
     */
    public void updateEventSwitch(int appOpenDays, int appTotalDays){
        NewAdEvent.appOpenDays = appOpenDays;
        NewAdEvent.appTotalDays = appTotalDays;
        isEventAOn = appOpenDays <= EVENT_A_DURATION;
        isEventBOn = appOpenDays <= EVENT_B_DURATION;
        isEventCOn = appTotalDays <= EVENT_C_DURATION;
    }

    public JSONObject updateJson() {

        JSONObject json = new JSONObject();

        try {
            json.put("event_A", eventToJson(EventType.A));
            json.put("event_B", eventToJson(EventType.B));
            json.put("event_C", eventToJson(EventType.C));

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


    public void checkEvent(int highAdCount, int middleAdCount, int fsAdCount) {
        if (isEventAOn)
            sendEventA(highAdCount, middleAdCount, fsAdCount);
        if (isEventBOn)
            sendEventB(highAdCount, middleAdCount, fsAdCount);
        if (isEventCOn)
            sendEventC(highAdCount, middleAdCount, fsAdCount);
    }


    private void sendEventA(int highAdCount, int middleAdCount, int fsAdCount) {

        for (int i = 0; i < staDaysA.length; i++) {

            // With appTotalDays 3, days 1 to 3 are processed and the loop stops at day 4.
            if (staDaysA[i] > appTotalDays) break;

            updateDayAds(eventADaysAds[i], staDaysA[i], highAdCount, middleAdCount, fsAdCount, EventType.A);
        }

    }

    private void sendEventB(int highAdCount, int middleAdCount, int fsAdCount) {

        for (int i = 0; i < staDaysB.length; i++) {
            if (staDaysB[i] > appTotalDays) break;
            updateDayAds(eventBDaysAds[i], staDaysB[i], highAdCount, middleAdCount, fsAdCount, EventType.B);
        }


    }

    private void sendEventC(int highAdCount, int middleAdCount, int fsAdCount) {

        for (int i = 0; i < staDaysC.length; i++) {
            if (staDaysC[i] > appTotalDays) break;
            updateDayAds(eventCDaysAds[i], staDaysC[i], highAdCount, middleAdCount, fsAdCount, EventType.C);
        }

    }

    /**
     * Assumes the thresholds are ascending and stops at the first one above count. Thresholds
     * [3,5,10] with count 6 send events for 3 and 5 and return [10]. The event name is the group
     * letter, the ad code, "1", the day, the letter and code again, then the threshold, so
     * A/HAD/day 2/threshold 5 gives "aga12aga5".
     */
    private ArrayList<Integer> resetData(ArrayList<Integer> list, int currDay, int count, EventType eventType, AdType adType) {

        // Removing from a copy keeps the loop over list unaffected. Duplicate thresholds each
        // fire, and each removal takes one equal value.
        ArrayList<Integer> temp = new ArrayList<>(list);

        String eventAlphaStr = "";
        String adTypeStr = "";

        if (eventType == EventType.A)
            eventAlphaStr = "a";
        if (eventType == EventType.B)
            eventAlphaStr = "b";
        if (eventType == EventType.C)
            eventAlphaStr = "c";

        if (adType == AdType.HAD)
            adTypeStr = "ga";
        if (adType == AdType.AFAD)
            adTypeStr = "rf";
        if (adType == AdType.HAFAD)
            adTypeStr = "mf";
        if (adType == AdType.NAD)
            adTypeStr = "za";

        String eventNameHead = eventAlphaStr + adTypeStr + EVENT_NAME_PASSWORD + currDay + eventAlphaStr + adTypeStr;

        for (int i = 0; i < list.size(); i++) {
            if (count >= list.get(i)) {

                sendEvent(eventNameHead + list.get(i));

                int index = temp.indexOf(list.get(i));
                if (index != -1)
                    temp.remove(index);

            } else {
                break;
            }
        }

        return temp;
    }

    private void updateDayAds(DayXAd ad, int day, int highAdCount, int middleAdCount, int fsAdCount, EventType eventType) {

        if (null == ad) return;


        ArrayList<Integer> newData = resetData(ad.getHads(), day, highAdCount, eventType, AdType.HAD);
        ad.setHads(newData);

        // NAD uses middleAdCount, while AFAD and HAFAD both use fsAdCount.
        newData = resetData(ad.getNads(), day, middleAdCount, eventType, AdType.NAD);
        ad.setNads(newData);

        newData = resetData(ad.getAfads(), day, fsAdCount, eventType, AdType.AFAD);
        ad.setAfads(newData);

        // HAFAD thresholds are checked only when highAdCount is positive.
        if (highAdCount > 0) {

            newData = resetData(ad.getHafads(), day, fsAdCount, eventType, AdType.HAFAD);
            ad.setHafads(newData);
        }

    }

    /**
     * 数据结构
     */
    private DayXAd[] eventADaysAds;
    private DayXAd[] eventBDaysAds;
    private DayXAd[] eventCDaysAds;

    private void sendEvent(String eventName){
        hasUpdate = true;
        // The Firebase event is always logged. Adjust is called only when the manifest has a token
        // for this event name.
        UnityFirebase.logEvent(eventName, null);
        String token = DGAdUtils.getMetaData(Utils.getContext(),
                "com.melteno.adjust.event." + eventName);
        if (!TextUtils.isEmpty(token)) {
            UnityAdjust.adjustTrackEvent(token);
            if (DDJni.isTestOn("")) {
                Log.w("NewAdEvent", "已发送事件: " + eventName);
            }
        } else {
            if (DDJni.isTestOn("")) {
                Log.w("NewAdEvent", "已删除事件: " + eventName);
            }
        }
    }

    /**
     * Entries that are not integers are skipped, and a null array gives an empty list.
     */
    public ArrayList<Integer> jsonArrToIntArr(JSONArray obj) {

        if (null == obj) return new ArrayList<>();

        ArrayList<Integer> list = new ArrayList<>();

        for (int i = 0; i < obj.length(); i++) {
            try {
                list.add(obj.getInt(i));
            } catch (JSONException e) {
                if (DDJni.isTestOn("")) {
                    e.printStackTrace();
                } else {
                    DGAdLog.e("jsonArrToIntArr fail");
                }
            }
        }

        return list;

    }

    private void jsonToDayXAd(JSONObject json, EventType eventType, int[] staDays) {

        if (null != json) {

            // The number of keys in the group object sets the loop count. Slot i is filled from
            // key "day" + staDays[i], and a missing day key gives a DayXAd with empty lists.
            for (int i = 0; i < json.length(); i++) {
                JSONObject dayJson = json.optJSONObject("day" + staDays[i]);
                DayXAd ad = new DayXAd();
                if (null != dayJson) {
                    ad.setHads(jsonArrToIntArr(dayJson.optJSONArray("had")));
                    ad.setAfads(jsonArrToIntArr(dayJson.optJSONArray("afad")));
                    ad.setHafads(jsonArrToIntArr(dayJson.optJSONArray("hafad")));
                    ad.setNads(jsonArrToIntArr(dayJson.optJSONArray("nad")));
                }

                if (eventType == EventType.A) {
                    if (i < eventADaysAds.length) {
                        eventADaysAds[i] = ad;
                    }
                }


                if (eventType == EventType.B) {
                    if (i < eventBDaysAds.length) {
                        eventBDaysAds[i] = ad;
                    }
                }

                if (eventType == EventType.C) {
                    if (i < eventCDaysAds.length) {
                        eventCDaysAds[i] = ad;
                    }
                }
            }
        }

    }

    private JSONObject eventToJson(EventType eventType) {

        if (eventType == EventType.A) {
            return dayXAdToJson(eventADaysAds, staDaysA);
        }
        if (eventType == EventType.B) {
            return dayXAdToJson(eventBDaysAds, staDaysB);
        }
        if (eventType == EventType.C) {
            return dayXAdToJson(eventCDaysAds, staDaysC);
        }

        // Reached only when eventType is null.
        return null;

    }

    /**
     * Day keys come from the matching position in staDays, so both arrays must line up and be the
     * same length.
     */
    private JSONObject dayXAdToJson(DayXAd[] list, int[] staDays) {

        JSONObject json = new JSONObject();

        for (int i = 0; i < list.length; i++) {

            // Null slots produce no day key, so the stored JSON omits days that were never loaded.
            if (null == list[i]) continue;

            JSONObject temp = new JSONObject();

            try {
                temp.put("had", new JSONArray(list[i].getHads()));
                temp.put("afad", new JSONArray(list[i].getAfads()));
                temp.put("hafad", new JSONArray(list[i].getHafads()));
                temp.put("nad", new JSONArray(list[i].getNads()));
                // The day key is added only after all four arrays have been built.
                json.put("day" + staDays[i], temp);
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

    /**
     * Holds the remaining thresholds of one day for the four ad kinds. Each setter empties the old
     * list before replacing it, so any reference to the old list ends up empty.
     */
    public static class DayXAd {
        private ArrayList<Integer> hads = new ArrayList<>();
        private ArrayList<Integer> afads = new ArrayList<>();
        private ArrayList<Integer> hafads = new ArrayList<>();
        private ArrayList<Integer> nads = new ArrayList<>();

        public ArrayList<Integer> getHads() {
            return hads;
        }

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

    public enum EventType {
        A, B, C
    }

    public enum AdType {
        HAD, AFAD, HAFAD, NAD
    }

    public boolean isUpdated() {
        return hasUpdate;
    }

}
