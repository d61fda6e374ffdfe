/*
 * Hosts the Unity player as the app's only activity and connects it to native services: ad
 * mediation through the ADSupport singleton, in-app billing, analytics, remote config, cloud save
 * and sharing. onCreate builds the view tree, which is a UnityPlayer with an overlaid
 * RelativeLayout holding a fixed-size banner container. It also registers this activity with
 * several static helpers and starts two asynchronous chains: the Google ad-id callback, and the IP
 * lookup whose onIP result runs loadEcpm to set up mediation once. Lifecycle, key and touch
 * callbacks are forwarded to UnityPlayer and ADSupport, and most game-facing methods delegate to
 * ADSupport while pausing or resuming the banner, bbanner and native ads around full-screen
 * content. Ad and cloud events come back through listener objects and are relayed to Unity via
 * UnityMessenger, with two flags carrying state between a video's completion and its close.
 */
package com.ixnotia.android.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.splashscreen.SplashScreen;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dralerix.melteno.template.DDJni;
import com.dralerix.melteno.template.GameBaseHandlerInterface;
import com.dralerix.melteno.template.NativeHelper;
import com.dralerix.melteno.template.PubShareService;
import com.dralerix.melteno.template.SHNotification;
import com.dralerix.melteno.template.UnityFB;
import com.dralerix.melteno.template.UnityFirebase;
import com.dralerix.melteno.template.UnityShare;
import com.dralerix.melteno.template.UnityShareCallback;
import com.dralerix.melteno.template.Utils;
import com.lanvavo.diguogameshow.AppConfig;
import com.lanvavo.diguogameshow.MeltenoCloud;
import com.lanvavo.diguogameshow.MeltenoCloudListener;
import com.lanvavo.diguogameshow.MeltenoGameShow;
import com.lanvavo.diguogameshow.MeltenoGameShowDelegate;
import com.lanvavo.diguogameshow.MeltenoSta;
import com.lanvavo.diguogameshow.MeltenoStaListener;
import com.lanvavo.diguogameshow.FGAppItem;
import com.lanvavo.diguogameshow.FGHelper;
import com.lanvavo.diguogameshow.FGHelperDelegate;
import com.lanvavo.diguogameshow.FGOnDeviceIdsRead;
import com.melteno.billing.DDIap;
import com.melteno.billing.UnityIap;
import com.melteno.common.util.PrivacyUtil;
import com.melteno.sdk.TA;
import com.fenrezo.UnityMessenger;
import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdRemoteConfig;
import com.ixnotia.admediation.DGAdSetting;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdConsentDialog;
import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.android.DGFirebaseRemoteConfig;
import com.ixnotia.android.SpreadPrivacyPolicy;
import com.ixnotia.android.ToolKitHelper;
import com.google.android.gms.ads.AdSize;
import com.tinypiece.android.common.support.ADSupport;
import com.tinypiece.android.common.support.ADSupportListener;
import com.tinypiece.android.common.support.AdSupportListenerEx;
import com.tinypiece.android.common.support.UISupport;
import com.zenbevio.melteno.ABTest;
import com.zenbevio.melteno.Permissions;
import com.zenbevio.melteno.RemoteConfig;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnitySta;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.MultiWindowSupport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import solitaire.card.free.plus.R;

/**
 * The implemented interfaces let this instance be passed as the listener or delegate to
 * MeltenoSta, MeltenoCloud, FGHelper and RemoteConfig. Its own lifecycle callbacks come from
 * UnityPlayer, and GameBaseHandlerInterface receives the game's requests.
 */
public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents, GameBaseHandlerInterface, MeltenoStaListener, FGHelperDelegate, MeltenoCloudListener, RemoteConfig.OnCompleteListener {
    /**
     * Created during construction, which the framework performs on the main thread, so runnables
     * posted through loadHandlerPostMethod run on the main looper. The same handler is handed to
     * ADSupport as its game handle in onCreate.
     */
    public Handler mHandler = new Handler();
    protected UnityPlayer mUnityPlayer;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * One-shot request: setWillPausingAllAdsOnNativeShow sets it and the next showNativeAD call
     * consumes it, resetting it to false, so it affects a single native show.
     */
    protected boolean mWillPausingAllAdsOnNativeShow = false;
    /**
     * Marks that the next interstitial close should also be reported to Unity as videoDismiss(2).
     * Both the mediation path and the MeltenoGameShow path check it and clear it. onVideoDidClose
     * also clears it.
     */
    protected boolean willShowRewardInterstitial = false;
    protected String mVideoToken = null;
    /**
     * Guards loadEcpm so mediation setup runs at most once per activity instance, even if onIP is
     * delivered more than once.
     */
    private boolean mInitedSdk = false;
    public boolean isProductionEnvironment = true;
    /**
     * Placement of the most recently shown bbanner. hideBbanner with clean=true clears it.
     * onIabPurchaseFinished reads it so a no-ads purchase can hide whatever bbanner is still up.
     */
    private String mBbannerPlacement = null;
    /**
     * Created lazily by getBannerADLayout. Because the same instance is always returned, the view
     * added to the layout in onCreate is the same object that ADSupport receives as its banner
     * container.
     */
    private RelativeLayout mADContentLayout = null;
    /**
     * Bridges the gap between a video's completion and its close. For example, show → complete →
     * close yields videoDismiss(1). Show → close, or show → fail → close, yields videoDismiss(0).
     */
    private boolean mRewardedCompletedSuccess = false;

    private final static boolean AD_VIDEO_LOADING_OFF = true;
    private final static boolean EVENT_LOAD_BANNER = false;
    private final static boolean EVENT_LOAD_BBANNER = false;
    /**
     * In onCreate the interstitial, rewarded-video and native switches are ORed together. With the
     * interstitial switch true, the initial showAD call always runs.
     */
    private final static boolean EVENT_LOAD_INTERSTITIAL = true;
    private final static boolean EVENT_LOAD_REWAREDVIDEO = true;
    private final static boolean EVENT_LOAD_NATIVE = false;

    /**
     * Constant platform code reported to the game. isAmazon and isAndroid below likewise return
     * fixed values for this build.
     */
    @Override
    public int getPlatform() {
        return 2;
    }

    @Override
    public boolean isAmazon() {
        return false;
    }

    @Override
    public boolean isAndroid() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loads the native library first, before anything else in startup can reach native code.
        System.loadLibrary("fungame");
        // requestWindowFeature must be called before any content is set, so it has to precede
        // setContentView below or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // layoutInDisplayCutoutMode and the SHORT_EDGES constant only exist from API 28, hence the
        // version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Let the window extend into the display cutout area.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // The AndroidX splash screen must be installed before super.onCreate, which is why it sits
        // between the window setup and the superclass call.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        // Registers the activity with Utils before the helper calls below run.
        Utils.setActivity(this);
        // Remote config is fetched only on first open, or when an A/B group has already been
        // acknowledged. The result arrives asynchronously in onComplete.
        if (UnitySta.isFirstOpen() || ABTest.hasAckGroup()) {
            requestRemoteConfig();
        }
        MeltenoSta.setListener(this);
        MeltenoCloud.setListener(this);

        // The "unity" extra is passed through updateUnityCommandLineArguments and written back
        // into the intent before the UnityPlayer is constructed, so the player sees the updated
        // value.
        String unityParam = getIntent().getStringExtra("unity");
        String cmdLine = updateUnityCommandLineArguments(unityParam);
        getIntent().putExtra("unity", cmdLine);

        // The player becomes the activity's content view. requestFocus lets it receive key input
        // from the start.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // A full-screen RelativeLayout is added as a child of the player so native ad views can be
        // drawn over the game surface.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout contentLayout = new RelativeLayout(this);
        contentLayout.setLayoutParams(params);
        mUnityPlayer.addView(contentLayout);

        // The 320x50 dp container built by getBannerADLayout is placed in the overlay and, further
        // down, handed to ADSupport.
        final RelativeLayout bannerADLayout = getBannerADLayout();
        contentLayout.addView(bannerADLayout);

        UISupport.getInstance().setMainView(mUnityPlayer);

        PubShareService.getInstance().setGameHandler(this);
        UnityFB.getInstance().onCreate();
        SHNotification.createNotificationDefaultChannel(this);
        // mADSupportListener is declared further down but is an instance-field initializer. It has
        // therefore already run during construction, so a non-null listener is passed here. The
        // same holds for dgGameDelegate below.
        ADSupport.getInstance(this).setGameHandle(mHandler);
        ADSupport.getInstance(this).setBannerContentLayout(bannerADLayout);
        ADSupport.getInstance(this).setADSupportListener(this.mADSupportListener);
        // This listener sends impression, click, dismiss, reward and revenue events to UnitySta
        // for analytics. It is separate from mADSupportListener, which relays ad lifecycle events
        // to Unity.
        ADSupport.getInstance(this).setAdListener(new AdSupportListenerEx() {
            @Override
            public void onAdImpression(String token, ADSupport.AdInfo adInfo) {
                UnitySta.onAdImpressionEvent(adInfo, token);

            }

            @Override
            public void onAdDidClick(String token, ADSupport.AdInfo adInfo) {
                UnitySta.onAdDidClick(adInfo, token);
            }

            @Override
            public void onAdDidDismiss(String token, ADSupport.AdInfo adInfo) {
                UnitySta.onAdDidDismiss(adInfo, token);
            }

            @Override
            public void onAdRewarded(String token, ADSupport.AdInfo adInfo) {
                UnitySta.onAdRewarded(adInfo, token);
            }

            @Override
            public void onRevenuePaid(ADSupport.AdInfo adInfo) {
                UnitySta.onRevenuePaid(adInfo);
            }
        });
        ADSupport.getInstance(this).loadMeltenoGameShow(this.dgGameDelegate);
        FGHelper.setDelegate(this);
        // The ad-id callback drives the rest of the game-show startup. Everything inside it runs
        // only after the id lookup reports back, not synchronously in onCreate.
        FGHelper.getGoogleAdId(UnityPlayerActivity.this, new FGOnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String adId) {
                // A null id is skipped, but the startup below still runs.
                if (adId != null)
                    Utils.setPlayAdId(adId);
                MeltenoGameShow.start();
                // The listener is registered before cacheAppConfig is requested. When the config
                // arrives, ad_cmp_continues_times is read as a float and truncated; for example,
                // 3.7 becomes 3. CMP init is then posted to the main thread with runOnUiThread.
                AppConfig.setListener(res -> {
                    boolean cmpOn = AppConfig.getGameFunctionSetting(UnityPlayerActivity.this, "ad_cmp_on", false);
                    int pauseTimes = (int) AppConfig.getGameFunctionSetting(UnityPlayerActivity.this, "ad_cmp_continues_times", 0.0F);
                    UnityPlayerActivity.this.runOnUiThread(() -> DGAdMediationManager.getInstance().initCMP(UnityPlayerActivity.this, cmpOn, pauseTimes));
                });
                MeltenoGameShow.cacheAppConfig();
                // Automatic banner spreading is enabled only when the manifest meta-data flag is
                // set.
                if (DGAdUtils.getMetaDataBoolean(UnityPlayerActivity.this, "com.melteno.dcb.banner.on"))
                    ADSupport.getInstance(UnityPlayerActivity.this).setAutoSpreadBanner(true);
                DGAdUtils.getMetaDataBoolean(UnityPlayerActivity.this, "com.melteno.dcb.more.on");
                // Local interstitials need both the AppConfig flag and the meta-data flag. If
                // attribution is not yet known, meaning null or with a null network, nothing is
                // cached or disabled here. Organic users get interstitials only when the
                // "Non-Organic" test switch is on, otherwise they are disabled. Non-organic users
                // are always cached. shouldDisplayMore applies the same organic rule.
                if (AppConfig.getIsLocalCBInterstititial() && DGAdUtils.getMetaDataBoolean(UnityPlayerActivity.this, "com.melteno.dcb.interstitial.on")) {
                    AdjustAttribution attribution = Adjust.getAttribution();
                    if (attribution != null && attribution.network != null) {
                        if (UnityAdjust.isOrganic(attribution)) {// 自然用户调试
                            if (DDJni.isTestOn("Non-Organic"))
                                MeltenoGameShow.cacheInterstitial();
                            else
                                MeltenoGameShow.setInterstitialEnable(false);
                        } else {//非自然用户
                            MeltenoGameShow.cacheInterstitial();
                        }
                    }
                }
            }
        });//GoogleAdID
        // The adaptive banner width uses the smaller screen dimension in dp, so the portrait size
        // is used even in landscape. For example, an 800x360 dp screen gives a width of 360. The
        // resulting ad size is stored as the global banner size.
        if (DGAdUtils.isAdmobAdaptiveBannerOn()) {
            int adWidth = Math.min(DGAdDips.screenWidthAsIntDips(this), DGAdDips.screenHeightAsIntDips(this));
            AdSize adSize = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth);

            DGAdBannerView.setBannerSize(new Point(adSize.getWidth(), adSize.getHeight()));
        }
        // Seeds the ads layer with FGHelper's country code. onIP replaces it once the IP lookup
        // returns a non-empty country.
        DGAdUtils.setCountryCode(FGHelper.getCountryCode());
        // The lookup answers through onIP on the MeltenoSta listener registered earlier in
        // onCreate. That listener must be set before this call so the result is delivered.
        MeltenoSta.queryIP();
        // The constants make this condition true, so a showAD call with the banner off runs once
        // on every create.
        if (EVENT_LOAD_INTERSTITIAL || EVENT_LOAD_REWAREDVIDEO || EVENT_LOAD_NATIVE) {
            this.showAD(false, false, 0);
        }

        // Share results reported through the static UnityShare callback are forwarded to Unity as
        // a completed flag.
        UnityShare.sUnityShareCallback = new UnityShareCallback() {
            @Override
            public void onUnityShareResult(boolean completed) {
                UnityMessenger.onUnityShareResult(completed);
            }
        };

        // Attribution can still be null at this point. It is tracked only when present.
        AdjustAttribution attribution = Adjust.getAttribution();
        if (attribution != null) {
            TA.trackAttribution(attribution);
        }
        Supports.checkGooglePlayServices(this);
    }


    /**
     * Builds the container once at 320x50 dp, converted to pixels with the display density and
     * truncated by the int cast. At density 2.0 this gives 640x100 px. Later calls return the same
     * instance.
     */
    private RelativeLayout getBannerADLayout() {
        if (this.mADContentLayout == null) {
            this.mADContentLayout = new RelativeLayout(this);

            int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
            int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            this.mADContentLayout.setLayoutParams(params);
        }
        return this.mADContentLayout;
    }

    /**
     * Re-applied at several points: onStart, onResume, focus gain, and after interstitials and
     * videos close.
     */
    public void hideSystemUI() {
        UISupport.getInstance().hideSystemUI();
    }

    @Override
    public void loadHandlerPostMethod(Runnable r) {
        this.mHandler.post(r);
    }

    @Override
    public float showAD(final boolean isBannerOn, final boolean isBottomBanner, final int offsetY) {
        return showBanner(AppConfig.getHBannerShowTime(), isBannerOn, isBottomBanner, offsetY, null, null);
    }

    @Override
    public float showBanner(final float timeInterval, final boolean isBannerOn, final boolean isBottomBanner, final int offsetY, final String normalToken, final String horzToken) {
        return ADSupport.getInstance(this).showBanner(timeInterval, isBannerOn, isBottomBanner, offsetY, normalToken, horzToken);
    }

    /**
     * Empty here. It is protected so subclasses can override it.
     */
    protected void delayedShowNormalAlert(final float interval) {
    }

    @Override
    public void pauseADBanner() {
        ADSupport.getInstance(this).pauseADBanner();
    }

    @Override
    public void resumeADBanner() {
        ADSupport.getInstance(this).resumeADBanner();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UnityIap.getInstance().onStart();
        hideSystemUI();
        ADSupport.getInstance(this).onStart();

        if (!(MultiWindowSupport.getAllowResizableWindow(this)))
            return;

        mUnityPlayer.resume();
    }

    @Override
    public void onUnityPlayerUnloaded() {
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
        ADSupport.getInstance(this).onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        ADSupport.getInstance(this).onDestroy();
        mUnityPlayer.destroy();
        super.onDestroy();
        DDIap.getInstance().onDestroy();
        System.exit(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ADSupport.getInstance(this).onPause();
        ADSupport.getInstance(this).setSuspend(true);

        MeltenoGameShow.onPause();
        UnityIap.getInstance().onPause();

        // Notifications are switched on while the activity is paused and switched off again in
        // onResume.
        SHNotification.switchNotification(true);
        MultiWindowSupport.saveMultiWindowMode(this);

        if (MultiWindowSupport.getAllowResizableWindow(this))
            return;

        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUI();
        ADSupport.getInstance(this).onResume();

        MeltenoGameShow.onResume();
        UnityIap.getInstance().onResume();

        SHNotification.switchNotification(false);
        // In resizable mode the player is normally resumed by onStart. Here it is resumed only
        // when the multi-window mode has just changed to true. In non-resizable mode it is always
        // resumed.
        if (MultiWindowSupport.getAllowResizableWindow(this)
                && !MultiWindowSupport.isMultiWindowModeChangedToTrue(this))
            return;

        mUnityPlayer.resume();
    }

    @Override
    protected void onStop() {
        // Mirrors onStart: the player is paused here only when resizable windows are allowed.
        super.onStop();
        UnityIap.getInstance().onStop();
        ADSupport.getInstance(this).onStop();

        if (!(MultiWindowSupport.getAllowResizableWindow(this)))
            return;

        mUnityPlayer.pause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    /**
     * Only TRIM_MEMORY_RUNNING_CRITICAL is forwarded to the player as low memory. Other trim
     * levels are passed to the superclass only.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    /**
     * Invoked through the handler from onBackPressed, and it delegates the prompt to DDJni.
     */
    public void _onBackPressed() {
        DDJni.showExitConfirmDlg();
    }

    @Override
    public void onBackPressed() {
        if (ADSupport.getInstance(this).onBackPressed())
            return;

        loadHandlerPostMethod(new Runnable() {
            @Override
            public void run() {
                _onBackPressed();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        ADSupport.getInstance(this).onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
        if (hasFocus)
            hideSystemUI();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DDIap.getInstance().onActivityResult(requestCode, resultCode, data);
        UnityFB.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        ADSupport.getInstance(this).onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * These interface methods do no work in this activity. pauseMCAdStickee and resumeMCAdStickee
     * are still called from the native-ad and dialog paths, where they run as no-ops.
     */
    @Override
    public void startGAIScreenForApp(String screenName) {
    }

    @Override
    public void loadAD() {
    }

    @Override
    public void setIsPlayingMiniGame(boolean isPlayingMiniGame) {
    }

    @Override
    public void pauseMCAdStickee() {
    }

    @Override
    public void resumeMCAdStickee() {
    }

    @Override
    public void setADLayoutUp(boolean isUp) {
    }

    /**
     * Ad queries and show requests from the game are forwarded to ADSupport unchanged, and their
     * boolean results come from it.
     */
    @Override
    public boolean showGameInterstitialAd(String token, String placement) {
        return ADSupport.getInstance(this).showGameInterstitialAd(token, placement);
    }

    @Override
    public boolean isGameInterstitialAdReady(String placement) {
        return ADSupport.getInstance(this).isGameInterstitialAdReady(placement);
    }

    @Override
    public boolean showAdWithPlatforms(String token, String placement, final long platforms) {
        return ADSupport.getInstance(this).showAdWithPlatforms(token, placement, platforms);
    }

    @Override
    public boolean hasAdWithPlatforms(String placement, final long platforms) {
        return ADSupport.getInstance(this).hasAdWithPlatforms(placement, platforms);
    }

    @Override
    public boolean showGameRewardedInterstitialAd() {
        return ADSupport.getInstance(this).showRewardedGameInterstitialAd();
    }

    @Override
    public boolean isGameRewardedInterstitialAdReady() {
        return ADSupport.getInstance(this).isGameRewardedInterstitialAdReady();
    }

    /**
     * Readiness is exactly ADSupport's answer.
     */
    @Override
    public boolean isRewardVideoReady() {
        if (ADSupport.getInstance(this).isRewardVideoReady()) {
            return true;
        }

        return false;
    }

    @Override
    public void showRewardVideo() {
        if (ADSupport.getInstance(this).isRewardVideoReady()) {
            ADSupport.getInstance(this).showRewardVideo();
        }
    }

    @Override
    public void setRewardVideoToken(final String token) {
        mVideoToken = token;
        ADSupport.getInstance(this).setRewardedVideoToken(token);
    }

    @Override
    public void setWillShowRewardInterstitial(final boolean bShow) {
        this.willShowRewardInterstitial = bShow;
    }

    /**
     * Only sets the flag. The pausing happens on the next showNativeAD call.
     */
    @Override
    public void setWillPausingAllAdsOnNativeShow() {
        this.mWillPausingAllAdsOnNativeShow = true;
    }


    @Override
    public boolean hasNativeAd() {
        return ADSupport.getInstance(this).hasNativeAd();
    }

    //return admob native
    @Override
    public boolean hasAdMobNativeAd() {
        return ADSupport.getInstance(this).hasAdmobNativeAd();
    }

    @Override
    public void setNativeAdRect(final float x, final float y, final float width, final float height) {
        ADSupport.getInstance(this).setNativeAdRect(x, y, width, height, true);
    }

    @Override
    public void showNativeAD(final String tag, final String token) {
        if ((tag == null || tag.isEmpty()) && (token == null || token.isEmpty())) {
            this.resumeNativeAD(token);
            return;
        }

        ADSupport.getInstance(this).showNativeAd(token, tag);
        pauseADBanner();
        pauseBbanner();

        if (this.mWillPausingAllAdsOnNativeShow) {
            this.pauseMCAdStickee();
            this.mWillPausingAllAdsOnNativeShow = false;
        }
    }

    @Override
    public void showNativeAD(final String tag, final float x, final float y, final float width, final float height, final String token) {
        ADSupport.getInstance(this).setNativeAdRect(x, y, width, height, true);
        ADSupport.getInstance(this).showNativeAd(token, tag);
        pauseADBanner();
        pauseBbanner();
        if (this.mWillPausingAllAdsOnNativeShow) {
            this.pauseMCAdStickee();
            this.mWillPausingAllAdsOnNativeShow = false;
        }
    }

    @Override
    public void hideNativeAD(final boolean reload) {
        ADSupport.getInstance(this).hideNativeAd(reload);
        this.resumeADBanner();
        this.resumeBbanner();

        this.resumeMCAdStickee();
    }

    @Override
    public void doPresentAnimation(NativeHelper.NativeAnimation animation, long delay) {
        ADSupport.getInstance(this).doPresentAnimation(animation, delay);
    }

    @Override
    public void pauseNativeAD() {
        ADSupport.getInstance(this).pauseNativeAd();
    }

    /**
     * The no-argument form is used by the listener callbacks. The String overload is the interface
     * method.
     */
    public void resumeNativeAD() {
        ADSupport.getInstance(this).resumeNativeAd();
    }

    @Override
    public void resumeNativeAD(final String tag) {
        ADSupport.getInstance(this).resumeNativeAd(tag);
    }

    /**
     * Paired with resumeExitDialog around the pause dialog in mADSupportListener.
     */
    public void pauseExitDialog() {
        ADSupport.getInstance(this).pauseExitDialog();
    }

    public void resumeExitDialog() {
        ADSupport.getInstance(this).resumeExitDialog();
    }

    @Override
    public boolean hasTapjoyRewards() {
        return ADSupport.getInstance(this).hasTapjoyRewards();
    }

    @Override
    public void showTapjoyRewards() {
        ADSupport.getInstance(this).showTapjoyRewards();
    }

    @Override
    public void initSdk() {
        if (!UnityIap.getInstance().isInited()) {
            DGAdAssert.checkState(UnityIap.getInstance().setup(this), "Iap 配置错误！");
        }
    }

    @Override
    public void loadEcpm() {
        if (this.mInitedSdk)
            return;

        this.mInitedSdk = true;

        DGAdSetting.setExceptionHandler(new DGAdSetting.ExceptionHandler() {
            @Override
            public void onException(Throwable e) {
                UnityFirebase.recordException(e);
            }

            @Override
            public void setExceptionCustomKey(final String key, final String value) {
                UnityFirebase.setCrashlyticsCustomKey(key, value);
            }
        });

        // Mediation config reads are answered from AppConfig game settings. Ints are read as
        // floats and truncated, so 2.9 becomes 2. Doubles are narrowed to float, so only float
        // precision survives.
        DGAdRemoteConfig.getInstance().setListener(new DGAdRemoteConfig.Listener() {
            @Override
            public boolean getBoolForKey(final String key, final boolean defaultValue) {
                return AppConfig.getGameFunctionSettingBool(key, defaultValue);
            }

            @Override
            public int getIntForKey(final String key, final int defaultValue) {
                return (int) AppConfig.getGameFunctionSettingFloat(key, defaultValue);
            }

            @Override
            public double getDoubleForKey(final String key, final double defaultValue) {
                return AppConfig.getGameFunctionSettingFloat(key, (float) defaultValue);
            }

            @Override
            public String getStringForKey(final String key, final String defaultValue) {
                return AppConfig.getGameFunctionSettingString(key, defaultValue);
            }
        });

        // The "ad" test switch turns on debug mode, test ads, test bidding and toast debugging
        // together.
        if (DDJni.isTestOn("ad")) {
            DGAdSetting.setDebug(true);
            DGAdSetting.setTestAdModel(true);
            DGAdSetting.setTestBiddingModel(true);
            DGAdMediationManager.getInstance().enableToastDebug(true);
        }

        ADSupport.getInstance(this).loadEcpm();

        // A tap on any consent-dialog URL opens the privacy policy, whatever the URL type. The
        // consent result on dismiss is relayed to Unity.
        DGAdMediationManager.getInstance().setCMPConsentDialogListener(new DGAdConsentDialog.Listener() {
            @Override
            public void onClickUrl(final DGAdConsentDialog.UrlType type) {
                SpreadPrivacyPolicy.showPrivacyPolicy(UnityPlayerActivity.this);
            }

            @Override
            public void onDismissWithConsent(final boolean consent) {
                UnityMessenger.onConsentDismissWithResult(consent);
            }
        });
    }

    @Override
    public void onIabPurchaseFinished(String sku) {
        if (UnityIap.isIAPNoAD()) {
            showAD(false, false, 0);
            if (mBbannerPlacement != null)
                hideBbanner(mBbannerPlacement, true);

            DGAdMediationManager.getInstance().setNoAdDefault();
        }
    }

    @Override
    public boolean hasBbanner(final String placement) {
        return ADSupport.getInstance(this).hasBbanner(placement);
    }

    @Override
    public void showBbanner(final String token, final String placement, final Rect frame, final boolean opengl) {
        this.mBbannerPlacement = placement;
        ADSupport.getInstance(this).showBbanner(token, placement, frame, opengl);
    }

    @Override
    public void hideBbanner(final String placement, final boolean clean) {
        if(clean) {
            this.mBbannerPlacement = null;
        }

        ADSupport.getInstance(this).hideBbanner(placement, clean);
    }

    @Override
    public void resumeBbanner(final String placement, final String token) {
        ADSupport.getInstance(this).resumeBbanner(placement, token);
    }

    public void pauseBbanner() {
        ADSupport.getInstance(this).pauseBbanner();
    }

    public void resumeBbanner() {
        ADSupport.getInstance(this).resumeBbanner();
    }

    @Override
    public void showExitConfirmDlg() {
        new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL)
                .setTitle(R.string.app_name)
                .setMessage(R.string.dlg_exit_title)
                .setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UnityMessenger.onAppQuit();
                    }
                })
                .setNegativeButton(R.string.dlg_cancel, null).show();
    }

    @Override
    public boolean hasMeltenoInterstitial() {
        return ADSupport.getInstance(this).hasMeltenoInterstitial();
    }

    @Override
    public void showMeltenoInterstitial(final String token) {
        ADSupport.getInstance(this).showMeltenoInterstitial(token);
    }

    @Override
    public boolean hasNativeAdX() {
        return ADSupport.getInstance(this).hasNativeAdX();
    }

    @Override
    public void showNativeAdX(final String tag, final String token, final int pos) {
        this.pauseADBanner();
        this.pauseNativeAD();
        this.pauseBbanner();
        this.pauseMCAdStickee();

        ADSupport.getInstance(this).showNativeAdX(tag, token, pos);
    }

    @Override
    public void onCloudAuth(final String raw) {
        UnityMessenger.onCloudAuth(raw);
    }

    @Override
    public void onCloudPullData(final String raw) {
        UnityMessenger.onCloudPullData(raw);
    }

    @Override
    public void onCloudPushData(final String raw) {
        UnityMessenger.onCloudPushData(raw);
    }

    @Override
    public void onCloudPullDeviceData(final String raw) {
        UnityMessenger.onCloudPullDeviceData(raw);
    }

    @Override
    public void onCloudPushDeviceData(final String raw) {
        UnityMessenger.onCloudPushDeviceData(raw);
    }

    @Override
    public void onNetworkInfo(final String raw) {
        UnityMessenger.onNetworkInfo(raw);
    }

    @Override
    public void onIP(final String country, final String currencyCode, final boolean success) {
        if (!TextUtils.isEmpty(country)) {
            DGAdUtils.setCountryCode(country);
            UnitySta.setCountryCode(country);

            JSONObject properties = new JSONObject();
            try {
                properties.put("country_code", country);
            } catch (JSONException e) {
            }

            TA._setSuperProperties(properties);
        }

        TA.enableAutoTrack();

        loadEcpm();

        // An empty country falls back to FGHelper's code for the toolkit init and for the EEA
        // check that feeds gatherDMA.
        final String rawCountry = TextUtils.isEmpty(country) ? FGHelper.getCountryCode(this) : country;
        ToolKitHelper.init(getApplication(), rawCountry,true,false);
        UnityAdjust.gatherDMA(PrivacyUtil.isEEAUser(TextUtils.isEmpty(country) ? FGHelper.getCountryCode() : country));
    }

    @Override
    public void runOnGameThread(final Runnable runnable) {
        FGHelper.runOnUIThread(runnable);
    }

    /**
     * Relays mediation ad events to Unity, and resumes or pauses the other ad surfaces when
     * full-screen content or dialogs come and go.
     */
    private ADSupportListener mADSupportListener = new ADSupportListener() {

        @Override
        public void onBannerDidShow(final String id, final String adType) {
            UnityMessenger.onBannerShown(id, adType);
        }

        @Override
        public void onBannerDidClick(final String id, final String adType) {
            UnityMessenger.onBannerClicked(id, adType);
        }

        @Override
        public void onBbannerDidShow(final String id, final String adType) {
            UnityMessenger.onBbannerShown(id, adType);
        }

        @Override
        public void onBbannerDidClick(final String id, final String adType) {
            UnityMessenger.onBbannerClicked(id, adType);
        }

        @Override
        public void onNativeDidLoad(final String id, final String adType) {
        }

        @Override
        public void onBbannerDidLoad(final String id, final String adType) {
        }

        @Override
        public void onBannerDidLoad(String id, String adType) {

        }


        @Override
        public void onInterstitialDidLoad(String id, final String adType) {
            UnityMessenger.onInterstitialLoaded(id, adType);
        }

        @Override
        public void onInterstitialDidShow(final String id, final String adType) {
            UnityMessenger.onInterstitialShown(id, adType);
        }

        @Override
        public void onInterstitialDidClick(final String id, final String adType) {
            resumeADBanner();
            resumeNativeAD();
            resumeBbanner();

            hideSystemUI();
            UnityMessenger.onInterstitialClicked(id, adType);
        }

        @Override
        public void onInterstitialDidDismiss(final String id, final String adType) {
            resumeADBanner();
            resumeNativeAD();
            resumeBbanner();

            hideSystemUI();
            UnityMessenger.onInterstitialDismissed(id, adType);

            if (willShowRewardInterstitial) {
                setWillShowRewardInterstitial(false);
                UnityMessenger.videoDismiss(2);
            }
        }


        @Override
        public void onVideoDidLoad(String id, final String adType) {
            UnityMessenger.onRewardedVideoLoaded(id, adType);
        }

        @Override
        public void onVideoDidShow(final String id, final String adType) {
            mRewardedCompletedSuccess = false;
            UnityMessenger.onRewardedVideoShown(id, adType);
        }

        @Override
        public void onVideoDidClick(final String id, final String adType) {
            UnityMessenger.onRewardedVideoClicked(id, adType);
        }

        @Override
        public void onVideoDidClose(final String id, final String adType) {
            hideSystemUI();
            setWillShowRewardInterstitial(false);
            UnityMessenger.onRewardedVideoDismissed(id, adType);
            if (mRewardedCompletedSuccess)
                UnityMessenger.videoDismiss(1);
            else
                UnityMessenger.videoDismiss(0);
            mRewardedCompletedSuccess = false;
        }

        @Override
        public void onVideoDidComplete(final String id, final String adType) {
            mRewardedCompletedSuccess = true;
            UnityMessenger.onRewardedVideoCompleted(id, adType);
        }

        @Override
        public void onVideoDidFailToPlay(final String id, final String adType) {
            mRewardedCompletedSuccess = false;
        }

        @Override
        public void onNativeDidShow(String id, String adType) {
            UnityMessenger.onNativeAdShown(id, adType);
        }

        @Override
        public void onNativeDidClick(String id, String adType) {
            UnityMessenger.onNativeAdClicked(id, adType);
        }

        @Override
        public void onAdMediationDidLaunch() {
        }

        @Override
        public void onExitDialogDidCancel() {
            resumeADBanner();
            resumeNativeAD();
            resumeBbanner();
            resumeMCAdStickee();
        }

        @Override
        public void onPauseDialogDidShow() {
            pauseADBanner();
            pauseNativeAD();
            pauseBbanner();
            pauseMCAdStickee();
            pauseExitDialog();
        }

        @Override
        public void onPauseDialogDidClose() {
            resumeADBanner();
            resumeNativeAD();
            resumeBbanner();
            resumeMCAdStickee();
            resumeExitDialog();
            UnityMessenger.onNativeXDismissed("");
        }

        @Override
        public void tapjoyContentIsReady() {
            UnityMessenger.tapjoyContentIsReady();
        }

        @Override
        public void addTapjoyCurrency(int amount) {
            UnityMessenger.addTapjoyCurrency(amount);
        }

    };

    /**
     * Receives events from MeltenoGameShow's own ads. Most callbacks hop to the UI thread before
     * messaging Unity.
     */
    private MeltenoGameShowDelegate dgGameDelegate = new MeltenoGameShowDelegate() {
        @Override
        public void didDisplayInterstitial(String token, FGAppItem fgAppItem) {
            UnityMessenger.interstitialDidShow(token);
            if (fgAppItem == null || fgAppItem.adjust_tracker == null || fgAppItem.adjust_tracker.isEmpty())
                return;
            UnityAdjust.adjustTrackUrl(UnityAdjust.impressionTrackUrl,
                    fgAppItem.adjust_tracker, getPackageName(), "interstitial", fgAppItem.adjust_creative);
        }

        @Override
        public void didCloseInterstitial() {
            UnityPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.interstitialDidClose("");
                    if (willShowRewardInterstitial) {
                        setWillShowRewardInterstitial(false);
                        UnityMessenger.videoDismiss(2);
                    }
                }
            });
        }

        @Override
        public void didClickInterstitial(String token, FGAppItem fgAppItem) {
            UnityMessenger.interstitialDidClick(token);
            if (fgAppItem == null || fgAppItem.adjust_tracker == null || fgAppItem.adjust_tracker.isEmpty())
                return;
            UnityAdjust.adjustTrackUrl(UnityAdjust.clickTrackUrl,
                    fgAppItem.adjust_tracker, getPackageName(), "interstitial", fgAppItem.adjust_creative);
        }

        @Override
        public void didReciveError(String event, String key, String description) {

        }

        @Override
        public void didDisplayMore(final String token) {
            UnityPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.moreDidShow(token);
                }
            });
        }

        @Override
        public void didClickMore(String token) {

        }

        @Override
        public void didDisplayStartInterstitial(final String token) {
            UnityPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.startInterstitialDidShow(token);
                }
            });
        }

        @Override
        public void didClickStartInterstitial(final String token) {
            UnityPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.startInterstitialDidClick(token);
                }
            });
        }

        @Override
        public void didCacheAlertData() {

        }

        @Override
        public void didDisplayAlert(String token) {

        }

        @Override
        public void didClickAlert(String token) {

        }

        @Override
        public void didDisplayNative(String token) {

        }

        @Override
        public void didClickNative(String token) {

        }

        @Override
        public void didHideNative(String token) {

        }

        @Override
        public void didDisplayStickee(final String token) {
            UnityPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.stickeeDidShow(token);
                }
            });
        }

        @Override
        public void didClickStickee(final String placement) {
            UnityPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.stickeeDidClick(placement);
                }
            });
        }

        @Override
        public void didDisplayBanner(String token, FGAppItem fgAppItem) {
            if (fgAppItem == null || fgAppItem.adjust_tracker == null || fgAppItem.adjust_tracker.isEmpty())
                return;
            UnityAdjust.adjustTrackUrl(UnityAdjust.impressionTrackUrl,
                    fgAppItem.adjust_tracker, getPackageName(), "banner", fgAppItem.adjust_creative);
        }

        @Override
        public void didClickBanner(String token, FGAppItem fgAppItem) {
            if (fgAppItem == null || fgAppItem.adjust_tracker == null || fgAppItem.adjust_tracker.isEmpty())
                return;
            UnityAdjust.adjustTrackUrl(UnityAdjust.clickTrackUrl,
                    fgAppItem.adjust_tracker, getPackageName(), "banner", fgAppItem.adjust_creative);
        }

        @Override
        public void didHideBanner(String token) {

        }

        @Override
        public boolean shouldDisplayInterstitial() {
            return true;
        }

        @Override
        public boolean shouldDisplayMore() {
            AdjustAttribution attribution = Adjust.getAttribution();
            if (attribution == null || attribution.network == null)
                return false;
            if (!UnityAdjust.isOrganic(attribution))
                return true;
            if (DDJni.isTestOn("Non-Organic"))
                return true;
            return false;
        }

        @Override
        public void didRefreshMore(final long valid, final long all) {
            UnityPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.moreDidRefresh(valid, all);
                }
            });
        }
    };

    /**
     * Returns its input unchanged. Subclasses can override it, and onCreate writes the result back
     * into the intent.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    /**
     * The implementation must be set before fetch. The result is delivered to onComplete on this
     * activity.
     */
    public void requestRemoteConfig() {
        RemoteConfig.setImpl(new DGFirebaseRemoteConfig());
        RemoteConfig.fetch(this, this);
    }

    @Override
    public void onComplete(boolean isSuccess, boolean fromRemote) {
        // Unity learns whether the fetch succeeded. The warning log is written only when the DDJni
        // test check passes.
        UnityMessenger.onRemoteConfigSuccess(isSuccess);
        boolean isDebug = DDJni.isTestOn("");
        if (isDebug)
            Log.w("FirebaseRemoteConfig", "firebase request: " + isSuccess);
    }

    @Override
    public String getAdjustId() {
        String res = Adjust.getAdid();
        if (res != null) {
            return res;
        }

        return "";
    }

    @Override
    public void saveAssetsFileToSD(final String fileName) {
    }

    public void showChartboost(String tag) {
    }
}
