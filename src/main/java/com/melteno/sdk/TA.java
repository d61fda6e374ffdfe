/*
 * Wraps the ThinkingData analytics SDK behind static methods. It decides whether tracking is on
 * from a stored user choice, a one-time random sample and a country or remote check, and caches
 * that decision. It creates one shared SDK instance from a configured app id and server URL, then
 * forwards events, super properties and user properties to it. The string-based methods parse JSON
 * and hand off to the underscore-prefixed methods, which run the SDK call through Utils.run and do
 * nothing while sInstance is null. Activity callbacks and every tracked event add foreground time
 * to two counters kept in UserPrefs, which are sent as super properties in seconds.
 */
package com.melteno.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.TDOverWritableEvent;
import cn.thinkingdata.android.TDPresetProperties;
import cn.thinkingdata.android.TDUpdatableEvent;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.AdjustAttribution;
import com.dralerix.melteno.template.DDJni;
import com.dralerix.melteno.template.Utils;
import com.lanvavo.diguogameshow.AppConfig;
import com.lanvavo.diguogameshow.MeltenoGameShow;
import com.lanvavo.diguogameshow.MeltenoSta;
import com.ixnotia.admediation.common.DGAdUtils;
import com.tinypiece.android.common.support.ADSupport;
import com.zenbevio.melteno.UnityActivityLifecycleCallbacks;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnitySta;
import com.melteno.common.UserPrefs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so sInstance, sIsOn and the session-time baselines are shared by every
 * caller and by the lifecycle callbacks.
 */
public class TA {
    /**
     * Set on the first enableAutoTrack call that gets through its checks, so the auto-track
     * listener is registered at most once; nothing clears it.
     */
    private static boolean sIsAutoTracked = false;
    /**
     * Null until the private init has created the shared SDK instance; every forwarding method
     * checks it and otherwise does nothing.
     */
    private static ThinkingAnalyticsSDK sInstance;
    /**
     * Cached result of isOn, where null means not yet decided; userEnable overwrites it directly.
     */
    private static Boolean sIsOn;

    /**
     * A stored user choice wins. Otherwise, on first run only, a random sample against AppConfig's
     * rate can switch tracking off for good. After that, MeltenoSta decides when MeltenoGameShow
     * is initialized, and AppConfig decides by country code when it is not. Synchronized so
     * concurrent first calls do not interleave on sIsOn or the sampling keys.
     */
    public static synchronized boolean isOn() {
        if (sIsOn == null) {
            if (UserPrefs.contains(kTA_USER_ENABLED)) {
                sIsOn = isUserEnabled();
            }else {
                // kTA_RAND is written before the roll, so the roll happens at most once per stored
                // preferences; on later runs a sampled-in install goes straight to the checks
                // below.
                if (!UserPrefs.contains(kTA_RAND)) {
                    UserPrefs.setBoolForKey(kTA_RAND, true);
                    float r = AppConfig.getTARate(Utils.getContext());
                    if (r != 100.0f) {
                        // nextInt(100) gives 0 to 99, so a rate of 30 turns tracking on for 30 of
                        // the 100 values, about 30% of installs; a rate of 0 is always off.
                        boolean on = new Random().nextInt(100) < r;
                        if (!on) {
                            sIsOn = false;
                            // Persisting the negative result sends later launches through the
                            // first branch, keeping this install off without rolling again; a
                            // sampled-in result is not persisted, so the checks below still apply.
                            UserPrefs.setBoolForKey(kTA_USER_ENABLED, false);
                            return sIsOn;
                        }
                    }
                }
                if (MeltenoGameShow.isInited()) {
                    sIsOn = MeltenoSta.isTAOn();
                }else {
                    String code = UnitySta.getCountryCode();
                    // With no country code yet, tracking counts as on but nothing is cached, so a
                    // later call decides again once the code is known.
                    if (TextUtils.isEmpty(code)) return true;
                    sIsOn = AppConfig.isTAOn(Utils.getContext(), code);
                }
            }
        }
        return sIsOn;
    }

    /**
     * Keys passed to DGAdUtils.getMetaData for the SDK app id, server URL and optional bundle id;
     * a missing app id or URL leaves the SDK uninitialized.
     */
    public static final String THINKING_DATA_SERVER_URL = "com.melteno.thinkingdata.url";
    public static final String THINKING_DATA_APP_ID = "com.melteno.thinkingdata.appid";
    public static final String THINKING_BUNDLE_ID = "com.melteno.thinkingdata.bundleid";

    ///////////////////////////////////////////////////////////////////////////
    // init
    ///////////////////////////////////////////////////////////////////////////
    public static boolean isInitialized(){
        return sInstance != null;
    }

    /**
     * Lifecycle callbacks are registered before the isOn check, and only when an Application
     * context is passed. Because of that order, session time keeps adding up in UserPrefs even
     * while tracking is off. Returns at once when sInstance already exists.
     */
    public static void init(Context context) {
        if (isInitialized()) return;
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {
                @Override
                public void onActivityPaused(Activity activity) {
                    // Counts time up to the pause before recording the pause, so the resume
                    // handler can shift the baseline past the paused span.
                    updateSessionTime();
                    sPausedNanos = System.nanoTime();
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // A non-zero value here is what lets updateSessionTime count; until the first
                    // resume it stays 0 and nothing accumulates. After a pause the baseline moves
                    // on by the time paused, so what was left uncounted at the pause still counts.
                    sLastTimeNanos = sLastTimeNanos == 0 || sPausedNanos == 0 ? System.nanoTime()
                            : sLastTimeNanos + System.nanoTime() - sPausedNanos;
                }
            });
        }

        if(!isOn()) return;
        String appId = DGAdUtils.getMetaData(context, THINKING_DATA_APP_ID);
        String url = DGAdUtils.getMetaData(context, THINKING_DATA_SERVER_URL);

        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(url)){
            // Missing configuration throws only when DDJni.isTestOn("debug") is true; otherwise
            // initialization is skipped and sInstance stays null.
            if (DDJni.isTestOn("debug")) throw new RuntimeException("TA is not configured!");
            return;
        }

        init(context, appId, url);
    }

    /**
     * Builds the config and creates the shared instance, then seeds super properties so the first
     * events already carry version, daily open count, session times and country.
     */
    private static void init(final Context context, String appId, String url){
        TDConfig config = TDConfig.getInstance(context, appId, url);
        // Same switch as in the public init: puts the SDK in debug mode and turns on its track
        // log.
        if(DDJni.isTestOn("debug")){
            config.setMode(TDConfig.ModeEnum.DEBUG);
            ThinkingAnalyticsSDK.enableTrackLog(true);
        }
        sInstance = ThinkingAnalyticsSDK.sharedInstance(config);
        final String countryCode = UnitySta.getCountryCode();
        // Removes ad ids that trackAdImpression or trackAdRevenue set as super properties, so an
        // earlier ad is not attached to events sent before the next ad is shown.
        sInstance.unsetSuperProperty("last_ad_id");
        sInstance.unsetSuperProperty("playing_ad_id");
        JSONObject prop = new JSONObject();
        try {
            // A failure reading versionCode is ignored, and the property is then just absent.
            prop.put("version_code", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception ignored) {
        }
        try {
            prop.put("daily_open_times", UnitySta.getAppOpenTimesDaily());
            // The counters are stored in milliseconds and sent in whole seconds, e.g. 65432 ms
            // becomes 65.
            prop.put(kSessionTime, getSessionTime()/1000);
            prop.put(kLastEventSessionTime, getLastEventSessionTime()/1000);
            if (!TextUtils.isEmpty(countryCode)) {
                prop.put("country_code", countryCode);
            }
        } catch (JSONException e) {
        }

        String bundleID = DGAdUtils.getMetaData(context, THINKING_BUNDLE_ID);
        if(!TextUtils.isEmpty(bundleID)) {
            try {
                prop.put("#bundle_id", bundleID);
            } catch (JSONException ignored) {
            }
        }

        sInstance.setSuperProperties(prop);

        // Calibrates SDK event time against an NTP server instead of relying on the device clock
        // alone.
        ThinkingAnalyticsSDK.calibrateTimeWithNtp("time.apple.com");

        // Auto tracking waits for a country code; without one, a later enableAutoTrack call is
        // needed to turn it on.
        if(!TextUtils.isEmpty(countryCode)){
            enableAutoTrack();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // auto track
    ///////////////////////////////////////////////////////////////////////////
    public static void enableAutoTrack(){
        if(sIsAutoTracked) return;
        // Needs both an instance and isOn(). If either check fails, sIsAutoTracked stays false and
        // a later call can retry.
        if(isInitialized() && isOn()) {
            sIsAutoTracked = true;

            List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
            // Only install, end and crash events are auto-tracked.
            sInstance.enableAutoTrack(eventTypeList, new ThinkingAnalyticsSDK.AutoTrackEventListener() {
                @Override
                public JSONObject eventCallback(ThinkingAnalyticsSDK.AutoTrackEventType autoTrackEventType, JSONObject properties) {
                    try
                    {
                        // Each auto-tracked event gets fresh session counters and then resets the
                        // since-last-event counter, the same bookkeeping the manual track methods
                        // do.
                        updateSessionTime();
                        properties.put(kSessionTime, getSessionTime()/1000);
                        properties.put(kLastEventSessionTime, getLastEventSessionTime()/1000);
                        setLastEventSessionTime(0);
                        return properties;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached only after an exception; null is handed back to the SDK in place of
                    // the properties.
                    return null;
                }
            });
        }
    }

    public static void disableAutoTrack() {
        // Auto tracking stays on once enabled.
    }

    ///////////////////////////////////////////////////////////////////////////
    // user control
    ///////////////////////////////////////////////////////////////////////////
    private static final String kTA_USER_ENABLED = "TA_USER_ENABLED";
    /**
     * Marks that the one-time sampling roll in isOn has happened.
     */
    private static final String kTA_RAND = "TA_RAND";

    public static boolean isUserEnabled(){
        // Defaults to true when no choice is stored; isOn only reads it after checking that the
        // key exists.
        return UserPrefs.getBoolForKey(kTA_USER_ENABLED, true);
    }
    /**
     * Setting sIsOn overrides the cached decision for this process, and the stored value decides
     * future launches through isOn's first branch. Enabling runs the full init, which returns
     * early if an instance already exists. Disabling leaves an existing instance in place: the
     * string-based methods then stop at isOn, but the underscore methods still forward.
     */
    public static void userEnable(final boolean enabled){
        Utils.run(new Runnable() {
            @Override
            public void run() {
                sIsOn = enabled;
                UserPrefs.setBoolForKey(kTA_USER_ENABLED, enabled);
                if(sIsOn) {
                    init(Utils.getContext());
                    enableAutoTrack();
                }else{
                    disableAutoTrack();
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // logout
    ///////////////////////////////////////////////////////////////////////////
    public static void logout(){
        Utils.run(new Runnable() {
            @Override
            public void run() {
                // login attaches the account id to Adjust sessions; logout removes it whether or
                // not the SDK was initialized.
                UnityAdjust.removeSessionCallbackParameter("ta_account_id");
                if (sInstance != null) {
                    sInstance.logout();
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // login
    ///////////////////////////////////////////////////////////////////////////
    public static void userDelete(){
        Utils.run(new Runnable() {
            @Override
            public void run() {
                // The delete is dropped when init has not succeeded.
                if (sInstance != null)
                    sInstance.user_delete();
            }
        });
    }

    public static void login(final String accountId){
        Utils.run(new Runnable() {
            @Override
            public void run() {
                // The Adjust parameter is added even for an empty id, while the SDK login is
                // skipped for a null or empty id.
                UnityAdjust.addSessionCallbackParameter("ta_account_id", accountId);
                if (sInstance != null && !TextUtils.isEmpty(accountId))
                    sInstance.login(accountId);
            }
        });

    }

    ///////////////////////////////////////////////////////////////////////////
    // events
    ///////////////////////////////////////////////////////////////////////////
    public static void _track(final String eventName, final JSONObject properties){
        // Does not check isOn; the string-based track and the ad methods do. Session time is
        // brought up to date first so the event carries current counters. The since-last-event
        // counter is then reset to 0 so it measures the time until the next event.
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    updateSessionTime();
                    if (properties != null)
                        sInstance.track(eventName, properties);
                    else
                        sInstance.track(eventName);
                    setLastEventSessionTime(0);
                }
            }
        });
    }

    public static void _trackFirstEvent(final String eventName, final JSONObject properties){
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    updateSessionTime();
                    // Null properties are passed into the first-event wrapper unchanged.
                    sInstance.track(new TDFirstEvent(eventName, properties));
                    setLastEventSessionTime(0);
                }
            }
        });
    }

    public static void _trackUpdatableEvent(final String eventName, final JSONObject properties, final String eventId){
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    updateSessionTime();
                    // Same bookkeeping as _track; eventId is handed to the SDK along with the
                    // event.
                    sInstance.track(new TDUpdatableEvent(eventName, properties, eventId));
                    setLastEventSessionTime(0);
                }
            }
        });
    }

    public static void _trackOverWritableEvent(final String eventName, final JSONObject properties, final String eventId){
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    updateSessionTime();
                    sInstance.track(new TDOverWritableEvent(eventName, properties, eventId));
                    setLastEventSessionTime(0);
                }
            }
        });
    }
    ///////////////////////////////////////////////////////////////////////////
    // Super properties
    ///////////////////////////////////////////////////////////////////////////
    public static JSONObject getSuperProperties() {
        if (sInstance != null) {
            // Returns null before init rather than an empty object.
            return sInstance.getSuperProperties();
        }
        return null;
    }

    public static void _setSuperProperties(final JSONObject properties){
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null && properties != null)
                    sInstance.setSuperProperties(properties);
            }
        });
    }

    public static void clearSuperProperties() {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    // Also removes the session counters and country set at init. The counters come
                    // back on the next updateSessionTime that adds at least a second.
                    sInstance.clearSuperProperties();
                }
            }
        });
    }

    public static void unsetSuperProperty(final String key) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null && !TextUtils.isEmpty(key)) {
                    sInstance.unsetSuperProperty(key);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // user
    ///////////////////////////////////////////////////////////////////////////
    public static void _userSet(final JSONObject properties){
        // Each user_* forwarder follows this pattern: run through Utils.run, and dropped when the
        // instance or the properties are null.
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null && properties != null)
                    sInstance.user_set(properties);
            }
        });
    }

    public static void _userSetOnce(final JSONObject properties){
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null && properties != null)
                    sInstance.user_setOnce(properties);
            }
        });
    }

    public static void _userAdd(final JSONObject properties){
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null && properties != null)
                    sInstance.user_add(properties);
            }
        });
    }

    public static void _userUnset(final String[] properties){
        Utils.run(new Runnable() {
            @Override
            public void run() {
                // Takes property names, not name-value pairs.
                if (sInstance != null && properties != null)
                    sInstance.user_unset(properties);
            }
        });
    }

    public static void _userAppend(final JSONObject properties){
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null && properties != null)
                    sInstance.user_append(properties);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // JSON string API
    ///////////////////////////////////////////////////////////////////////////
    public static void track(final String eventName, final String jsonParameters){
        if(!isOn()) return;
        JSONObject properties = null;
        // Null or a string of length 2 or less, such as "{}", tracks the event with no properties.
        // Malformed JSON returns without tracking the event at all. The three track variants below
        // follow the same rule.
        if(jsonParameters != null && jsonParameters.length() > 2) {
            try {
                properties = new JSONObject(jsonParameters);
            } catch (JSONException e) {return;}
            _track(eventName, properties);
        }else{
            _track(eventName, null);
        }
    }

    public static void trackFirstEvent(final String eventName, final String jsonParameters){
        if(!isOn()) return;
        JSONObject properties = null;
        if(jsonParameters != null && jsonParameters.length() > 2) {
            try {
                properties = new JSONObject(jsonParameters);
            } catch (JSONException e) {return;}
            _trackFirstEvent(eventName, properties);
        }else{
            _trackFirstEvent(eventName, null);
        }
    }

    public static void trackUpdatableEvent(final String eventName, String jsonParameters, final String eventId){
        if(!isOn()) return;
        JSONObject properties = null;
        if(jsonParameters != null && jsonParameters.length() > 2) {
            try {
                properties = new JSONObject(jsonParameters);
            } catch (JSONException e) {return;}
            _trackUpdatableEvent(eventName, properties, eventId);
        }else{
            _trackUpdatableEvent(eventName, null, eventId);
        }
    }

    public static void trackOverWritableEvent(final String eventName, final String jsonParameters, final String eventId){
        if(!isOn()) return;
        JSONObject properties = null;
        if(jsonParameters != null && jsonParameters.length() > 2) {
            try {
                properties = new JSONObject(jsonParameters);
            } catch (JSONException e) {return;}
            _trackOverWritableEvent(eventName, properties, eventId);
        }else{
            _trackOverWritableEvent(eventName, null, eventId);
        }
    }

    /**
     * Unlike the other string methods this does not check isOn, so it forwards whenever an
     * instance exists; short or malformed input sets nothing.
     */
    public static void setSuperProperties(String jsonParameters){
        JSONObject properties = null;
        if(jsonParameters != null && jsonParameters.length() > 2) {
            try {
                properties = new JSONObject(jsonParameters);
            } catch (JSONException e) {return;}
            _setSuperProperties(properties);
        }
    }

    public static TDPresetProperties getPresetProperties(){
        if (sInstance != null) {
            return sInstance.getPresetProperties();
        }
        return null;
    }

    public static String getDeviceId() {
        // Returns an empty string, never null, before init or when the SDK has no id;
        // getDistinctId works the same way.
        String ret = "";
        if (sInstance != null) {
            String deviceId = sInstance.getDeviceId();
            if (deviceId != null) {
                ret = deviceId;
            }
        }
        return ret;
    }

    public static String getDistinctId() {
        String ret = "";
        if (sInstance != null) {
            String distinctId = sInstance.getDistinctId();
            if (distinctId != null) {
                ret = distinctId;
            }
        }
        return ret;
    }

    public static void userSet(String jsonParameters){
        if(!isOn()) return;
        JSONObject properties = null;
        // Unlike track, a short string such as "{}" sends nothing rather than an empty update;
        // userSetOnce, userAdd and userAppend behave the same.
        if(jsonParameters != null && jsonParameters.length() > 2) {
            try {
                properties = new JSONObject(jsonParameters);
            } catch (JSONException e) {return;}
            _userSet(properties);
        }
    }

    public static void userSetOnce(String jsonParameters){
        if(!isOn()) return;
        JSONObject properties = null;
        if(jsonParameters != null && jsonParameters.length() > 2) {
            try {
                properties = new JSONObject(jsonParameters);
            } catch (JSONException e) {return;}
            _userSetOnce(properties);
        }
    }

    public static void userAdd(String jsonParameters){
        if(!isOn()) return;
        JSONObject properties = null;
        if(jsonParameters != null && jsonParameters.length() > 2) {
            try {
                properties = new JSONObject(jsonParameters);
            } catch (JSONException e) {return;}
            _userAdd(properties);
        }
    }

    public static void userAppend(String jsonParameters){
        if(!isOn()) return;
        JSONObject properties = null;
        if(jsonParameters != null && jsonParameters.length() > 2) {
            try {
                properties = new JSONObject(jsonParameters);
            } catch (JSONException e) {return;}
            _userAppend(properties);
        }
    }

    public static void userUnset(String jsonParameters){
        if(!isOn()) return;
        JSONArray array = null;
        // Expects a JSON array of property names, e.g. ["level","coins"] unsets two properties. If
        // getString fails for any element nothing is unset, and an empty array sends nothing.
        if(jsonParameters != null && jsonParameters.length() > 2) {
            try {
                array = new JSONArray(jsonParameters);
            } catch (JSONException e) {return;}

            List<String> properties = new ArrayList<>();
            for (int i = 0; i < array.length(); i++){
                try {
                    properties.add(array.getString(i));
                } catch (JSONException e) {return;}
            }

            if(!properties.isEmpty())
                _userUnset(properties.toArray(new String[properties.size()]));
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    // Adjust attribution to TA
    ///////////////////////////////////////////////////////////////////////////
    public static void trackAttribution(AdjustAttribution attr) {
        if(isInitialized() && isOn()) {
            // kAttrNetwork holds the last network sent, so a user_set goes out only when the
            // network changes or none is stored. For example, stored "A" with network "A" is
            // skipped, while network "B" is sent and stored. An empty new network is sent but not
            // stored, so it is sent again next time.
            String network = UserPrefs.getStringForKey(kAttrNetwork, "");
            if(TextUtils.isEmpty(network) || !network.equals(attr.network)) {
                if(!TextUtils.isEmpty(attr.network))
                    UserPrefs.setStringForKey(kAttrNetwork, attr.network);
                // Only non-empty attribution fields are added, so the object may be empty and is
                // still sent.
                JSONObject properties = new JSONObject();
                try {
                    if(!TextUtils.isEmpty(attr.adid))
                        properties.put("adjust_id", attr.adid);
                    if(!TextUtils.isEmpty(attr.network))
                        properties.put("ad_network", attr.network);
                    if(!TextUtils.isEmpty(attr.adgroup))
                        properties.put("ad_group", attr.adgroup);
                    if(!TextUtils.isEmpty(attr.creative))
                        properties.put("creative", attr.creative);
                } catch (JSONException e) {
                }
                _userSet(properties);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // ADs tracking
    ///////////////////////////////////////////////////////////////////////////
    public static JSONObject toAdJson(final ADSupport.AdInfo adInfo, final String tokenId){
        // JSON errors are swallowed, so a partly filled object may be returned; ad_position is
        // added only for a non-empty tokenId, mapped through UnitySta.getTokenId.
        JSONObject ad = new JSONObject();
        try {
            ad.put("ad_id", adInfo.getTransactionId());
            ad.put("ad_type", adInfo.getAdType());
            ad.put("ad_platform", adInfo.getPlatform());
            ad.put("ad_unit_id", adInfo.getNetworkPlacementId());

            if(!TextUtils.isEmpty(tokenId))
                ad.put("ad_position", UnitySta.getTokenId(tokenId));
        } catch (JSONException ignored) {
        }
        return ad;
    }

    public static void trackAdImpression(final ADSupport.AdInfo adInfo, final String tokenId) {
        // Sets the ad ids on the instance directly, before _track hands the ad_show event to
        // Utils.run. They then go with every later event until another ad replaces them or the
        // next init unsets them.
        if(isInitialized() && isOn()) {
            JSONObject superProperties = new JSONObject();
            try {
                superProperties.put("last_ad_id", adInfo.getTransactionId());
                superProperties.put("playing_ad_id", adInfo.getTransactionId());
            } catch (JSONException e) {
            }
            sInstance.setSuperProperties(superProperties);

            _track("ad_show", toAdJson(adInfo, tokenId));
        }
    }

    public static void trackAdRevenue(final ADSupport.AdInfo adInfo) {
        if(isInitialized() && isOn()) {
            JSONObject superProperties = new JSONObject();
            try {
                superProperties.put("last_ad_id", adInfo.getTransactionId());
                superProperties.put("playing_ad_id", adInfo.getTransactionId());
            } catch (JSONException e) {
            }
            sInstance.setSuperProperties(superProperties);

            JSONObject ad = toAdJson(adInfo, "");
            try {
                // Multiplies the price by 0.001, e.g. a price of 2.5 gives ad_revenue 0.0025. The
                // event name is ad_show, as for impressions; the ad_revenue key, and the missing
                // ad_position (tokenId is empty), tell the two apart.
                ad.put("ad_revenue", adInfo.getPrice() * 0.001);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            _track("ad_show", ad);
        }
    }


    public static void trackAdDidClick(final ADSupport.AdInfo adInfo, final String tokenId) {
        // Checks only isOn; with no instance the _track runnable does nothing.
        if(!isOn()) return;

        _track("ad_click", toAdJson(adInfo, tokenId));
    }
    ///////////////////////////////////////////////////////////////////////////
    // session time
    ///////////////////////////////////////////////////////////////////////////
    private static final String kSessionTime = "current_session_time";
    /**
     * Both counters live in UserPrefs in milliseconds and persist across launches. Nothing here
     * resets current_session_time, while last_event_session_time is zeroed after each tracked
     * event.
     */
    private static final String kLastEventSessionTime = "last_event_session_time";
    /**
     * nanoTime baseline for the foreground clock; 0 means no resume has happened yet, so
     * updateSessionTime does nothing.
     */
    private static long sLastTimeNanos = 0;
    /**
     * nanoTime at the last pause; 0 until the first pause.
     */
    private static long sPausedNanos = 0;
    public static long getSessionTime(){
        return UserPrefs.getLongForKey(kSessionTime, 0);
    }

    public static long getLastEventSessionTime(){
        return UserPrefs.getLongForKey(kLastEventSessionTime, 0);
    }

    /**
     * Stores milliseconds and, once initialized, mirrors the value as a super property in
     * truncated seconds, e.g. 1999 ms becomes 1.
     */
    public static void setSessionTime(long timeMillis){
        UserPrefs.setLongForKey(kSessionTime, timeMillis);
        if(sInstance != null) {
            JSONObject superProperties = new JSONObject();
            try {
                superProperties.put(kSessionTime, timeMillis/1000);
                sInstance.setSuperProperties(superProperties);
            } catch (JSONException e) {
            }
        }
    }

    public static void setLastEventSessionTime(long timeMillis){
        UserPrefs.setLongForKey(kLastEventSessionTime, timeMillis);
        if(sInstance != null) {
            JSONObject superProperties = new JSONObject();
            try {
                superProperties.put(kLastEventSessionTime, timeMillis/1000);
                sInstance.setSuperProperties(superProperties);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Adds the foreground time since sLastTimeNanos to both counters. Spans under one second
     * return without moving the baseline, so they keep adding up. For example, a call 0.4 s after
     * the baseline adds nothing, and a call at 1.3 s adds 1300 ms and moves the baseline to now.
     */
    public static void updateSessionTime(){
        if(sLastTimeNanos == 0) return;
        long now = System.nanoTime();
        long ts = TimeUnit.MILLISECONDS.convert((now - sLastTimeNanos), TimeUnit.NANOSECONDS);
        if(ts < 1000) return;
        setSessionTime(getSessionTime() + ts);
        setLastEventSessionTime(getLastEventSessionTime() + ts);
        sLastTimeNanos = now;
    }

    ///////////////////////////////////////////////////////////////////////////
    // util
    ///////////////////////////////////////////////////////////////////////////
    public static BigDecimal toBigDecimal(double value){
        // BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1. Scale 4 with DOWN
        // truncates toward zero, e.g. 1.23456 gives 1.2345 and -1.23456 gives -1.2345.
        return BigDecimal.valueOf(value).setScale(4, RoundingMode.DOWN);
    }

    /**
     * Converts numeric values under keys ending in "time" or "date" from seconds to Date, in
     * place, and returns the same object; dates, strings and other types are left alone. A Double
     * is truncated first, so 86400.9 becomes a Date 86,400,000 ms after the epoch. A JSON error
     * stops the loop and leaves later keys unconverted.
     */
    public static JSONObject processDataType(JSONObject properties){
        Iterator<String> iterator = properties.keys();
        try {
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = properties.get(key);
                if(key.endsWith("time") || key.endsWith("date")) {
                    if(value instanceof Date || value instanceof String){
                        continue;
                    }
                    long ts = 0;
                    if(value instanceof Double){
                        ts = (long)properties.getDouble(key);
                    }else if(value instanceof Long){
                        ts = properties.getLong(key);
                    }else if(value instanceof Integer){
                        ts = properties.getInt(key);
                    }else {
                        continue;
                    }
                    properties.put(key, new Date(ts*1000));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return properties;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Attribution
    ///////////////////////////////////////////////////////////////////////////
    private static final String kAttrNetwork = "attr_network";
}
