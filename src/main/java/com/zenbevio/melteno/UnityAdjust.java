/*
 * Connects the app to the Adjust attribution SDK. onCreate configures the SDK and loads event
 * tokens, the revenue currency and the auto-revenue flag from manifest metadata into static
 * fields, which every later tracking call reads. Ad revenue, in-app purchase revenue, A/B test,
 * daily-open and custom events become AdjustEvent objects, and most tracking calls are wrapped in
 * Utils.run. Attribution helpers expose the ad id, the network and an organic check.
 * translateTrackUrl fills the placeholders in click and impression URLs that adjustTrackUrl then
 * sends, and the session-parameter and DMA helpers pass through to Adjust. Revenue calls made
 * before onCreate find the tokens null and report nothing.
 */
package com.zenbevio.melteno;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.dralerix.melteno.template.DDJni;
import com.dralerix.melteno.template.Utils;
import com.lanvavo.diguogameshow.AppConfig;
import com.lanvavo.diguogameshow.MeltenoSta;
import com.lanvavo.diguogameshow.FGHelper;
import com.ixnotia.admediation.common.DGAdUtils;
import com.melteno.common.UserPrefs;
import com.tinypiece.android.common.support.ADSupport;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityAdjust {
    /**
     * Set in onCreate from metadata, defaulting to true when the key is absent; when true,
     * adjustTrackEvent and adjustTrackEventCallback attach UnitySta's accumulated ad revenue in
     * _currency to every event.
     */
    static private boolean _autoLogRevenueEnabled = false;

    static public final String k_autoLogRevenueEnabled = "com.melteno.adjust.AutoLogRevenueEnabled";
    static public final String k_currency = "com.melteno.adjust.currency";
    static public final String k_event_abtest_a = "com.melteno.adjust.event.abtest_a";
    static public final String k_event_abtest_b = "com.melteno.adjust.event.abtest_b";
    static public final String k_event_abtest_o = "com.melteno.adjust.event.abtest_o";
    static public final String k_event_daily_open = "com.melteno.adjust.event.daily_open";
    static public final String k_event_revenue_ad = "com.melteno.adjust.event.revenue_ad";
    static public final String k_event_revenue_ad_unity = "com.melteno.adjust.event.revenue_ad_unity";
    static public final String k_event_revenue_iap = "com.melteno.adjust.event.revenue_iap";
    static public final String k_prefercens = "4f47de3cb79fa82c87e49ef127404eb1";

    /**
     * Each key/placeholder pair is used by translateTrackUrl, which replaces a placeholder only
     * when the URL contains both the key name and the placeholder.
     */
    static public final String k_gaid = "gps_adid";
    static public final String k_andid = "android_id";

    static public final String v_gaid = "{gaid}";
    static public final String v_andid = "{andid}";

    /**
     * UserPrefs key recording that the DMA consent options were already sent, so gatherDMA sends
     * them once.
     */
    static private final String kEEA_DMA = "EEA";

    /**
     * Used only when auto-revenue logging is on, and replaced only by a non-empty currency from
     * metadata.
     */
    static private String _currency = "USD";
    /**
     * Tokens read from metadata in onCreate; a null or empty token makes the matching revenue
     * event be skipped.
     */
    static private String adjust_revenue_ad_token;
    static private String adjust_revenue_ad_unity_token;
    static private String adjust_revenue_iap_token;
    /**
     * UserPrefs key holding the price of an unpaired banner impression; 0 means nothing is
     * pending.
     */
    static private String banner_price_key = "unityAdjust_banner_price";

    /**
     * The failure listener is put on the config before Adjust.onCreate so the config carries it
     * when handed to the SDK, and it is only added when the debug switch is on.
     */
    static public void onCreate(Context context, AdjustConfig config) {
        if (DDJni.isTestOn("debug")) {
            config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
                @Override
                public void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure) {
                    // Only failures that carry a server JSON response are logged and toasted; any
                    // other failure passes silently.
                    if (adjustEventFailure.jsonResponse != null) {
                        Log.e("UnityAdjust", "adjust事件 " + adjustEventFailure.eventToken + " 发送失败:" + adjustEventFailure.jsonResponse.toString());
                        Toast.makeText(context, "adjust事件 " + adjustEventFailure.eventToken + " 发送失败:" + adjustEventFailure.jsonResponse.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        Adjust.onCreate(config);

        adjust_revenue_ad_token = DGAdUtils.getMetaData(context, k_event_revenue_ad);
        adjust_revenue_iap_token = DGAdUtils.getMetaData(context, k_event_revenue_iap);
        adjust_revenue_ad_unity_token = DGAdUtils.getMetaData(context, k_event_revenue_ad_unity);

        // _currency is only read from metadata in this branch, so it stays USD when auto-logging
        // is off, which is the only case where it goes unused.
        _autoLogRevenueEnabled = DGAdUtils.getMetaDataBoolean(context, k_autoLogRevenueEnabled, true);
        if (_autoLogRevenueEnabled) {
            // 自动上报广告收益事件
            UnitySta.setAdRevenueEnabled(true);

            String currency = DGAdUtils.getMetaData(context, k_currency);
            if (!TextUtils.isEmpty(currency)) {
                _currency = currency;
            }
        }

        // With an Application context, the daily-open check runs on every activity resume; with
        // any other context it runs once, right now.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    UnityAdjust.onResume(activity);
                }
            });
        } else {
            onResume(context);
        }
    }

    /**
     * Sends daily_open at most once while the daily flag stays set. The flag is stored only after
     * the event is tracked, so a missing token leaves it unset and the check repeats on each
     * resume.
     */
    static public void onResume(Context context) {
        if (!UserPrefs.getBoolForKeyDaily(k_event_daily_open, false)) {
            String token = DGAdUtils.getMetaData(context, k_event_daily_open);
            if (!TextUtils.isEmpty(token)) {
                Adjust.trackEvent(new AdjustEvent(token));
                UserPrefs.setBoolForKeyDaily(k_event_daily_open, true);
            } else {
                if (DDJni.isTestOn("DEBUG")) {
                    DGAdUtils.toast("未配置:" + k_event_daily_open);
                }
            }
        }
    }

    /**
     * Banner impressions are buffered and reported in pairs; every other ad format is reported
     * straight away.
     */
    static public void onEventAdRevenue(ADSupport.AdInfo adInfo) {
        if (adInfo.isBanner()) {
            _onBannerAdRevenue(adInfo.getPrice(), adInfo.getCurrency());
        } else {
            _onEventAdRevenue(adInfo.getPrice(), adInfo.getCurrency());
        }
    }

    /**
     * One impression can give two events: the main ad-revenue token with half the price, and, if
     * configured, the second token with a thousandth of it. For example, price 0.02 reports 0.01
     * and 0.00002. Only the main token toasts in debug when it is missing.
     */
    static private void _onEventAdRevenue(final double price, final String currency) {
        if (!TextUtils.isEmpty(adjust_revenue_ad_token)) {
            adjustTrackEventRevenue(adjust_revenue_ad_token, price * 0.5, currency, null);
        } else {
            if (DDJni.isTestOn("DEBUG")) {
                DGAdUtils.toast("未配置:" + k_event_revenue_ad);
            }
        }

        if (!TextUtils.isEmpty(adjust_revenue_ad_unity_token)) {
            adjustTrackEventRevenue(adjust_revenue_ad_unity_token, price * 0.001, currency, null);
        }
    }

    /**
     * The first impression stores its price, and the second reports the sum with its own currency
     * and then clears the store. For example, 0.003 then 0.005 passes 0.008, so 0.004 is reported.
     * A first price of exactly 0 leaves the store at 0, so the next impression is again treated as
     * the first.
     */
    static private void _onBannerAdRevenue(final double price, final String currency) {
        double last = UserPrefs.getDoubleForKey(banner_price_key, 0);
        if (last == 0) {
            UserPrefs.setDoubleForKey(banner_price_key, price);
        } else {
            _onEventAdRevenue(price + last, currency);
            UserPrefs.setDoubleForKey(banner_price_key, 0);
        }
    }

    /**
     * Reports the full price. The orderId is attached only when it is non-empty.
     */
    static public void onEventIapRevenue(final double price, final String currency, final String orderId) {
        if (!TextUtils.isEmpty(adjust_revenue_iap_token)) {
            adjustTrackEventRevenue(adjust_revenue_iap_token, price, currency, orderId);
        } else {
            if (DDJni.isTestOn("DEBUG")) {
                DGAdUtils.toast("未配置:" + k_event_revenue_iap);
            }
        }
    }

    /**
     * ab_code 0, 1 and 2 select the o, a and b metadata keys, and any other value leaves the token
     * empty; in that case the debug toast shows the raw code.
     */
    static public void onEventABTest(final int ab_code) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                String[] ab_events = new String[]{k_event_abtest_o, k_event_abtest_a, k_event_abtest_b};
                String abTestToken = "";
                if (ab_code >= 0 && ab_code < ab_events.length) {
                    abTestToken = DGAdUtils.getMetaData(Utils.getContext(), ab_events[ab_code]);
                }

                if (!TextUtils.isEmpty(abTestToken)) {
                    // The last sent token is kept under abtest_token, so the same group is never
                    // resent, while a switch to another group sends the new token and overwrites
                    // the old one.
                    if (!abTestToken.equals(UserPrefs.getStringForKey("abtest_token", ""))) {
                        Adjust.trackEvent(new AdjustEvent(abTestToken));
                        UserPrefs.setStringForKey("abtest_token", abTestToken);
                    } else {
                        if (DDJni.isTestOn("DEBUG")) {
                            DGAdUtils.toast("事件已发送过:" + ab_events[ab_code]);
                        }
                    }
                } else {
                    if (DDJni.isTestOn("DEBUG")) {
                        DGAdUtils.toast("未配置:" + (ab_code >= 0 && ab_code < ab_events.length ? ab_events[ab_code] : ab_code));
                    }
                }
            }
        });
    }

    /**
     * Copies only non-empty fields, under snake_case keys. A null attribution gives null, while an
     * attribution with every field empty gives an empty object.
     */
    static public JSONObject attrToJson(final AdjustAttribution attr) {
        if (attr == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(attr.trackerToken)) {
                jsonObject.put("tracker_token", attr.trackerToken);
            }
            if (!TextUtils.isEmpty(attr.trackerName)) {
                jsonObject.put("tracker_name", attr.trackerName);
            }
            if (!TextUtils.isEmpty(attr.network)) {
                jsonObject.put("network", attr.network);
            }
            if (!TextUtils.isEmpty(attr.campaign)) {
                jsonObject.put("campaign", attr.campaign);
            }
            if (!TextUtils.isEmpty(attr.adgroup)) {
                jsonObject.put("adgroup", attr.adgroup);
            }
            if (!TextUtils.isEmpty(attr.creative)) {
                jsonObject.put("creative", attr.creative);
            }
            if (!TextUtils.isEmpty(attr.clickLabel)) {
                jsonObject.put("click_label", attr.clickLabel);
            }
            if (!TextUtils.isEmpty(attr.adid)) {
                jsonObject.put("adid", attr.adid);
            }
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    /**
     * Returns an empty string instead of null while Adjust has no ad id yet.
     */
    static public String adjustGetAdid() {
        String adid = Adjust.getAdid();
        if (adid != null) {
            return adid;
        }
        return "";
    }

    static public String adjustGetAttrNetwork() {
        AdjustAttribution attr = Adjust.getAttribution();
        if (attr != null && attr.network != null) {
            return attr.network;
        }
        return "";
    }

    /**
     * Returns "{}" when there is no attribution yet, so callers always get parseable JSON.
     */
    static public String adjustGetAttribution() {
        JSONObject obj = attrToJson(Adjust.getAttribution());
        if (obj != null) {
            return obj.toString();
        }
        return "{}";
    }

    static public boolean isOrganic() {
        return isOrganic(Adjust.getAttribution());
    }

    /**
     * Checked in order: the Non-Organic debug switch forces false; a missing attribution or
     * network counts as organic, as does a network named Organic or Untrusted Devices, ignoring
     * case; otherwise it is organic only when campaign and adgroup are both empty. For example, a
     * network "Facebook Installs" with campaign "x" gives false.
     */
    static public boolean isOrganic(AdjustAttribution attr) {
        if (DDJni.isTestOn("Non-Organic")) {
            return false;
        }
        if (attr == null || TextUtils.isEmpty(attr.network)) {
            return true;
        }
        if ("Organic".equalsIgnoreCase(attr.network) || "Untrusted Devices".equalsIgnoreCase(attr.network)) {
            return true;
        }
        return TextUtils.isEmpty(attr.campaign) && TextUtils.isEmpty(attr.adgroup);
    }

    /**
     * When auto-revenue is on, each event carries the current UnitySta.getAdRevenue() total as its
     * revenue, not a per-event amount.
     */
    public static void adjustTrackEvent(final String token) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                AdjustEvent adjustEvent = new AdjustEvent(token);
                if (_autoLogRevenueEnabled) {
                    adjustEvent.setRevenue(UnitySta.getAdRevenue(), _currency);
                }

                Adjust.trackEvent(adjustEvent);
                if (DDJni.isTestOn("")) {
                    Log.d("UnityAdjust", "trackEvent " + token);
                }
            }
        });
    }

    /**
     * Revenue and currency are set as given; callers such as _onEventAdRevenue have already scaled
     * the amount.
     */
    public static void adjustTrackEventRevenue(final String token, final double revenue, final String currency, final String orderId) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                AdjustEvent adjustEvent = new AdjustEvent(token);
                adjustEvent.setRevenue(revenue, currency);
                if (!TextUtils.isEmpty(orderId)) {
                    adjustEvent.setOrderId(orderId);
                }
                Adjust.trackEvent(adjustEvent);
            }
        });
    }

    /**
     * Parsing is skipped for strings of two characters or fewer, such as "{}". Each value is read
     * as a string. Malformed JSON stops the loop but keeps the parameters added so far, and the
     * event is still tracked.
     */
    public static void adjustTrackEventCallback(final String token, final String callbackParameters) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                AdjustEvent adjustEvent = new AdjustEvent(token);
                if (_autoLogRevenueEnabled) {
                    adjustEvent.setRevenue(UnitySta.getAdRevenue(), _currency);
                }

                if (callbackParameters != null && callbackParameters.length() > 2) {
                    try {
                        JSONObject jsonObject = new JSONObject(callbackParameters);
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = jsonObject.getString(key);
                            adjustEvent.addCallbackParameter(key, value);
                        }
                    } catch (JSONException e) {
                    }
                }
                Adjust.trackEvent(adjustEvent);
            }
        });
    }

    static public final String k_campaign = "campaign";
    static public final String k_adgroup = "adgroup";
    static public final String k_creative = "creative";

    static public final String v_campaign = "{campaign_macro}";
    static public final String v_adgroup = "{adgroup}";
    static public final String v_creative = "{creative}";
    static public final String v_tracker = "{tracker}";

    static public final String k_idfa = "idfa";
    static public final String k_idfv = "idfv";
    static public final String v_idfa = "{idfa}";
    static public final String v_idfv = "{idfv}";

    /**
     * Returns null, so nothing is sent, unless the Play ad id (held in android_id) or the SSAID is
     * non-empty. A null tracker, campaign, adgroup or creative argument leaves its placeholder in
     * the URL.
     */
    public static String translateTrackUrl(String url, String tracker, String campaign_macro, String adgroup, String creative) {
        String android_id = Utils.getPlayAdId();
        String amazon_id = Utils.getAmazonAdId();
        String ssaid = FGHelper.getSSAID(Utils.getActivity());
        if ((android_id != null && !android_id.isEmpty()) || (ssaid != null && !ssaid.isEmpty())) {
            if (tracker != null) {
                // Unlike the other fields, the tracker is replaced without checking for a key
                // name, because it sits in the path of the templates, not in the query.
                if (url.contains(v_tracker)) {
                    url = url.replace(v_tracker, tracker);
                }
            }

            if (campaign_macro != null) {
                // campaign需要非空，且必须含该参数
                if (url.contains(k_campaign) && url.contains(v_campaign)) {
                    url = url.replace(v_campaign, campaign_macro);
                }
            }

            if (adgroup != null) {
                if (url.contains(k_adgroup) && url.contains(v_adgroup)) {
                    url = url.replace(v_adgroup, adgroup);
                }
            }

            if (creative != null) {
                if (url.contains(k_creative) && url.contains(v_creative)) {
                    url = url.replace(v_creative, creative);
                }
            }

            // idfa and idfv are always filled with the literal "null", as are gps_adid, android_id
            // and fire_adid when their id is missing. For example, with no Amazon id,
            // fire_adid={fireadid} becomes fire_adid=null.
            if (url.contains(k_idfa) && url.contains(v_idfa)) {
                url = url.replace(v_idfa, "null");
            }

            if (url.contains(k_idfv) && url.contains(v_idfv)) {
                url = url.replace(v_idfv, "null");
            }

            if (url.contains(k_andid) && url.contains(v_andid)) {
                if (ssaid != null && !ssaid.isEmpty()) {
                    url = url.replace(v_andid, ssaid);
                } else {
                    url = url.replace(v_andid, "null");
                }
            }

            // The Play advertising id goes into gps_adid, while the SSAID goes into the android_id
            // parameter above.
            if (url.contains(k_gaid) && url.contains(v_gaid)) {
                if (android_id != null && !android_id.isEmpty()) {
                    url = url.replace(v_gaid, android_id);
                } else {
                    url = url.replace(v_gaid, "null");
                }
            }

            if (url.contains(k_fire_adid) && url.contains(v_fire_adid)) {
                if (amazon_id != null && !amazon_id.isEmpty()) {
                    url = url.replace(v_fire_adid, amazon_id);
                } else {
                    url = url.replace(v_fire_adid, "null");
                }
            }
        } else {
            // 不执行(动作)
            url = null;
        }
        return url;
    }

    static public final String k_fire_adid = "fire_adid";
    static public final String v_fire_adid = "{fireadid}";
    /**
     * Both templates contain every placeholder that translateTrackUrl handles.
     */
    static public final String clickTrackUrl = "https://app.adjust.com/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}";
    static public final String impressionTrackUrl = "https://view.adjust.com/impression/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}";

    /**
     * URLs with adgroup "more" are dropped unless the adjust_track_dcb_more game setting is on,
     * which defaults to off. An UnsatisfiedLinkError from the user-agent or forward call is
     * printed and swallowed, so that request is lost.
     */
    static public void adjustTrackUrl(final String url, final String tracker, final String campaign_macro, final String adgroup, final String creative) {
        if ("more".equals(adgroup) && !AppConfig.getGameFunctionSetting(Utils.getContext(), "adjust_track_dcb_more", false)) {
            return;
        }
        Utils.run(new Runnable() {
            @Override
            public void run() {
                String v_url = UnityAdjust.translateTrackUrl(url, tracker, campaign_macro, adgroup, creative);
                if (v_url != null) {
                    try {
                        FGHelper.getUserAgent();
                        MeltenoSta.forwardHttpGet(v_url);
                    } catch (UnsatisfiedLinkError e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * This and the two methods below are thin pass-throughs to Adjust, run through Utils.run like
     * the tracking calls.
     */
    static public void addSessionCallbackParameter(final String key, final String value) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                Adjust.addSessionCallbackParameter(key, value);
            }
        });
    }

    static public void removeSessionCallbackParameter(final String key) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                Adjust.removeSessionCallbackParameter(key);
            }
        });
    }

    static public void resetSessionCallbackParameters() {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                Adjust.resetSessionCallbackParameters();
            }
        });
    }

    public static boolean hasDMAFlag() {
        return UserPrefs.getBoolForKey(kEEA_DMA, false);
    }

    /**
     * Sends the consent options only for EEA users, then sets the flag so they are never resent. A
     * call with false sets nothing, so a later call with true still sends.
     */
    public static void gatherDMA(boolean isEEAUser) {
        if (isEEAUser && !hasDMAFlag()) {
            AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
            adjustThirdPartySharing.addGranularOption("google_dma", "eea", "1");
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "1");
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1");
            Adjust.trackThirdPartySharing(adjustThirdPartySharing);
            UserPrefs.setBoolForKey(kEEA_DMA, true);
            if (DDJni.isTestOn("debug")) {
                DGAdUtils.toast("采集DMA数据发送给adjust");
            }
        }
    }
}
