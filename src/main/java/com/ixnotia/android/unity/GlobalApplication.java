/*
 * Sets up several SDKs when the process starts, then relays ad and in-app purchase events to them.
 * onCreate sets the Utils context, registers this object as the UnitySta listener, initialises TA,
 * configures Adjust only when a token is found in the manifest meta-data, then starts Firebase and
 * installs a UnityGame listener. Ad callbacks fan out to TA, ToolKitHelper, UnityAdjust and
 * UnityFirebase. Purchase callbacks share the static sPurchasingSku and sPurchasingTransactionId:
 * a start records both, and only a success or failure for that same sku sends its TA event and
 * clears the sku.
 */
package com.ixnotia.android.unity;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.dralerix.melteno.template.DDJni;
import com.dralerix.melteno.template.UnityFirebase;
import com.dralerix.melteno.template.Utils;
import com.lanvavo.diguogameshow.AppConfig;
import com.lanvavo.diguogameshow.MeltenoGameShow;
import com.melteno.sdk.TA;
import com.fenrezo.UnityMessenger;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.android.ToolKitHelper;
import com.tinypiece.android.common.support.ADSupport;
import com.zenbevio.melteno.UnityActivityLifecycleCallbacks;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnityGame;
import com.zenbevio.melteno.UnitySta;
import com.melteno.common.UserPrefs;
import com.zenbevio.melteno.iap.IUnityPurchase;
import com.zenbevio.melteno.iap.IUnitySkuDetails;

import java.math.BigDecimal;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalApplication extends Application implements UnitySta.Listener {

    /**
     * Meta-data keys read through DGAdUtils. The app secret is applied only when the id key and
     * all four info keys are present.
     */
    protected static final String Adjust_App_Token = "Adjust_App_Token";
    protected static final String Adjust_App_SecretId = "Adjust_App_SecretId";
    protected static final String Adjust_App_SecretInfo1 = "Adjust_App_SecretInfo1";
    protected static final String Adjust_App_SecretInfo2 = "Adjust_App_SecretInfo2";
    protected static final String Adjust_App_SecretInfo3 = "Adjust_App_SecretInfo3";
    protected static final String Adjust_App_SecretInfo4 = "Adjust_App_SecretInfo4";


    @Override
    public void onCreate() {
        super.onCreate();

        Utils.setContext(this);

        // The listener is registered before onAppOpen is reported, so any callback that call
        // raises already reaches this object.
        UnitySta.setListener(this);
        UnitySta.onAppOpen();


        TA.init(this);


        String adjust_app_token = DGAdUtils.getMetaData(this, Adjust_App_Token);
        // A missing or empty token skips all Adjust work: no attribution listener, no session
        // parameter and no resume or pause forwarding. Firebase and the game listener are still
        // set up below.
        if (null != adjust_app_token && !adjust_app_token.isEmpty()) {
            AdjustConfig config = new AdjustConfig(this, adjust_app_token, AdjustConfig.ENVIRONMENT_PRODUCTION);

            long secretId = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretId, -1L);
            // -1 is the default for a missing key. If the id or any of the four parts is absent,
            // the config is used without a secret.
            if (-1 != secretId) {
                long secretInfo1 = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretInfo1, -1L);
                long secretInfo2 = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretInfo2, -1L);
                long secretInfo3 = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretInfo3, -1L);
                long secretInfo4 = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretInfo4, -1L);

                if (-1 != secretInfo1 && -1 != secretInfo2 && -1 != secretInfo3 && -1 != secretInfo4) {
                    config.setAppSecret(secretId, secretInfo1, secretInfo2, secretInfo3, secretInfo4);
                }
            }

            // Each attribution change goes to Firebase, to the pending network value, to
            // UnityMessenger as JSON, and to TA, in that order, before the interstitial decision.
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attr) {
                    UnityFirebase.setAttribution(attr);

                    MeltenoGameShow.pending("network", attr.network);
                    // A JSONException is swallowed, so only the UnityMessenger update is lost and
                    // the TA call below still runs.
                    try {
                        JSONObject data = new JSONObject();
                        data.put("key", "attribution");
                        data.put("data", UnityAdjust.attrToJson(attr));
                        UnityMessenger.onDataDidChange(data.toString());
                    } catch (JSONException e) {

                    }

                    TA.trackAttribution(attr);

                    // Until MeltenoGameShow is initialised, the interstitial decision below is
                    // skipped for this attribution change.
                    if (!MeltenoGameShow.isInited()) return;

                    // Both the local AppConfig flag and the manifest boolean must be true. A
                    // non-organic attribution caches an interstitial. An organic one caches only
                    // when the "Non-Organic" test is on, and otherwise interstitials are disabled.
                    if (AppConfig.getIsLocalCBInterstititial() &&
                            DGAdUtils.getMetaDataBoolean(GlobalApplication.this, "com.melteno.dcb.interstitial.on")) {
                        if (!UnityAdjust.isOrganic(attr)) {
                            MeltenoGameShow.cacheInterstitial();
                        } else if (DDJni.isTestOn("Non-Organic")) {
                            MeltenoGameShow.cacheInterstitial();
                        } else {
                            MeltenoGameShow.setInterstitialEnable(false);
                        }
                    }
                }
            });


            // The config is handed over only after the secret and the listener are set on it, so
            // both take effect.
            UnityAdjust.onCreate(this, config);

            String taDistinctId = TA.getDistinctId();
            // The session parameter is added only when TA returns a non-empty distinct id.
            if (!TextUtils.isEmpty(taDistinctId)) {
                UnityAdjust.addSessionCallbackParameter("ta_distinct_id", taDistinctId);
            }

            // Forwards each activity resume and pause to Adjust, which covers every activity in
            // the app and not just one.
            registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    Adjust.onResume();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Adjust.onPause();
                }
            });
        }

        UnityFirebase.getInstance().initFirebase(this);

        //监听 GameLevelDidChange UserLevelDidChange GameEvent
        UnityGame.setListener(new UnityGame.Listener() {
            @Override
            public void onGameLevelDidChange(int levelNumber) {
                ToolKitHelper.onGameLevelDidChange(levelNumber);
            }

            @Override
            public void onUserLevelDidChange(int levelNumber) {
                ToolKitHelper.onUserLevelDidChange(levelNumber);
            }

            @Override
            public void onGameEvent(String event) {
            }
        });

    }


    /**
     * Each paid ad revenue goes to three consumers: the Adjust revenue event, the Firebase ad
     * impression log and ToolKitHelper.
     */
    private static void onAdRevenue(final ADSupport.AdInfo adInfo) {
        UnityAdjust.onEventAdRevenue(adInfo);
        UnityFirebase.logAdImpressionEvent(adInfo);
        ToolKitHelper.onAdRevenue(adInfo);
    }

    //region UnitySta.Listener
    @Override
    public void onAdImpression(final ADSupport.AdInfo adInfo, final String openId) {
        // Only full-screen ads produce a TA impression. Other formats are ignored here.
        if (adInfo.isFullScreenAd()) {
            TA.trackAdImpression(adInfo, openId);
        }
    }

    @Override
    public void onAdRewarded(final ADSupport.AdInfo adInfo, final String openId) {
    }

    @Override
    public void onAdDidClick(final ADSupport.AdInfo adInfo, final String openId) {
        ToolKitHelper.onAdDidClick(adInfo);
    }

    @Override
    public void onAdDidDismiss(ADSupport.AdInfo adInfo, String openId) {
        // The playing_ad_id super property is unset only when a full-screen ad is dismissed.
        if (adInfo.isFullScreenAd()) {
            TA.unsetSuperProperty("playing_ad_id");
        }
    }


    /**
     * Holds the purchase in flight. The sku is cleared by a matching success or failure. The
     * transaction id is only replaced by the next start, so it stays set after the purchase ends.
     */
    static String sPurchasingSku = null;
    static String sPurchasingTransactionId = null;

    @Override
    public void onIapStartPurchase(String sku, IUnitySkuDetails skuDetails) {
        sPurchasingSku = sku;
        // For sku "gems" this gives a random UUID followed by "-gems", so the same sku gets a
        // different id on each attempt.
        sPurchasingTransactionId = UUID.randomUUID().toString() + "-" + sku;

        if (TA.isOn()) {
            JSONObject event = new JSONObject();
            // Defaults to true when nothing is stored yet. onIapPurchased stores false after the
            // first successful purchase.
            final boolean iap_is_first_pay = UserPrefs.getBoolForKey("is_first_pay", true);
            try {
                event.put("pay_reason", sku);
                event.put("is_first_pay", iap_is_first_pay);
                if (null != GlobalApplication.sPurchasingTransactionId) {
                    event.put("transaction_id", sPurchasingTransactionId);
                }
                if (null != skuDetails) {
                    // Micros become currency units: 1990000 / 1000000 = 1.99. Dividing by a power
                    // of ten always ends, so BigDecimal.divide does not throw here.
                    double price = new BigDecimal(skuDetails.getPriceAmountMicros()).divide(new BigDecimal(1000000)).doubleValue();
                    event.put("pay_type", skuDetails.getPriceCurrencyCode());
                    event.put("pay_amount", price);
                } 
            } catch (JSONException e) {
            }
            // The event is tracked even if a put failed, carrying whatever fields were added
            // before the exception.
            TA._track("recharge", event);
        }
    }

    @Override
    public void onIapPurchased(IUnityPurchase purchase, IUnitySkuDetails skuDetails) {
        // If either argument is null, nothing is recorded and sPurchasingSku is left as it is.
        if (null != purchase && null != skuDetails ) {
            double price = new BigDecimal(skuDetails.getPriceAmountMicros()).divide(new BigDecimal(1000000)).doubleValue();
            // Adjust revenue is reported for every purchase, whether or not its sku matches the
            // one recorded at start.
            UnityAdjust.onEventIapRevenue(price, skuDetails.getPriceCurrencyCode(), purchase.getOrderId());
            // The flag is read before it is cleared, so the first purchase reports is_first_pay
            // true and every later one reports false.
            final boolean iap_is_first_pay = UserPrefs.getBoolForKey("is_first_pay", true);
            if (iap_is_first_pay) {
                UserPrefs.setBoolForKey("is_first_pay", false);
            }

            // Only the sku recorded at start gets recharge_success. Clearing it first means a
            // repeated callback for the same sku tracks nothing again.
            if (purchase.getSku().equals(sPurchasingSku)) {
                sPurchasingSku = null;
                if (TA.isOn()) {
                    JSONObject event = new JSONObject();
                    try {
                        event.put("pay_reason", purchase.getSku());
                        event.put("is_first_pay", iap_is_first_pay);

                        event.put("pay_type", skuDetails.getPriceCurrencyCode());
                        event.put("pay_amount", price);

                        if (null != GlobalApplication.sPurchasingTransactionId) {
                            event.put("transaction_id", sPurchasingTransactionId);
                        }
                    } catch (JSONException e) {
                    }
                    TA._track("recharge_success", event);
                    // This purchase's price is sent to TA._userAdd as total_revenue.
                    JSONObject newProperties = new JSONObject();
                    try {
                        newProperties.put("total_revenue", price);
                    } catch (JSONException e) {
                    }
                    TA._userAdd(newProperties);
                }
            }
        }
    }

    @Override
    public void onIabPurchaseFailed(String sku, IUnitySkuDetails skuDetails, String errorCode) {
        // Failures for a sku other than the one in flight are ignored. A match clears
        // sPurchasingSku before tracking, whether or not TA is on.
        if (sku.equals(sPurchasingSku)) {
            sPurchasingSku = null;
            if (TA.isOn()) {
                JSONObject event = new JSONObject();
                final boolean iap_is_first_pay = UserPrefs.getBoolForKey("is_first_pay", true);
                try {
                    event.put("pay_reason", sku);
                    event.put("is_first_pay", iap_is_first_pay);
                    if (null != GlobalApplication.sPurchasingTransactionId) {
                        event.put("transaction_id", sPurchasingTransactionId);
                    }
                    if (null != skuDetails) {
                        double price = new BigDecimal(skuDetails.getPriceAmountMicros()).divide(new BigDecimal(1000000)).doubleValue();
                        event.put("pay_type", skuDetails.getPriceCurrencyCode());
                        event.put("pay_amount", price);
                    } 
                } catch (JSONException e) {
                }
                
                TA._track("recharge_fail", event);
            }
        }
    }

    @Override
    public void onRevenuePaid(ADSupport.AdInfo adInfo) {
        // Paid ad revenue reported through UnitySta takes the same three-way route as onAdRevenue.
        onAdRevenue(adInfo);
    }
    //endregion
}
