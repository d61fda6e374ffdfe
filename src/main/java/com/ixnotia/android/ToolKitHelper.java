/*
 * Bridges the ToolKit statistics library to the app's analytics. init configures the library once
 * and installs two listeners that turn the events it emits into Adjust, Firebase and Facebook
 * calls. The static on* hooks feed it ad revenue, ad views and clicks, the game level and the
 * player level, and each hook returns early until init has run. A comma-separated setting, read
 * lazily, selects event names that are also mirrored to Firebase under a test_log_ prefix with the
 * statistics data attached.
 */
package com.ixnotia.android;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dralerix.melteno.template.DDJni;
import com.dralerix.melteno.template.UnityFB;
import com.dralerix.melteno.template.UnityFirebase;
import com.dralerix.melteno.template.Utils;
import com.lanvavo.diguogameshow.AppConfig;
import com.melteno.common.model.config.ToolKitConfig;
import com.melteno.common.model.event.Event;
import com.melteno.common.model.event.EventListener;
import com.melteno.common.model.statistics.AdLevel;
import com.melteno.common.model.statistics.AdType;
import com.melteno.common.model.statistics.StatisticsData;
import com.melteno.data.taichi.datastore.model.TaichiEventItem;
import com.melteno.domain.sdk.ToolKit;
import com.melteno.domain.sdk.listener.TaichiEventListener;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.tinypiece.android.common.support.ADSupport;
import com.zenbevio.melteno.UnityAdjust;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import kotlin.Pair;

public class ToolKitHelper {
    /**
     * Cached after the first read; never null after the first getLogEvents call, even when the
     * setting is empty.
     */
    private static List<String> sLogEvent;
    private static Boolean sInitialized = false;

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void init(Application app, String countryCode, Boolean isSupportedReyun, Boolean isSupportedTaichi) {
        if (isInitialized()) return;
        // The flag is set before any library call, so a second init returns at once.
        sInitialized = true;

        // The current state of the test switch is passed into the library config.
        ToolKitConfig config = new ToolKitConfig(countryCode, DDJni.isTestOn(""), isSupportedReyun, isSupportedTaichi);

        ToolKit.INSTANCE.init(app, config);

        ToolKit.INSTANCE.setEventListener(new EventListener() {
            @Override
            public void onSuccess(List<Event> events, StatisticsData statisticsData) {
                if (DDJni.isTestOn("")) {
                    Log.e("ToolKit", "event size:" + events.size());
                    Log.e("ToolKit", "event list:" + events.toString());
                }

                // The statistics bundle is built only when some event names are listed for test
                // logging, and then once per callback rather than once per event.
                Bundle data = null;
                if (!getLogEvents().isEmpty()) {
                    data = statisticsData.toBundle();
                }

                for (int i = 0; i < events.size(); i++) {
                    Event event = events.get(i);
                    // Each event is sent with a probability of reportRatio percent: nextInt(100)
                    // yields 0 to 99, so a ratio of 30 passes for 30 of the 100 values, 100 or
                    // more always passes and 0 or less never does.
                    int ran = new Random().nextInt(100);
                    if (event.getReportRatio() > ran) {
                        // An Adjust token, if present, is sent whether or not the event has a
                        // name.
                        String adjust = event.getAdjust();
                        if (!TextUtils.isEmpty(adjust)) {
                            if (DDJni.isTestOn("")) {
                                Log.d("ToolKit", "send events to adjust with the ratio:" + adjust);
                            }
                            UnityAdjust.adjustTrackEvent(adjust);
                        }
                        String eventName = event.getName();
                        if (!TextUtils.isEmpty(eventName)) {
                            String platform = event.getPlatform();
                            // The platform is matched by substring, so one event can go to both
                            // Firebase and Facebook.
                            if (platform.contains("firebase")) {
                                if (DDJni.isTestOn("")) {
                                    Log.d("ToolKit", "send events to firebase:" + eventName);
                                }
                                UnityFirebase.logEvent(eventName, null);
                            }

                            if (platform.contains("facebook")) {
                                if (DDJni.isTestOn("")) {
                                    Log.d("ToolKit", "send events to firebase:" + eventName);
                                }
                                UnityFB.logEvent(eventName, null);
                            }

                            // Listed event names are also sent to Firebase as test_log_ followed
                            // by the name, with the statistics bundle, for example
                            // test_log_level_up.
                            if (data != null) {
                                if (getLogEvents().contains(eventName)) {
                                    String name = "test_log_" + eventName;
                                    UnityFirebase.logEvent(name, data);
                                    if (DDJni.isTestOn("")) {
                                        Log.d("ToolKit", "send events log: eventName:" + name + " eventParams:" + data.toString());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (DDJni.isTestOn("")) {
                    Log.e("ToolKit", "onError：" + throwable.toString());
                }
            }
        });

        ToolKit.INSTANCE.setTaichiEventListener(new TaichiEventListener() {
            @Override
            public void onSuccess(List<Pair<TaichiEventItem, Double>> list) {
                // Each pair becomes one Firebase event, named by the item and carrying the paired
                // value with the currency set to USD.
                for (int i = 0; i < list.size(); i++) {
                    Pair<TaichiEventItem, Double> item = list.get(i);
                    Bundle bundle = new Bundle();
                    bundle.putString("currency", "USD");
                    bundle.putDouble("value", item.getSecond());
                    UnityFirebase.logEvent(item.getFirst().getEvent_name(), bundle);
                    if (DDJni.isTestOn("")) {
                        Log.w("FirebaseEvent", "receive： VALUE:" + item.getSecond() + " TaichiEventItem:" + item.getFirst().toString());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (DDJni.isTestOn("")) {
                    Log.e("FirebaseEvent", "onError：" + throwable.toString());
                }
            }
        });
    }

    public static void onAdRevenue(ADSupport.AdInfo info) {
        if (!isInitialized()) return;
        // The price is divided by 1000 before it is added, so a price of 2.5 adds 0.0025.
        ToolKit.INSTANCE.getStatisticsCore().updateRevenue(info.getPrice() / 1000.0);
        // Only full-screen ads are recorded as viewed, and only when both the type and the grade
        // map to known values.
        if (info.isFullScreenAd()) {
            AdType type = getAdType(info.getAdType());
            AdLevel level = getAdLevel(info.getAdGrade());
            if (type != null && level != null) {
                ToolKit.INSTANCE.getStatisticsCore().recordAdViewed(type, level);
            }
        }
    }

    public static void onAdDidClick(ADSupport.AdInfo info) {
        if (!isInitialized()) return;
        if (info.isFullScreenAd()) {
            AdType type = getAdType(info.getAdType());
            AdLevel level = getAdLevel(info.getAdGrade());
            if (type != null && level != null) {
                ToolKit.INSTANCE.getStatisticsCore().recordAdClicked(type, level);
            }
        }
    }

    public static void onGameLevelDidChange(int level) {
        if (!isInitialized()) return;
        // The game level is recorded as the victory count.
        ToolKit.INSTANCE.getStatisticsCore().setVictoryCount(level);
    }

    public static void onUserLevelDidChange(int userLevel) {
        if (!isInitialized()) return;
        ToolKit.INSTANCE.getStatisticsCore().setPlayerLevel(userLevel);
    }

    private static AdType getAdType(String typeStr) {
        AdType type = null;
        // An empty string, or any type other than banner, interstitial or rewarded video, gives
        // null, and the callers then skip recording.
        if (TextUtils.isEmpty(typeStr)) {
            return null;
        }

        if (typeStr.equals(DGAdConfig.AD_TYPE_BANNER)) {
            type = AdType.BANNER;
        } else if (typeStr.equals(DGAdConfig.AD_TYPE_INTERSTITIAL)) {
            type = AdType.INTERSTITIAL;
        } else if (typeStr.equals(DGAdConfig.AD_TYPE_REWARDEDVIDEO)) {
            type = AdType.REWARDED;
        }

        return type;
    }

    private static AdLevel getAdLevel(DGAdCacheGroupGrade grade) {
        AdLevel level = null;
        // Grades other than High, Middle and Low, including null, give null.
        if (DGAdCacheGroupGrade.High == grade) {
            level = AdLevel.HIGH;
        } else if (DGAdCacheGroupGrade.Middle == grade) {
            level = AdLevel.MEDIUM;
        } else if (DGAdCacheGroupGrade.Low == grade) {
            level = AdLevel.LOW;
        }
        return level;
    }

    private static List<String> getLogEvents() {
        if (sLogEvent == null) {
            // The test_log_event setting is read here; "a,b" yields [a, b]. Entries are not
            // trimmed, so "a, b" yields " b", and the list returned has a fixed size.
            String testLogEvent = AppConfig.getGameFunctionSetting(Utils.getContext(), "test_log_event", "");
            if (!TextUtils.isEmpty(testLogEvent)) {
                sLogEvent = Arrays.asList(testLogEvent.split(","));
            }
            if (sLogEvent == null) {
                // An empty setting still caches an empty list, so the setting is not read again.
                sLogEvent = new ArrayList<>();
            }
        }
        return sLogEvent;
    }
}
