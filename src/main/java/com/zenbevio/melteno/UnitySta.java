/*
 * Collects app-wide analytics state in persisted UserPrefs keys and turns ad impressions, ad
 * revenue and purchase callbacks into named events for Firebase and Facebook, and for Adjust when
 * the manifest maps them. onAppOpen must run first. It records the activation time, loads the
 * bitmask of enabled newbie features and initialises the BuyAdCount, BuyTop and BuyMultiples
 * trackers for the enabled bits. It also hooks the activity lifecycle so that onResume re-runs the
 * checks whenever the app returns to the foreground. Ad callbacks then update counters and revenue
 * totals and re-run the same checks, while the static Listener and EventListener receive forwarded
 * callbacks; all state is static and shared by every caller.
 */
package com.zenbevio.melteno;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dralerix.melteno.template.DDJni;
import com.dralerix.melteno.template.UnityFB;
import com.dralerix.melteno.template.UnityFirebase;
import com.dralerix.melteno.template.Utils;
import com.melteno.common.UserPrefs;
import com.lanvavo.diguogameshow.FGHelper;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdType;
import com.tinypiece.android.common.support.ADSupport;
import com.zenbevio.melteno.iap.IUnityPurchase;
import com.zenbevio.melteno.iap.IUnitySkuDetails;
import com.zenbevio.melteno.sta.BuyAdCount;
import com.zenbevio.melteno.sta.BuyMultiples;
import com.zenbevio.melteno.sta.BuyTop;
import com.zenbevio.melteno.sta.StaDefine;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class is used without an instance and holds process-wide state.
 */
public class UnitySta {
    private static final String TAG = "UnitySta";

    //region 变量定义
    private static Listener sListener;

    /**
     * The activation time is stored as a double in milliseconds; a stored 0 means the app has
     * never been opened, which onAppOpen uses to detect the first launch.
     */
    private static final String kAppActivateTime = "device_activate_time";
    /**
     * Holds the timestamp of the previous getAppTotalDays call; comparing its day index with
     * today's decides whether the active-day counter grows.
     */
    private static final String kAppLastOpenTime = "app_last_open_time";

    private static final String kAppOpens = "app_opens";  // 当日启动次数
    private static final String kAppTotalDays = "app_total_days"; // 累计登录天数
    private static final String ltv_banner_price = "ltv_banner_price";

    /**
     * Stays 0 until onAppOpen sets it.
     */
    private static long app_launch_time; // 启动时间
    /**
     * Bitmask of NewbieFunc values; 0 disables the newbie branches in onResume and onAdImpression.
     */
    private static long newbieFuncs = 0; // 新手期功能激活情况

    /**
     * Active-day number last handled by checkDayX, so its daily revenue log fires once per change
     * of day.
     */
    private static final String kTopDays = "top_days";
    /**
     * Running revenue total fed by addAdRevenues and read by checkTopEvent and checkDayX.
     */
    private static final String kTopRevenues = "top_revenues";

    private static final String kNewbieFunc = "NewbieFunc";

    /**
     * Lifetime ad revenue, grown only while sAdRevenueEnabled is true; checkMultiplesEvent reads
     * it.
     */
    private static final String kAdRevenue = "ad_revenue";
    /**
     * Per-day revenue key, e.g. ad_revenue_0 for the first install day.
     */
    private static final String kAdRevenueFormat = "ad_revenue_%d";

    private static final String kCountryCode = "countryCode";

    private static boolean sAdRevenueEnabled = false;
    /**
     * Bounds which install days get a per-day revenue key; with the default 2, only days 0 and 1
     * are kept.
     */
    private static int sAdRevenueDays = UnitySta.nAdRevenueDays;

    /**
     * Day-scoped impression events in onAdImpression stop after this install day; with 2, only
     * days 1 and 2 are counted.
     */
    private static final int nMaxCountingDays  = 2;

    /**
     * Tick-mark arrays for sendEvent must be ascending because sendEvent treats the last element
     * as the cap; for example, all_haArr {1,2,3} fires ha1, ha2 and ha3 and then stops counting.
     */
    private static final int[] haArr = {1, 2, 3, 4, 5};
    private static final int[] fhaArr = {2, 3, 4, 5};
    private static final int[] faArr = {1, 2, 3, 4, 5};
    /**
     * Caps for sendContinuousEvent, indexed by install day minus one: 10 events on day 1 and 30 on
     * day 2.
     */
    private static final int[] cont_aArr = {10, 30};
    private static final int[] oaArr = {1};
    private static final int[] all_haArr = {1, 2, 3};
    private static final int[] all_faArr = {1, 2, 3};
    private static final int[] all_aArr = {1, 2, 3, 4, 5, 6};
    private static final int[] all_oaArr = {1, 2, 3};
    /**
     * The na events fire at these counts, up to 30 impressions, while the Ad_All bit is set.
     */
    private static final int[] newbie_all_aArr = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
            12, 15, 20, 25, 30};

    // 所有插页数量
    public static final String kAllFsCount = "interstitial_all_count";
    // 所有高级插页数量
    public static final String kHighFsCount = "interstitial_high_count";
    // 所有高级+中级插页数量
    public static final String kMiddleFsCount = "interstitial_middle_count";
    // 所有激励广告数量
    public static final String kAllRvCount = "rewardedVideo_all_count";
    // 所有高级激励数量
    public static final String kHighRvCount = "rewardedVideo_high_count";
    // 所有高级+中级激励数量
    public static final String kMiddleRvCount = "rewardedVideo_middle_count";

    /**
     * This is a compile-time constant, so sAdRevenueDays above can read it even though it is
     * declared later.
     */
    private static final int nAdRevenueDays = 2;
    /**
     * Formats a day-scoped counter key; e.g. day 1 and "ha" give day1ha, whose events are day1ha1,
     * day1ha2 and so on.
     */
    private static final String kAdCountingFormat = "day%d%s";
    private static boolean firstOpen = false; // 用户第一次启动

    /**
     * Used only by addAdCount's test-mode grade randomiser.
     */
    private static final Random random = new Random();

    //endregion

    //region  接口定义
    public interface Listener {
        void onAdImpression(ADSupport.AdInfo adInfo, String placementId);
        void onAdRewarded(ADSupport.AdInfo adInfo, String placementId);
        void onRevenuePaid(ADSupport.AdInfo adInfo);
        void onAdDidClick(ADSupport.AdInfo adInfo, String placementId);
        void onAdDidDismiss(ADSupport.AdInfo adInfo, String placementId);

        /**
         * IAP 购买流程开始
         * @param gameSkuDetailId skuid
         * @param be_sku_detail 商品详情
         */
        void onIapStartPurchase(String gameSkuDetailId, IUnitySkuDetails be_sku_detail);
        void onIapPurchased(IUnityPurchase be_purchase, IUnitySkuDetails be_sku_detail);

        void onIabPurchaseFailed(String be_game_sku_id, IUnitySkuDetails be_sku_detail, final String message);
    }


    public static Listener getListener() {
        return sListener;
    }

    public static void setListener(Listener listener) {
        sListener = listener;
    }

    public static boolean isAdRevenueEnabled() {
        return sAdRevenueEnabled;
    }

    public static void setAdRevenueEnabled(boolean strategy) {
        sAdRevenueEnabled = strategy;
    }

    public static int getAdRevenueDays() {
        return sAdRevenueDays;
    }

    public static void setAdRevenueDays(int days) {
        sAdRevenueDays = days;
    }

    //endregion

    //region Token解析
    public static int getTokenId(final String tokenKey) {
        // Returns -1 when the string is not a JSON object, has no id, or its id is not an integer,
        // because the JSONException is swallowed.
        int id = -1;
        try {
            JSONObject jsonObject = new JSONObject(tokenKey);
            if (jsonObject.has("id")) id = jsonObject.getInt("id");
        } catch (JSONException e) {
        }
        return id;
    }

    //endregion

    //region 应用生命周期，Activation
    public static String getAdId() {
        // Prefers FGHelper's advertising ID and falls back to its UUID when that is null or empty.
        String adId = FGHelper.getIDFA();
        if (!TextUtils.isEmpty(adId)) return adId;
        return FGHelper.getUUID();
    }

    public static long getAppActivateTime() {
        double value = UserPrefs.getDoubleForKey(kAppActivateTime, 0d);
        // The stored double is truncated to a long; while it is unset, the current time is
        // reported, so the day count comes out as 0.
        long activation = (long) value;
        if (activation > 0) {
            return activation;
        } else {
            return System.currentTimeMillis();
        }
    }

    /**
     * 返回android设备安装App后经过的天数
     * @return 设备安装天数
     */
    public static int getAppOpenDays() {
        long now = System.currentTimeMillis(); // 当前时间戳
        long activationTime = UnitySta.getAppActivateTime();

        // Guards against a clock set earlier than the activation time, which would otherwise give
        // a negative day count.
        if (now < activationTime) return 0;

        long elapsedTime = now - activationTime;

        // Counts whole days, truncated: 30 hours after activation gives 1, so the first 24 hours
        // are day 0.
        int nDays = (int)(elapsedTime / (1000 * 3600 * 24));
        return nDays;
    }

    /**
     * 当日启动次数
     */
    public static int getAppOpenTimesDaily() {
        // Reads the counter that onAppOpen bumps on each launch, through the Daily accessor.
        return UserPrefs.getIntegerForKeyDaily(kAppOpens, 0);
    }

    public static long getAppLaunchTime() {
        return app_launch_time;
    }

    /**
     * 累计登录天数。跟“安装天数”不等同.
     */
    public static int getAppTotalDays() {
        // Every call stores the current time as the last open time, so only the first call on a
        // new day increments the stored total, and later calls that day return the same value.
        // Example: with activation on day 0, a previous call on day 2 and now day 3, 2 < 3, so the
        // stored total goes from 3 to 4.
        int activationDays = getAppOpenDays();
        long activationTime = getAppActivateTime();
        // With no stored last open time, the default is now, so the first call sees equal day
        // indexes and keeps the default total of 1.
        int lastDaysByLastOpenTime = (int)((UserPrefs.getLongForKey(kAppLastOpenTime, System.currentTimeMillis()) - activationTime) / (1000 * 3600 * 24));
        int totalDays = UserPrefs.getIntegerForKey(kAppTotalDays, 1);
        if (lastDaysByLastOpenTime < activationDays) {
            // 新的一天启动应用
            ++totalDays;
            UserPrefs.setIntegerForKey(kAppTotalDays, totalDays);
        }

        UserPrefs.setLongForKey(kAppLastOpenTime, System.currentTimeMillis());
        return totalDays;
    }

    /**
     * Must run once per process before the other methods, because newbieFuncs and app_launch_time
     * are loaded only here.
     */
    public static void onAppOpen() {
        Log.d(TAG, "StaVersion: 2.1.0");
        app_launch_time = System.currentTimeMillis();
        double value = UserPrefs.getDoubleForKey(kAppActivateTime, 0d);
        // A zero activation time marks the first launch: the time is stored and every newbie
        // feature bit is enabled (0x1F).
        if (value == 0) {
            firstOpen = true;
            UserPrefs.setDoubleForKey(kAppActivateTime, (double) app_launch_time);
            // 记录新手期信息
            newbieFuncs = NewbieFunc.None.getAllType();
            UserPrefs.setLongForKey(kNewbieFunc, newbieFuncs);
        } else {
            firstOpen = false;
            newbieFuncs = UserPrefs.getLongForKey(kNewbieFunc, 0);
            // A stored mask of exactly 0x7 (Ad_All, Ad_NewSta, Ad_Ltv) is widened to the full
            // mask, because getAllType also includes Ad_Top and Ad_Multiples, which switches on
            // those trackers too; any other stored mask is kept as it is.
            if (newbieFuncs == (NewbieFunc.Ad_All.getValue()|NewbieFunc.Ad_NewSta.getValue()|NewbieFunc.Ad_Ltv.getValue())
                    && NewbieFunc.None.getAllType() == (NewbieFunc.Ad_All.getValue()|NewbieFunc.Ad_NewSta.getValue()|NewbieFunc.Ad_Ltv.getValue()|NewbieFunc.Ad_Top.getValue()|NewbieFunc.Ad_Multiples.getValue())) {
                newbieFuncs = NewbieFunc.None.getAllType();
                UserPrefs.setLongForKey(kNewbieFunc, newbieFuncs);
            }
        }

        // Each tracker is initialised only for its own bit, before onResume's checks call into it.
        if ((newbieFuncs & NewbieFunc.Ad_NewSta.getValue()) > 0L) {
            // 激活新手期广告统计任务
            BuyAdCount.getInstance().init();
        }

        if ((newbieFuncs & NewbieFunc.Ad_Top.getValue()) > 0L) {
            // 激活天梯任务
            BuyTop.getInstance().init();
        }

        if ((newbieFuncs & NewbieFunc.Ad_Multiples.getValue()) > 0L) {
            // 激活倍数任务
            BuyMultiples.getInstance().init();
        }

        UserPrefs.addIntegerForKeyDaily(kAppOpens, 1);

        // When the application context is an Application, the checks run on every return to the
        // foreground; otherwise they run once right away, and with no context they don't run from
        // here.
        if (Utils.getContext() != null) {
            Context context = Utils.getContext().getApplicationContext();
            if (context instanceof Application) {
                ((Application) context).registerActivityLifecycleCallbacks(
                        new UnityActivityLifecycleCallbacks()  {
                            @Override
                            public void onActivityStarted(Activity activity) {
                                // 进入应用后检查新的任务
                                if (++numStarted == 1) {
                                    onResume(activity);
                                }
                            }

                            @Override
                            public void onActivityStopped(Activity activity) {
                                // 记录前台Activity数量
                                --numStarted;
                            }
                        }
                );
            } else {
                onResume(context);
            }
        }
    }

    /**
     * Shared with the lifecycle callback registered in onAppOpen; starts at 0.
     */
    private static int numStarted = 0;
    /**
     * Runs the checks in a fixed order: checkDayX first logs any day change, then the event
     * switches are updated with the 1-based install day and the active days, and only then do the
     * trackers for the enabled bits evaluate their counts.
     */
    public static void onResume(Context context) {
        if (newbieFuncs > 0) {
            checkDayX();
            checkEventSwitch(getAppOpenDays() + 1, getAppTotalDays());
            if ((newbieFuncs & NewbieFunc.Ad_NewSta.getValue()) > 0L) {
                checkNewAdEvent(getHighAdCount(), getMiddleAdCount(),  getFsAdCount());
            }

            if ((newbieFuncs & NewbieFunc.Ad_Top.getValue()) > 0L) {
                checkTopEvent(getAppTotalDays());
            }

            if ((newbieFuncs & NewbieFunc.Ad_Multiples.getValue()) > 0L) {
                checkMultiplesEvent();
            }
        }
    }

    public static String getCountryCode() {
        return UserPrefs.getStringForKey(kCountryCode, "");
    }

    public static void setCountryCode(String countryCode) {
        // countryCode must be non-null; the value is written only when it changes, but the checks
        // below run on every call.
        if (!countryCode.equals(getCountryCode())) {
            UserPrefs.setStringForKey(kCountryCode, countryCode);
        }

        // 国家信息获取完成, 可尝试执行激活事件
        if ((newbieFuncs & NewbieFunc.Ad_Top.getValue()) > 0L) {
            // Runs only with the Ad_Top bit: it marks the country as known, reloads BuyTop's saved
            // state, then checks Top and Multiples events, so checkMultiplesEvent here depends on
            // Ad_Top rather than on Ad_Multiples.
            StaDefine.setCountryCodeSuccess(true);
            BuyTop.getInstance().deserialize();
            checkTopEvent(getAppTotalDays());
            checkMultiplesEvent();
        }
    }

    //endregion

    //region 广告收益
    public static double getAdRevenue() {
        return UserPrefs.getDoubleForKey(kAdRevenue, 0);
    }

    /**
     * Reads the revenue stored for install day dayNo (0-based); days at or past sAdRevenueDays
     * return 0.
     */
    public static double getAdRevenueOnDay(int dayNo) {
        String key = String.format(Locale.US, kAdRevenueFormat, dayNo);
        return UserPrefs.getDoubleForKey(key, 0);
    }

    /**
     * Sums days 0 to days-1; e.g. days 2 adds ad_revenue_0 and ad_revenue_1, and days 0 or less
     * returns 0.
     */
    public static double getAdRevenuesToDay(int days) {
        double revenue = 0;
        for (int i = 0; i < days; ++i) {
            revenue += getAdRevenueOnDay(i);
        }
        return revenue;
    }

    //endregion

    //region 事件记录
    public static void onAdImpressionEvent(ADSupport.AdInfo adInfo, String placementId) {
        // For full-screen ads, both the last_ and the playing_ Crashlytics keys point at this ad;
        // onAdDidDismiss clears only playing_ad_id.
        if (adInfo.isFullScreenAd()) {
            Map<String, String> customKeys = new HashMap<>();
            customKeys.put("last_ad_type", adInfo.getAdType());
            customKeys.put("last_ad_id", adInfo.getTransactionId());
            customKeys.put("last_ad_network", adInfo.getPlatform());
            customKeys.put("last_ad_network_placement", adInfo.getNetworkPlacementId());
            customKeys.put("playing_ad_type", adInfo.getAdType());
            customKeys.put("playing_ad_id", adInfo.getTransactionId());
            customKeys.put("playing_ad_network", adInfo.getPlatform());
            customKeys.put("playing_ad_network_placement", adInfo.getNetworkPlacementId());
            UnityFirebase.setCrashlyticsCustomKeys(customKeys);
        }

        // Counting and event sending finish before the listener is told.
        if (adInfo.isFullScreenAd()) {
            onAdImpression(adInfo); // 全屏广告展示
        }

        if (sListener != null) sListener.onAdImpression(adInfo, placementId);
    }

    public static void onAdRewarded(ADSupport.AdInfo adInfo, String placementId) {
        if (sListener != null) sListener.onAdRewarded(adInfo, placementId);
    }

    /**
     * Order matters: onAdRevenue adds to the lifetime total before checkMultiplesEvent reads it,
     * and the switches are updated before the Top and Multiples checks.
     */
    public static void onRevenuePaid(ADSupport.AdInfo adInfo) {
        onAdRevenue(adInfo);

        if (sListener != null) sListener.onRevenuePaid(adInfo);

        // 回调的时候, 更新event开关
        checkEventSwitch(getAppOpenDays() + 1, getAppTotalDays());

        if ((newbieFuncs & NewbieFunc.Ad_Top.getValue()) > 0L) {
            // 记录收益
            double dRevenue = adInfo.getPrice() * 0.001;
            // Logged against the active-day count, not the install day.
            addAdRevenues(getAppTotalDays(), dRevenue);
            // 更新天梯数据
            checkTopEvent(getAppTotalDays());
        }

        if ((newbieFuncs & NewbieFunc.Ad_Multiples.getValue()) > 0L) {
            // 更新倍数数据
            checkMultiplesEvent();
        }
    }

    public static void onAdDidClick(ADSupport.AdInfo adInfo, String placementId) {
        if (sListener != null) sListener.onAdDidClick(adInfo, placementId);
    }

    public static void onAdDidDismiss(ADSupport.AdInfo adInfo, String placementId) {

        if (adInfo.isFullScreenAd()) {
            UnityFirebase.setCrashlyticsCustomKey("playing_ad_id", "");
        }

        if (sListener != null) sListener.onAdDidDismiss(adInfo, placementId);
    }

    /**
     * 通知监听者 IAP 购买流程开始
     * @param be_game_sku_id    sku
     * @param be_sku_detail     商品详情
     */
    public static void onIapStartPurchase(final String be_game_sku_id, final IUnitySkuDetails be_sku_detail) {
        if (sListener != null) {
            sListener.onIapStartPurchase(be_game_sku_id, be_sku_detail);
        }
    }

    public static void onIapPurchaseEvent(final IUnityPurchase be_purchase, final IUnitySkuDetails be_sku_detail) {
        if (sListener != null) {
            sListener.onIapPurchased(be_purchase, be_sku_detail);
        }
    }

    public static void onIabPurchaseFailed(final String be_game_sku_id, final IUnitySkuDetails be_sku_detai, final String message) {
        if (sListener != null) sListener.onIabPurchaseFailed(be_game_sku_id, be_sku_detai, message);
    }

    private static void onAdRevenue(ADSupport.AdInfo adInfo) {
        // Does nothing unless setAdRevenueEnabled(true) was called, so otherwise kAdRevenue stays
        // at 0 and checkMultiplesEvent returns early.
        if (!isAdRevenueEnabled()) return;

        // 累计广告收益, 并按天记录
        double d = adInfo.getPrice() * 0.001;
        UserPrefs.setDoubleForKey(kAdRevenue, UserPrefs.getDoubleForKey(kAdRevenue, 0) + d);
        int nAppOpenDaily = getAppOpenDays();
        // Per-day keys are kept only for install days below sAdRevenueDays; e.g. with 2, revenue
        // on day 3 grows only the total.
        if (nAppOpenDaily < getAdRevenueDays()) {
            String key = String.format(Locale.US, kAdRevenueFormat, nAppOpenDaily);
            UserPrefs.setDoubleForKey(key, d + UserPrefs.getDoubleForKey(key, 0));
        }
    }

    // 广告展示事件
    private static void onAdImpression(ADSupport.AdInfo adInfo) {
        // Only interstitial and rewarded impressions count; other types fall through without
        // sending anything.
        if (adInfo.isInterstitialAd() || adInfo.isRewardedAd()) {
            // Lifetime events: "a" fires on each of the first six counted impressions (a1 to a6),
            // while ha, fa and oa fire on the first three of their kind.
            if (adInfo.isHighGradeAd()) sendEvent("ha", all_haArr);
            if (adInfo.isFacebookAd()) sendEvent("fa", all_faArr);
            if (adInfo.getIsSubs()) sendEvent("oa", all_oaArr);
            sendEvent("a", all_aArr);
            if (newbieFuncs > 0L) {
                if ((newbieFuncs & NewbieFunc.Ad_All.getValue()) > 0L) {
                    sendEvent("na", newbie_all_aArr);
                }
                if ((newbieFuncs & NewbieFunc.Ad_NewSta.getValue()) > 0L) {
                    // newAdEvent
                    addAdCount(adInfo.getAdType(), adInfo.getAdGrade());
                    checkEventSwitch(getAppOpenDays() + 1, getAppTotalDays());
                    checkNewAdEvent(getHighAdCount(), getMiddleAdCount(),  getFsAdCount());
                }
            }
        }

        // The install day is 1-based here; from day 3 onward, the day-scoped events below are
        // skipped.
        int nAppOpenDaily = getAppOpenDays() + 1;
        if (nAppOpenDaily > nMaxCountingDays) return;
        if (adInfo.isInterstitialAd() || adInfo.isRewardedAd()) {
            if (adInfo.isHighGradeAd()) {
                String key = String.format(Locale.US, kAdCountingFormat, nAppOpenDaily, "ha");
                sendEvent(key, haArr);
            }

            // fhaArr starts at 2, so the first high-grade Facebook impression of a day only stores
            // a count of 1 under day1fha without sending an event.
            if (adInfo.isFacebookAd() && adInfo.isHighGradeAd()) {
                String key = String.format(Locale.US, kAdCountingFormat, nAppOpenDaily, "fha");
                sendEvent(key, fhaArr);
            }

            if (adInfo.isFacebookAd()) {
                String key = String.format(Locale.US, kAdCountingFormat, nAppOpenDaily, "fa");
                sendEvent(key, faArr);
            }

            if (adInfo.getIsSubs()) {
                String key = String.format(Locale.US, kAdCountingFormat, nAppOpenDaily, "oa");
                sendEvent(key, oaArr);
            }

            // Holds whenever nAppOpenDaily <= nMaxCountingDays, since cont_aArr has two entries;
            // the check keeps the array index in range.
            if (nAppOpenDaily <= cont_aArr.length) {
                String key = String.format(Locale.US, kAdCountingFormat, nAppOpenDaily, "a");
                sendContinuousEvent(key, cont_aArr[nAppOpenDaily - 1]);
            }
        }
    }

    /**
     * 此类事件需要在指定的时间点，触发指定的事件标签，同一个事件触发标签不重复
     */
    public static void sendEvent(String key, int[] tick_marks) {
        // The count is persisted under the key, and once it passes the last tick mark it is no
        // longer written, so later calls return early; tick marks must be non-empty and ascending.
        // Example: key ha with {1,2,3} sends ha1, ha2 and ha3, and the fourth call returns without
        // storing.
        int nCount = UserPrefs.getIntegerForKey(key, 0);
        ++nCount;
        if (nCount > tick_marks[tick_marks.length-1]) return;
        UserPrefs.setIntegerForKey(key, nCount);

        for (int i = 0; i < tick_marks.length; ++i) {
            // Counts that fall between marks are stored silently; e.g. fhaArr skips count 1.
            if (tick_marks[i] == nCount) {
                sendEvent(String.format(Locale.US, "%s%d", key, nCount));
                break;
            }
        }
    }

    /**
     * 每次计数都触发对应的事件标签，直到达到上限。
     */
    public static void sendContinuousEvent(String key, int tick_mark) {
        // Unlike sendEvent, every count sends an event: day1a with cap 10 sends day1a1 to day1a10
        // and then stops.
        int nCount = UserPrefs.getIntegerForKey(key, 0);
        ++nCount;
        if (nCount > tick_mark) return;
        UserPrefs.setIntegerForKey(key, nCount);
        sendEvent(String.format(Locale.US, "%s%d", key, nCount));
    }

    private static void sendEvent(String token) {
        if (TextUtils.isEmpty(token)) return;
        // Firebase and Facebook always get the event. Adjust gets it only when the manifest holds
        // meta-data "com.melteno.adjust.event.<token>".
        UnityFirebase.logEvent(token, null);
        UnityFB.logEvent(token, null);
        String key = String.format(Locale.US, "com.melteno.adjust.event.%s", token);
        // Adjust is given the manifest value as its token, so the event name serves only as the
        // lookup key.
        String val = DGAdUtils.getMetaData(Utils.getContext(), key);
        if (!TextUtils.isEmpty(val)) {
            UnityAdjust.adjustTrackEvent(val);
            // The event listener hears only about tokens that resolved to an Adjust token.
            if (getEventListener() != null) {
                getEventListener().onEventDidSend(token);
            }
            if (DDJni.isTestOn("DEBUG")) {
                Log.d(TAG, String.format(Locale.US, "send %s with token %s", token, val));
            }
        } else {
            // A missing mapping shows up only in DEBUG test mode, as an error log and a toast.
            if (DDJni.isTestOn("DEBUG")) {
                Log.e(TAG, String.format(Locale.US, "send %s without token %s", token, key));
                DGAdUtils.toast("未配置:" + key);
            }
        }
    }

    /**
     * 累计总共的广告数量, 不区分Fs、Rv
     * @return  总广告数
     */
    public static int getAllAdCount() {
        return UserPrefs.getIntegerForKey(kAllFsCount, 0)
                + UserPrefs.getIntegerForKey(kAllRvCount, 0);
    }


    /**
     * Middle counts include high-grade ads, because addAdCount increments both counters for High,
     * so middle >= high.
     */
    public static int getHighAdCount() {
        return UserPrefs.getIntegerForKey(kHighFsCount, 0)
                + UserPrefs.getIntegerForKey(kHighRvCount, 0);
    }

    public static int getMiddleAdCount() {
        return UserPrefs.getIntegerForKey(kMiddleFsCount, 0)
                + UserPrefs.getIntegerForKey(kMiddleRvCount, 0);
    }

    /**
     * Counts interstitials only.
     */
    public static int getFsAdCount() {
        return UserPrefs.getIntegerForKey(kAllFsCount, 0);
    }

    //region 本地改版事件
    private static void addAdCount(String adType, DGAdCacheGroupGrade grade) {
        // In test mode the real grade is replaced by a random one: rewarded ads get High or Middle
        // 50/50, and interstitials get High for 0–33, Middle for 34–66 and Low for 67–99; other
        // types keep their grade.
        if(DDJni.isTestOn("")) {
            int randomNum = random.nextInt(100);
            if (Objects.equals(adType, DGAdConfig.AD_TYPE_REWARDEDVIDEO)) {
                // 激励
                if (randomNum < 50) {
                    grade = DGAdCacheGroupGrade.High;
                }else {
                    grade = DGAdCacheGroupGrade.Middle;
                }
            }else if (Objects.equals(adType, DGAdConfig.AD_TYPE_INTERSTITIAL)) {
                // 插屏
                if (randomNum <= 33) {
                    grade = DGAdCacheGroupGrade.High;
                }else if (randomNum <=66) {
                    grade = DGAdCacheGroupGrade.Middle;
                }else if (randomNum <= 99) {
                    grade = DGAdCacheGroupGrade.Low;
                }
            }

            if (grade == DGAdCacheGroupGrade.High) {
                Log.w("NewAdEvent", "广告类型："+ adType + " High");
            }

            if (grade == DGAdCacheGroupGrade.Middle) {
                Log.w("NewAdEvent", "广告类型："+ adType + " Middle");
            }

            if (grade == DGAdCacheGroupGrade.Low) {
                Log.w("NewAdEvent", "广告类型："+ adType + " Low");
            }
        }

        // Each counted ad bumps its type's all counter; High also bumps both high and middle,
        // Middle bumps only middle, and Low or other grades bump only the all counter. Types other
        // than interstitial and rewarded are not counted at all.
        if (Objects.equals(adType, DGAdConfig.adTypeToString(DGAdType.Interstitial))) {
            //插屏
            int numInterAll = UserPrefs.getIntegerForKey(kAllFsCount, 0);
            UserPrefs.setIntegerForKey(kAllFsCount, numInterAll+1);
            if (grade == DGAdCacheGroupGrade.High) {
                // 高级缓存
                int numInterHigh = UserPrefs.getIntegerForKey(kHighFsCount, 0);
                UserPrefs.setIntegerForKey(kHighFsCount, numInterHigh+1);
                int numInterMiddle = UserPrefs.getIntegerForKey(kMiddleFsCount, 0);
                UserPrefs.setIntegerForKey(kMiddleFsCount, numInterMiddle+1);
            }else if (grade == DGAdCacheGroupGrade.Middle) {
                // 中级缓存
                int numInterMiddle = UserPrefs.getIntegerForKey(kMiddleFsCount, 0);
                UserPrefs.setIntegerForKey(kMiddleFsCount, numInterMiddle+1);
            }
        }else if (Objects.equals(adType, DGAdConfig.adTypeToString(DGAdType.RewardedVideo))) {
            //激励视频
            int numRvAll = UserPrefs.getIntegerForKey(kAllRvCount, 0);
            UserPrefs.setIntegerForKey(kAllRvCount, numRvAll+1);
            if (grade == DGAdCacheGroupGrade.High) {
                // 高级缓存
                int numRvHigh = UserPrefs.getIntegerForKey(kHighRvCount, 0);
                UserPrefs.setIntegerForKey(kHighRvCount, numRvHigh+1);
                int numRvMiddle = UserPrefs.getIntegerForKey(kMiddleRvCount, 0);
                UserPrefs.setIntegerForKey(kMiddleRvCount, numRvMiddle+1);
            } else if (grade == DGAdCacheGroupGrade.Middle) {
                // 中级缓存
                int numRvMiddle = UserPrefs.getIntegerForKey(kMiddleRvCount, 0);
                UserPrefs.setIntegerForKey(kMiddleRvCount, numRvMiddle+1);
            }
        }
    }

    /**
     * If activeDuration is within the last entry of BuyTop.staTop, this single revenue is logged
     * as dayN_revenue and added to kTopRevenues; checkDayX runs first, so it sees the total from
     * before this revenue.
     */
    public static void addAdRevenues(int activeDuration, double revenue) {
        // Top事件
        if (activeDuration <= BuyTop.staTop[BuyTop.staTop.length-1]) {
            UnityFirebase.logRevenueEvent(String.format(Locale.US, "day%d_revenue", activeDuration), revenue, "USD");
            checkDayX();
            double oldValue = UserPrefs.getDoubleForKey(kTopRevenues, 0);
            UserPrefs.setDoubleForKey(kTopRevenues, oldValue + revenue);
        }
        // 首周Top
        if(StaDefine.isEventAOn()) {
            // week1_revenue is logged whenever StaDefine's event A switch is on, independent of
            // the day bound above.
            UnityFirebase.logRevenueEvent("week1_revenue", revenue, "USD");
            if (DDJni.isTestOn("")) {
                Log.w("TopRevenueEvent", "ad revenue: " + revenue);
            }
        }
    }

    /**
     * Callers pass the install day as getAppOpenDays()+1, which is 1-based.
     */
    public static void checkEventSwitch(int installDays, int activeDays) {
        if (DDJni.isTestOn("")) {
            String tag = "NewAdEvent";
            Log.w(tag, "安装天数: " + installDays + " 累计天数：" + activeDays);
        }
        StaDefine.updateEventSwitch(installDays, activeDays);
    }

    /**
     * Fires once per change of the active-day count, and only after some top revenue exists. The
     * accumulated kTopRevenues total, not the day's own amount, is logged as dayN_revenue when
     * Ad_Top is on and N is within the staTop range. kTopDays is updated regardless of the bit, so
     * a day is never reported twice.
     */
    public static void checkDayX() {
        int lastTopDuration = UserPrefs.getIntegerForKey(kTopDays, 0);
        double totalRevenues = UserPrefs.getDoubleForKey(kTopRevenues, 0);

        // getAppTotalDays is called twice; the first call already stores the open time, so the
        // second returns the same value.
        if (lastTopDuration != getAppTotalDays() && totalRevenues > 0) {
            int activeDuration = getAppTotalDays();
            // 只在天梯统计的天数以内才需要记录
            if (((newbieFuncs & NewbieFunc.Ad_Top.getValue()) > 0L)
                    && activeDuration <= BuyTop.staTop[BuyTop.staTop.length-1]) {
                if (DDJni.isTestOn("")) {
                    String tag = "TopRevenueEvent";
                    Log.w(tag, String.format(Locale.US, "day%d revenues: %f", activeDuration, totalRevenues));
                }
                UnityFirebase.logRevenueEvent(String.format(Locale.US, "day%d_revenue", activeDuration), totalRevenues, "USD");
            }

            // 记录当前天数
            UserPrefs.setIntegerForKey(kTopDays, activeDuration);
        }
    }

    /**
     * 根据高级、中级和插屏广告数量检查新广告事件
     */
    public static void checkNewAdEvent(int highADCount, int middleADCount, int fsCount) {
        if (DDJni.isTestOn("")) {
            String tag = "NewAdEvent";

            Log.w(tag, "高级广告：" + highADCount
                    + " 中级广告：" + middleADCount + " 插屏广告/混合广告：" + fsCount);
        }

        // Every caller in this class checks the Ad_NewSta bit first, which is the bit onAppOpen
        // uses to initialise BuyAdCount.
        BuyAdCount.getInstance().checkEvent(highADCount, middleADCount, fsCount);
        BuyAdCount.getInstance().updateNewAdEventData();
    }

    public static void checkTopEvent(int activeDuration) {
        double totalRevenues = UserPrefs.getDoubleForKey(kTopRevenues, 0);
        // No Top work happens until some revenue has been recorded; a zero total skips it.
        if (totalRevenues != 0) {
            BuyTop.getInstance().checkEvent(activeDuration, totalRevenues);
            BuyTop.getInstance().updateTopList();
        }
    }

    /**
     * 根据累计广告收益检查倍数任务
     */
    public static void checkMultiplesEvent() {
        // Reads the lifetime kAdRevenue, not kTopRevenues, so the total stays 0 and the check is
        // skipped unless ad revenue tracking is enabled.
        double totalRevenues = UserPrefs.getDoubleForKey(kAdRevenue, 0);
        if (totalRevenues <= 0) return;

        if (DDJni.isTestOn("")) {
            Log.d("BuyMultiples", "totalRevenues: " + totalRevenues);
        }

        BuyMultiples.getInstance().checkEvent(totalRevenues);
        BuyMultiples.getInstance().updateMultiplesList();
    }
    //endregion

    enum NewbieFunc {
        /**
         * Each constant is one bit of the stored mask; None is 0, and getAllType returns 0x1F, the
         * union of the five feature bits, whichever constant it is called on.
         */
        None(0),  // 关闭
        Ad_All(0x1), // 广告事件
        Ad_NewSta(0x2), // 新事件
        Ad_Ltv(0x4), // ltv
        Ad_Top(0x8), // 天梯
        Ad_Multiples(0x10); // 倍数
        private final long mValue;
        NewbieFunc(long value) { mValue = value;}
        public long getValue() { return mValue; }
        public long getAllType() { return Ad_All.getValue()|Ad_NewSta.getValue()|Ad_Ltv.getValue()|Ad_Top.getValue()|Ad_Multiples.getValue();}
    }


    //region EventListener管理
    private static EventListener sEventListener;
    /**
     * sendEvent calls onEventDidSend only for events that found an Adjust token.
     */
    public interface EventListener {
        void onEventDidSend(String token);
        void onEventSendDidFail(String token, String message);
    }

    public static void setEventListener(EventListener eventListener) {
        sEventListener = eventListener;
    }

    public static EventListener getEventListener() {
        return sEventListener;
    }
    //endregion

    public static boolean isFirstOpen() {
        // True only when onAppOpen found no stored activation time in this process; false before
        // onAppOpen runs.
        return firstOpen;
    }
}
