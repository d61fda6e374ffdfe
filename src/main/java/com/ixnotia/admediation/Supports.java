/*
 * Groups static setup and helper routines for the layer's ad SDKs. init starts a background upload
 * of the advertising id to InMobi, registers Amazon when an app id is given, and passes one
 * consent flag, true when the user does not fall under GDPR, to both AdMob and PubMatic setup.
 * initMAX sets up AppLovin MAX on its own and reports the country code to the single static
 * Listener once the SDK is ready. The id found in the background is cached in shared preferences
 * under kPlayAdId, where getAdvertisingId reads it. The other helpers classify MAX ads by type,
 * network and price grade, and check Google Play services.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.unifiedId.InMobiUnifiedIdService;
import com.inmobi.unifiedId.InMobiUserDataModel;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.models.POBApplicationInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Supports {
    /**
     * Shared-preferences key holding the last advertising id seen.
     */
    private static final String kPlayAdId = "gps_adid";
    /**
     * Static, so only the listener from the latest setListener call is notified.
     */
    private static Listener listener = null;

    public static DGAdType getAdType(MaxAd ad) {
        // BANNER and LEADER both map to Banner; formats not listed, such as MREC and
        // REWARDED_INTERSTITIAL, come out as Unknown.
        if (ad.getFormat() == MaxAdFormat.BANNER || ad.getFormat() == MaxAdFormat.LEADER) {
            return DGAdType.Banner;
        } else if (ad.getFormat() == MaxAdFormat.INTERSTITIAL) {
            return DGAdType.Interstitial;
        } else if (ad.getFormat() == MaxAdFormat.REWARDED) {
            return DGAdType.RewardedVideo;
        } else if (ad.getFormat() == MaxAdFormat.NATIVE) {
            return DGAdType.Native;
        } else {
            return DGAdType.Unknown;
        }
    }

    public static DGAdPlatform getAdPlatform(MaxAd ad) {
        DGAdPlatform ret = DGAdConfig.stringToPlatform(ad.getNetworkName());
        if (DGAdPlatform.Unknown != ret) {
            return ret;
        }
        // An unrecognised network name is recorded and the ad is attributed to AppLovin rather
        // than Unknown.
        DGAdSetting.recordException(String.format("unknown network:%s", ad.getNetworkName()));
        return DGAdPlatform.AppLovin;
    }

    public static DGAdCacheGroupGrade getGrade(MaxAd ad) {
        DGAdCacheGroupGrade ret = DGAdCacheGroupGrade.Low;
        if (null != ad) {
            DGAdType type = getAdType(ad);
            // Revenue is scaled by 1000 before comparing with the floors; revenue 0.004 gives 4.0,
            // which with a High floor of 5 and a Middle floor of 2 grades Middle.
            double price = ad.getRevenue() * 1000;
            // High is tested first, so a price meeting both floors grades High; below both it
            // stays Low.
            if (price >= DGAdConfig.getInstance().getFloorPrice(type, DGAdCacheGroupGrade.High)) {
                ret = DGAdCacheGroupGrade.High;
            } else if (price >= DGAdConfig.getInstance().getFloorPrice(type, DGAdCacheGroupGrade.Middle)) {
                ret = DGAdCacheGroupGrade.Middle;
            }
        } else {
            DGAdAssert.checkState(false);
        }
        return ret;
    }

    public static void init(Context context, String amazonAppId) {
        // Returns at once, so the rest of setup does not wait for the id lookup.
        inmobiDataUpload(context);
        if (!TextUtils.isEmpty(amazonAppId)) {
            initAmazon(context, amazonAppId);
        }
        // Consent is the inverse of GDPR applicability and is shared by the AdMob and PubMatic
        // setup below.
        final boolean consent = !DGAdUtils.fallUnderGDPR();
        initAdmob(context, consent);
        initPubMatic(context, consent);
    }

    /**
     * inmobi 数据上传
     */
    public static void inmobiDataUpload(Context context) {
        // A new executor is created on each call and shut down once its task is handed over, so
        // its thread ends with the task. The advertising-id lookup blocks, so it cannot run on the
        // UI thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    final String id = adInfo.getId();
                    // Nothing is stored or uploaded when the id is null or empty.
                    if (TextUtils.isEmpty(id)) return;
                    SharedPreferences sharedPreferences = DGAdUtils.getSharedPreferences();
                    // The preference is written only when the id changed.
                    if (!id.equals(sharedPreferences.getString(kPlayAdId, null))) {
                        sharedPreferences.edit().putString(kPlayAdId, id).apply();
                    }
                    // The lookup runs on the worker thread, but the InMobi push is handed back to
                    // the UI thread.
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            dataUpload(context, id);
                        }
                    }, 3 * 1000);
                } catch (Exception e) {
                    // Any failure, such as the id lookup throwing, is only printed; no id is
                    // cached or uploaded.
                    e.printStackTrace();
                }
            }
        });
        executor.shutdown();
    }

    public static void dataUpload(Context context, String id) {
        // If InMobi is not initialized yet the id is dropped; nothing here retries the upload.
        if (!InMobiSdk.isSDKInitialized()) return;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("appSpecificUniqueId", id);
        InMobiUnifiedIdService.push(new InMobiUserDataModel.Builder().extras(map).build());
    }

    public static void initMAX(Context context, boolean disableAutoRetry) {
        final AppLovinSdkSettings settings = AppLovinSdk.getInstance(context).getSettings();
        if (DGAdSetting.isDebug()) {
            settings.setVerboseLogging(true);
        }
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        if (disableAutoRetry) {
            // All listed format labels are joined with commas into one parameter value.
            settings.setExtraParameter("disable_auto_retry_ad_formats",
                    TextUtils.join(",",
                            new String[]{
                                    MaxAdFormat.BANNER.getLabel(),
                                    MaxAdFormat.MREC.getLabel(),
                                    MaxAdFormat.LEADER.getLabel(),
                                    MaxAdFormat.INTERSTITIAL.getLabel(),
                                    MaxAdFormat.REWARDED.getLabel(),
                                    MaxAdFormat.REWARDED_INTERSTITIAL.getLabel(),
                                    MaxAdFormat.NATIVE.getLabel(),
                                    MaxAdFormat.CROSS_PROMO.getLabel()}));
        }
        if (DGAdSetting.isTestAdModel()) {
            List<String> testDevice = new ArrayList<>(
                    Arrays.asList("90b3def2-db0b-44d5-875c-d38a37c99b53"));
            settings.setTestDeviceAdvertisingIds(testDevice);
        }
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // Privacy is set after initialization from the GDPR check at that moment: outside
                // GDPR consent is granted and do-not-sell is false, otherwise consent is withheld
                // and do-not-sell is true.
                boolean fallUnderGDPR = DGAdUtils.fallUnderGDPR();
                AppLovinPrivacySettings.setHasUserConsent(!fallUnderGDPR, context);
                if (!fallUnderGDPR) {
                    AppLovinPrivacySettings.setDoNotSell(false, context);
                } else {
                    AppLovinPrivacySettings.setDoNotSell(true, context);
                }
                if (DGAdSetting.isDebug()) {
                    AppLovinSdk.getInstance(context).showMediationDebugger();
                }
                // The listener is read when initialization completes, so one set after initMAX is
                // called but before then still gets the country code.
                if (listener != null) {
                    listener.onMaxInitialized(configuration.getCountryCode());
                }
            }
        });
    }

    public static void initPubMatic(Context context, boolean consent) {
        POBApplicationInfo applicationInfo = new POBApplicationInfo();
        try {
            // If building the URL throws, the exception is ignored and no store URL is set.
            applicationInfo.setStoreURL(new URL("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        } catch (Exception e) {
        }
        OpenWrapSDK.setApplicationInfo(applicationInfo);
        OpenWrapSDK.setSSLEnabled(true);
        OpenWrapSDK.setUseInternalBrowser(true);
        // The privacy string, COPPA and GDPR flags all switch together on the one consent flag.
        if (consent) {
            OpenWrapSDK.setCCPA("1YNN");
            OpenWrapSDK.setCoppa(false);
            OpenWrapSDK.setGDPREnabled(false);
        } else {
            OpenWrapSDK.setCCPA("1YYN");
            OpenWrapSDK.setCoppa(true);
            OpenWrapSDK.setGDPREnabled(true);
        }
    }

    public static void initAmazon(Context context, String appId) {
        AdRegistration.getInstance(appId, context);
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        AdRegistration.enableTesting(DGAdSetting.isTestAdModel());
        AdRegistration.enableLogging(DGAdSetting.isDebug());
    }

    public static void initAdmob(Context context, boolean consent) {
        // context must be an Activity, since its per-activity preferences are used; any other
        // Context throws ClassCastException.
        SharedPreferences.Editor editor = ((Activity) context).getPreferences(Context.MODE_PRIVATE).edit();
        if (consent) {
            editor.putString("IABUSPrivacy_String", "1YNN");
        } else {
            editor.putString("IABUSPrivacy_String", "1YYN");
        }
        // commit writes synchronously, so the privacy string is stored before MobileAds.initialize
        // runs.
        editor.commit();
        try {
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    DGAdLog.d("MobileAds onInitializationComplete");
                }
            });
        } catch (Exception e) {
            // A failure to initialize is only logged, and the test-device setup below still runs.
            DGAdLog.d("MobileAds initialize fail");
        }
        if (DGAdSetting.isTestAdModel()) {
            // In test mode the device is registered by the upper-cased MD5 of its ANDROID_ID; an
            // empty hash skips registration.
            String hash = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            hash = DGAdUtils.md5(hash);
            if (!TextUtils.isEmpty(hash)) {
                List<String> testDeviceList = Arrays.asList(hash.toUpperCase());
                RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceList).build();
                MobileAds.setRequestConfiguration(configuration);
            }
        }
    }

    public static String getAdvertisingId() {
        SharedPreferences sharedPreferences = DGAdUtils.getSharedPreferences();
        // Null until the background lookup in inmobiDataUpload has stored an id at least once.
        String value = sharedPreferences.getString(kPlayAdId, null);
        return value;
    }

    public static boolean checkGooglePlayServices(final Activity activity) {
        final GoogleApiAvailabilityLight apiAvailability = GoogleApiAvailabilityLight.getInstance();
        if (null != apiAvailability) {
            int resultCode = 0;
            try {
                resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
                // True only for SUCCESS; update-required falls through to the dialog, and any
                // other code or an IllegalStateException gives false.
                if (resultCode == ConnectionResult.SUCCESS) {
                    return true;
                }
                if (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED != resultCode) {
                    return false;
                }
            } catch (IllegalStateException e) {
                return false;
            }
            // The dialog cannot be cancelled, and OK starts the resolution intent with request
            // code 1000.
            final Intent intent = apiAvailability.getErrorResolutionIntent(activity, resultCode, "");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(apiAvailability.getErrorString(resultCode));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivityForResult(intent, 1000);
                }
            });
            builder.setCancelable(false);
            // The dialog is skipped for a finishing activity; either way the method returns false.
            if (!activity.isFinishing()) {
                builder.show();
            }
        }
        return false;
    }

    public static void setListener(Listener listener) {
        Supports.listener = listener;
    }

    public interface Listener {
        public void onMaxInitialized(String countryCode);
    }
}
