/*
 * Sends analytics events, user properties, attribution data and crash reports to Firebase, mostly
 * by wrapping each call in a Runnable given to Utils.run. A singleton caches the FirebaseAnalytics
 * instance and creates it on first use from Utils.getContext. initFirebase initializes FirebaseApp
 * and passes the messaging token on to Adjust and MeltenoGameShow. Ad revenue builds up across
 * calls under two UserPrefs keys, so that small per-impression amounts go out in larger events.
 * One key holds a running total that is sent once it reaches 0.01, and the other splits revenue
 * into fixed 0.02 events. The link methods at the end return fixed empty values.
 */
package com.dralerix.melteno.template;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.lanvavo.diguogameshow.MeltenoGameShow;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tinypiece.android.common.support.ADSupport;
import com.zenbevio.melteno.UnitySta;
import com.melteno.common.UserPrefs;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityFirebase {

    /**
     * Scales getPrice into the revenue units summed in logAdRevenuesSplitEvent. A price of 15
     * gives 15 × 0.001 = 0.015.
     */
    private static final BigDecimal ecpmAccuracy = BigDecimal.valueOf(0.001);
    /**
     * The value of each split event, and also the divisor passed to divideAndRemainder.
     */
    private static final BigDecimal revenueSplitAccuracy = BigDecimal.valueOf(0.02);
    private FirebaseAnalytics mFirebaseAnalytics = null;

    private static class SingletonUnityFirebase {
        private static final UnityFirebase INSTANCE = new UnityFirebase();
    }

    public static final UnityFirebase getInstance() {
        return UnityFirebase.SingletonUnityFirebase.INSTANCE;
    }

    /**
     * The first call needs Utils.getContext to return a usable context. Later calls reuse the
     * cached instance.
     */
    public FirebaseAnalytics getFirebaseAnalytics() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(Utils.getContext());
        }

        return mFirebaseAnalytics;
    }

    /**
     * FirebaseApp is initialized before the token is requested, and the listener runs later. If
     * the task fails, the listener does nothing. On success the token goes first to Adjust and
     * then to MeltenoGameShow.pending, whose UnsatisfiedLinkError is swallowed so the listener
     * cannot fail there.
     */
    public void initFirebase(final Context context) {
        FirebaseApp.initializeApp(context);

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                Adjust.setPushToken(token, context);
                try {
                    MeltenoGameShow.pending("token", token);
                } catch (UnsatisfiedLinkError exception) {

                }
            }
        });
    }

    public static void logEvent(final String eventId, final Bundle extras) {
        // Null or empty extras are replaced by a new Bundle. Non-empty extras are changed in
        // place, so the caller's Bundle gains "revenue" unless it already has that key. The
        // default revenue is read on the calling thread, before the Runnable runs.
        final Bundle params = (extras == null || extras.isEmpty()) ? new Bundle() : extras;
        if (!params.containsKey("revenue")) {
            params.putDouble("revenue", UnitySta.getAdRevenue());
        }
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (UnityFirebase.getInstance().getFirebaseAnalytics() != null) {
                    // Prints the event and its parameters only while DDJni.isTestOn("") returns
                    // true.
                    if (DDJni.isTestOn("")) {
                        Log.w("FirebaseEvent", "firebase eventName: " + eventId + " bundle: " + params.toString());
                    }
                    UnityFirebase.getInstance().getFirebaseAnalytics().logEvent(eventId, params);
                }
            }
        });
    }

    /**
     * Logs currency and value straight to analytics. Because it bypasses logEvent, no default
     * "revenue" key is added.
     */
    public static void logRevenueEvent(final String eventId, final double revenue, final String currency) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                params.putString("currency", currency);
                params.putDouble("value", revenue);
                if (UnityFirebase.getInstance().getFirebaseAnalytics() != null) {
                    UnityFirebase.getInstance().getFirebaseAnalytics().logEvent(eventId, params);
                }
            }
        });
    }

    /**
     * Parsing happens inside the Runnable, and all values are stored as strings. A length of 2 or
     * less, such as "{}", skips parsing. A parse failure still logs the event with the keys copied
     * so far. The final call goes through logEvent, so the "revenue" default is added here too.
     */
    public static void analyticsLogEvent(final String eventId, final String paramsJson) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                if (paramsJson != null && paramsJson.length() > 2) {
                    try {
                        JSONObject obj = new JSONObject(paramsJson);
                        Iterator<String> itr = obj.keys();
                        while (itr.hasNext()) {
                            String key = itr.next();
                            bundle.putString(key, obj.getString(key));
                        }
                    } catch (JSONException e) {
                    }
                }
                logEvent(eventId, bundle);
            }
        });
    }

    public static void setUserProperty(final String name, final String value) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (UnityFirebase.getInstance().getFirebaseAnalytics() != null) {
                    UnityFirebase.getInstance().getFirebaseAnalytics().setUserProperty(name, value);
                }
            }
        });
    }

    /**
     * Each non-empty attribution field is set as a user property and also added to the event
     * bundle. adid only becomes the user id. After that, one "adjust_attr" event is logged, even
     * if the bundle is empty.
     */
    public static void setAttribution(final AdjustAttribution attr) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                FirebaseAnalytics firebaseAnalytics = UnityFirebase.getInstance().getFirebaseAnalytics();
                if (firebaseAnalytics == null || attr == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(attr.adid)) {
                    firebaseAnalytics.setUserId(attr.adid);
                }
                if (!TextUtils.isEmpty(attr.network)) {
                    firebaseAnalytics.setUserProperty("network", attr.network);
                    bundle.putString("network", attr.network);
                }
                if (!TextUtils.isEmpty(attr.campaign)) {
                    firebaseAnalytics.setUserProperty("campaign", attr.campaign);
                    bundle.putString("campaign", attr.campaign);
                }
                if (!TextUtils.isEmpty(attr.adgroup)) {
                    firebaseAnalytics.setUserProperty("adgroup", attr.adgroup);
                    bundle.putString("adgroup", attr.adgroup);
                } else {
                    // When adgroup is empty and the "abtest" test flag is on, the fixed value
                    // "test_abtest" is used in its place.
                    if (DDJni.isTestOn("abtest")) {
                        firebaseAnalytics.setUserProperty("adgroup", "test_abtest");
                        bundle.putString("adgroup", "test_abtest");
                    }
                }
                if (!TextUtils.isEmpty(attr.creative)) {
                    firebaseAnalytics.setUserProperty("creative", attr.creative);
                    bundle.putString("creative", attr.creative);
                }
                if (!TextUtils.isEmpty(attr.trackerName)) {
                    firebaseAnalytics.setUserProperty("tracker_name", attr.trackerName);
                    bundle.putString("tracker_name", attr.trackerName);
                }
                if (!TextUtils.isEmpty(attr.clickLabel)) {
                    firebaseAnalytics.setUserProperty("click_label", attr.clickLabel);
                    bundle.putString("click_label", attr.clickLabel);
                }

                firebaseAnalytics.logEvent("adjust_attr", bundle);
            }
        });
    }

    //收益
    public static void logAdImpressionEvent(final ADSupport.AdInfo adInfo) {
        // Calls both revenue paths, and each one hands its own Runnable to Utils.run. The copy
        // event is null here, so only the two fixed event names are logged.
        logAdImpressionEvent(adInfo, null);
        logAdRevenuesSplitEvent(adInfo);
    }

    public static void logAdImpressionEvent(final ADSupport.AdInfo adInfo, final String copyEvent) {
        //广告性能相关特殊处理
        Utils.run(new Runnable() {
            @Override
            public void run() {
                // Example: a stored total of 0.004 plus a price of 8 gives 0.004 + 0.008 = 0.012,
                // which is at least 0.01. Both events are logged with value 0.012 and the total is
                // reset to 0. A price of 3 would give 0.007, which is saved for the next
                // impression.
                float rev = UserPrefs.getFloatForKey("Total_Revenue", 0.0f);
                rev += (float) (adInfo.getPrice() * 0.001);
                double fval = rev;
                if (fval >= 0.01) {
                    if (UnityFirebase.getInstance().getFirebaseAnalytics() != null) {
                        Bundle params = new Bundle();
                        params.putString("currency", adInfo.getCurrency());
                        params.putDouble("value", fval);
                        params.putString("ad_platform", adInfo.getPlatform());
                        params.putString("ad_format", adInfo.getAdType());
                        params.putString("ad_placementId", adInfo.getNetworkPlacementId());
                        params.putString("ad_mediation", adInfo.isMaxMediation() ? "max" : "self");
                        UnityFirebase.getInstance().getFirebaseAnalytics().logEvent("ad_impression", params);
                        UnityFirebase.getInstance().getFirebaseAnalytics().logEvent("Total_Ads_Revenue_001", params);
                        // The optional extra event name gets the same parameters. Null or empty
                        // names are skipped.
                        if (copyEvent != null && !copyEvent.isEmpty()) {
                            UnityFirebase.getInstance().getFirebaseAnalytics().logEvent(copyEvent, params);
                        }
                        UserPrefs.setFloatForKey("Total_Revenue", 0.0f);
                    }
                } else {
                    UserPrefs.setFloatForKey("Total_Revenue", rev);
                }
            }
        });
    }

    public static void logAdRevenuesSplitEvent(final ADSupport.AdInfo adInfo) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                FirebaseAnalytics firebaseAnalytics = UnityFirebase.getInstance().getFirebaseAnalytics();
                if (firebaseAnalytics == null) return;
                // Example: a stored remainder of 0.012 plus a price of 35 gives 0.035 + 0.012 =
                // 0.047. Dividing by 0.02 gives 2 with 0.007 left over, so two 0.02 events are
                // logged and 0.007 is stored. BigDecimal keeps these sums exact.
                BigDecimal sumPrice = BigDecimal.valueOf(adInfo.getPrice()).multiply(ecpmAccuracy).
                        add(BigDecimal.valueOf(UserPrefs.getDoubleForKey("Total_Ads_Revenue_001split002", 0)));
                BigDecimal[] sumPriceRemainder = sumPrice.divideAndRemainder(revenueSplitAccuracy);
                int onceCount = sumPriceRemainder[0].intValue();
                double remainderPrice = sumPriceRemainder[1].doubleValue();
                if (onceCount > 0) {
                    for (int i = 0; i < onceCount; i++) {
                        Bundle split2opt = new Bundle();
                        split2opt.putString("currency", adInfo.getCurrency());
                        split2opt.putDouble("value", revenueSplitAccuracy.doubleValue());
                        firebaseAnalytics.logEvent("Total_Ads_Revenue_001split002", split2opt);
                        if (DDJni.isTestOn("")) {
                            Log.d("FirebaseEvent", String.format(Locale.US, "SumPrice:%s OncePrice:%f", sumPrice.toPlainString(), revenueSplitAccuracy.doubleValue()));
                        }
                    }
                }
                // A remainder under 0.01 is carried over to the next call. A larger one, such as
                // 0.015, is logged as its own event and the stored value is reset to 0, so split
                // events are not always exactly 0.02.
                if (remainderPrice < 0.01) {
                    UserPrefs.setDoubleForKey("Total_Ads_Revenue_001split002", remainderPrice);
                } else {
                    Bundle split2opt = new Bundle();
                    split2opt.putString("currency", adInfo.getCurrency());
                    split2opt.putDouble("value", remainderPrice);
                    firebaseAnalytics.logEvent("Total_Ads_Revenue_001split002", split2opt);
                    if (DDJni.isTestOn("")) {
                        Log.d("FirebaseEvent", String.format(Locale.US, "SumPrice:%s RemainderPrice:%s", sumPrice.toPlainString(), remainderPrice));
                    }
                    UserPrefs.setDoubleForKey("Total_Ads_Revenue_001split002", 0);
                }
            }
        });
    }

    public static void logAdEcpmEvent(final ADSupport.AdInfo adInfo) {
        //广告性能相关特殊处理
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (UnityFirebase.getInstance().getFirebaseAnalytics() != null) {
                    Bundle params = new Bundle();
                    params.putString("currency", adInfo.getCurrency());
                    // The raw price is used here, not scaled by ecpmAccuracy.
                    params.putDouble("value", adInfo.getPrice());
                    params.putString("ad_platform", adInfo.getPlatform());
                    params.putString("ad_format", adInfo.getAdType());
                    try {
                        // ad_level is the last character of the unit id read as an integer, so an
                        // id ending in "3" gives 3. A non-digit ending, an empty id or a null id
                        // throws, the exception is caught, and ad_level is left out.
                        params.putInt("ad_level", Integer.parseInt(adInfo.getUnitId().substring(adInfo.getUnitId().length() - 1)));
                    } catch (Exception e) {

                    }
                    UnityFirebase.getInstance().getFirebaseAnalytics().logEvent("Once_Ads_Ecpm", params);
                }
            }
        });
    }

    //收益end

    public static void recordException(String message) {
        // Wraps the message in a new Throwable so it is recorded as a non-fatal error. Its stack
        // trace points here, not at the caller.
        recordException(new Throwable(message));
    }

    public static void recordException(final Throwable throwable) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        });
    }

    public static void setCrashlyticsCustomKey(final String key, final String value) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                FirebaseCrashlytics.getInstance().setCustomKey(key, value);
            }
        });
    }

    public static void setCrashlyticsCustomKeys(final Map<String, String> kvs) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                // All pairs are sent as string values in a single setCustomKeys call.
                CustomKeysAndValues.Builder builder = new CustomKeysAndValues.Builder();
                for (Map.Entry<String, String> entry : kvs.entrySet()) {
                    builder.putString(entry.getKey(), entry.getValue());
                }
                FirebaseCrashlytics.getInstance().setCustomKeys(builder.build());
            }
        });
    }

    /**
     * Ignores every argument and always returns an empty string. The three link methods below
     * likewise return "{}", null, or do nothing.
     */
    public static String buildLink(String link, String domain, String appstoreId, String androidPackage, boolean shorten) {
        return "";
    }

    public static String getDynamicLinks() {
        return "{}";
    }

    public static JSONObject getDynamicLinksJsonObject() {
        return null;
    }

    public static void removeDynamicLink(String url) {
    }
}
