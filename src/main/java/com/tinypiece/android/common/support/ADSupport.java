/*
 * Bridges the game and the ad mediation as a single instance bound to the first activity, which
 * registers itself with the lifecycle manager and the native helper as soon as it is made. A show
 * request records the game's token on the placement (set for banners, pushed for full-screen ads),
 * then posts the view work to mHandler, which is the main looper until setGameHandle replaces it.
 * The mediation's callbacks read that token back, with native ads carrying their own, and pass the
 * events to mListener and, for impressions, clicks, dismissals, rewards and revenue that come with
 * info, to mListenerEx; a dismissal or a failure to show pops the token. Shared flags tie the
 * parts together: mSuspended blocks full-screen shows, mFullScreenShowing answers back presses,
 * and mNativeShown with mNativePaused decide whether resumeNativeAd() brings a native ad back. Set
 * the listeners before loadEcpm, since its launch notice is sent only once.
 */
package com.tinypiece.android.common.support;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.dralerix.melteno.template.NativeHelper;
import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdNativeHelper;
import com.ixnotia.admediation.DGAdNativeHelperListener;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.placement.DGAdBannerPlacement;
import com.ixnotia.admediation.type.DGAdAnchor;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;
import com.lanvavo.diguogameshow.FGBannerView;
import com.lanvavo.diguogameshow.MeltenoGameShow;
import com.lanvavo.diguogameshow.MeltenoGameShowDelegate;
import com.lanvavo.diguogameshow.MeltenoGameShowResponder;

/**
 * The game's ads: it starts the mediation, shows and hides its placements for the game, and turns
 * their events into the game's listener calls (with the token the game showed each ad with) and
 * the analytics listener's calls (with the ad's details). View work runs on the game's handler.
 */
public class ADSupport implements DGAdPlacement.DGAdPlacementListener, DGAdLifecycleManager.DGAdLifecycleListener, DGAdNativeHelperListener {
    /**
     * Fixed placement names in the mediation config; interstitials, bbanners and platform-limited
     * shows take their placement name from the game instead.
     */
    private static final String BANNER = "banner_0";
    private static final String INTERSTITIAL_REWARDED = "fullscreen_1";
    private static final String REWARDED_VIDEO = "rewardedvideo_0";
    private static final String NATIVE = "native_0";

    private static ADSupport sInstance;
    private final Activity mActivity;
    /**
     * Main-thread handler until setGameHandle replaces it; each post() goes to whichever handler
     * is set at the moment of posting.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Container the self-promo banner is added to; while it is null, showSpreadBanner does
     * nothing.
     */
    private RelativeLayout mBannerContentLayout;
    private ADSupportListener mListener;
    private AdSupportListenerEx mListenerEx;
    /**
     * Off by default, so the self-promo banner never appears until setAutoSpreadBanner(true).
     */
    private boolean mAutoSpreadBanner = false;
    /**
     * Cleared by onResume as well as by setSuspend(false), but set only through setSuspend.
     */
    private boolean mSuspended = false;
    /**
     * Set on the impression of a full-screen ad and cleared on its dismissal or a failure; it is
     * what onBackPressed(Activity) returns.
     */
    private boolean mFullScreenShowing = false;
    /** The game shows a native ad and has not hidden it. */
    private boolean mNativeShown = false;
    /** A pause hid the native ad the game was showing. */
    private boolean mNativePaused = false;
    /**
     * Pushed by each showRewardVideo and kept until setRewardedVideoToken changes it, so
     * successive videos share one token.
     */
    private String mRewardedVideoToken;
    /**
     * Last bbanner placement shown or resumed by name; pauseBbanner and resumeBbanner() act on it,
     * and it is set only inside the posted work, once the placement exists.
     */
    private String mBbannerPlacement;

    private ADSupport(Activity activity) {
        mActivity = activity;
        // Registered once, in the constructor: a later getInstance with another activity returns
        // this instance, still bound to the first activity.
        DGAdLifecycleManager.getInstance().addListener(this);
        DGAdNativeHelper.getInstance().setListener(this);
    }

    /**
     * The one instance, made with the first activity asked for.
     */
    public static synchronized ADSupport getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new ADSupport(activity);
        }
        return sInstance;
    }

    /**
     * The details of an ad, with its type and network as their config names.
     */
    public static class AdInfo {
        private final DGAdInfo mInfo;

        AdInfo(DGAdInfo info) {
            // Keeps a reference to the info, so each getter reads it at call time.
            mInfo = info;
        }

        public boolean isFullScreenAd() {
            return mInfo.getAdType().isFullScreenAd();
        }

        public boolean isInterstitialAd() {
            // An exact type match, unlike the type's own full-screen and rewarded checks used
            // beside it.
            return mInfo.getAdType() == DGAdType.Interstitial;
        }

        public boolean isRewardedAd() {
            return mInfo.getAdType().isRewardedAd();
        }

        public boolean isBanner() {
            return mInfo.getAdType().isBanner();
        }

        public boolean isHighGradeAd() {
            return mInfo.getGrade() == DGAdCacheGroupGrade.High;
        }

        public boolean isFacebookAd() {
            return mInfo.getPlatform() == DGAdPlatform.Facebook;
        }

        public boolean getIsSubs() {
            return mInfo.getIsSubs();
        }

        public boolean isMaxMediation() {
            return mInfo.isMaxMediation();
        }

        public String getAdType() {
            return DGAdConfig.adTypeToString(mInfo.getAdType());
        }

        public String getPlatform() {
            return DGAdConfig.platformToString(mInfo.getPlatform());
        }

        public String getTransactionId() {
            return mInfo.getTransactionId();
        }

        public String getNetworkPlacementId() {
            return mInfo.getNetworkPlacementId();
        }

        public String getUnitId() {
            // The mediation's platform id is exposed under the name unit id.
            return mInfo.getPlatformId();
        }

        public String getCurrency() {
            return mInfo.getCurrency();
        }

        public double getPrice() {
            return mInfo.getPrice();
        }

        public DGAdCacheGroupGrade getAdGrade() {
            return mInfo.getGrade();
        }
    }

    public void setGameHandle(Handler handler) {
        mHandler = handler;
        // The same handler goes to the mediation utilities as well; runnables posted before this
        // call still run on the previous handler.
        DGAdUtils.setHandler(handler);
    }

    public void setBannerContentLayout(RelativeLayout layout) {
        mBannerContentLayout = layout;
    }

    public void setADSupportListener(ADSupportListener listener) {
        mListener = listener;
    }

    public void setAdListener(AdSupportListenerEx listener) {
        mListenerEx = listener;
    }

    public void loadMeltenoGameShow(MeltenoGameShowDelegate delegate) {
        MeltenoGameShowResponder.setDelegate(delegate);
    }

    /**
     * With it on, the self-promo banner stands in while the mediation has no banner.
     */
    public void setAutoSpreadBanner(boolean on) {
        mAutoSpreadBanner = on;
    }

    /**
     * Starts the mediation once; the game hears that it launched.
     */
    public void loadEcpm() {
        // The game is told on the calling thread as soon as launch returns; with no game listener
        // set yet, the notice is lost.
        DGAdMediationManager.getInstance().launch(mActivity, this);
        if (mListener != null) {
            mListener.onAdMediationDidLaunch();
        }
    }

    /**
     * Looked up again on each call and may be null, so every caller checks the result before use.
     */
    private DGAdPlacement placement(String name) {
        return DGAdMediationManager.getInstance().getPlacement(name);
    }

    /**
     * Queues the work instead of running it, so the show and hide methods return before anything
     * changes on screen.
     */
    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Shows the banner along the bottom or top edge, or hides it; the height it takes, in pixels.
     */
    public float showBanner(float interval, final boolean isBannerOn, final boolean isBottom, int offsetY,
                            final String normalToken, String horzToken) {
        post(new Runnable() {
            @Override
            public void run() {
                DGAdBannerPlacement banner = (DGAdBannerPlacement) placement(BANNER);
                if (banner == null) {
                    return;
                }
                if (isBannerOn) {
                    // The banner's token is set, whereas full-screen shows push one that a
                    // dismissal later pops.
                    banner.getTokens().set(normalToken);
                    banner.setPosition(!isBottom, DGAdAnchor.Center);
                    banner.showAD(false);
                    // The self-promo banner stands in only if the mediation has no cached banner
                    // at this moment; a fill that arrives later does not hide it again.
                    showSpreadBanner(!banner.hasCached(), isBottom);
                } else {
                    banner.hideAD();
                    showSpreadBanner(false, isBottom);
                }
            }
        });
        // Returned at once, before the posted work runs: getAdHeight() when on and 0 when off,
        // even if no banner placement exists.
        return isBannerOn ? getAdHeight() : 0;
    }

    /**
     * The self-promo banner stands in its container, which goes to the edge the game asked for,
     * centred, as the mediation banner does.
     */
    private void showSpreadBanner(boolean show, boolean isBottom) {
        if (!mAutoSpreadBanner || mBannerContentLayout == null) {
            return;
        }
        FGBannerView spread = FGBannerView.getInstance(mActivity);
        // Without a non-empty banner item from the game show, the promo is hidden just as if show
        // were false.
        if (show && MeltenoGameShow.getBannerItem() != null && !MeltenoGameShow.getBannerItem().isEmpty()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBannerContentLayout.getLayoutParams();
            // Each edge rule is set or cleared by value (0 clears it), so moving between edges
            // never leaves both rules on the container.
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, isBottom ? 0 : RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, isBottom ? RelativeLayout.TRUE : 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mBannerContentLayout.setLayoutParams(params);
            spread.setItem(MeltenoGameShow.getBannerItem());
            // Added only once; later shows just update the item and the visibility.
            if (spread.getParent() == null) {
                mBannerContentLayout.addView(spread);
            }
            spread.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the promo but keeps its space in the layout.
            spread.setVisibility(View.INVISIBLE);
        }
    }

    public void pauseADBanner() {
        post(() -> {
            if (placement(BANNER) != null) {
                placement(BANNER).pauseRefreshTimer();
            }
        });
    }

    public void resumeADBanner() {
        post(() -> {
            if (placement(BANNER) != null) {
                placement(BANNER).resumeRefreshTimer();
            }
        });
    }

    public float getAdHeight() {
        return DGAdBannerView.getBannerHeightInPixels();
    }

    public void onStart() {
        DGAdLifecycleManager.getInstance().onStart(mActivity);
    }

    public void onResume() {
        // Suspension ends here too, so full-screen shows work again even if setSuspend(false) is
        // never called.
        mSuspended = false;
        DGAdLifecycleManager.getInstance().onResume(mActivity);
        DGAdMediationManager.getInstance().resume();
        if (MeltenoGameShow.isInited()) {
            MeltenoGameShow.onResume();
        }
    }

    public void onPause() {
        DGAdLifecycleManager.getInstance().onPause(mActivity);
        DGAdMediationManager.getInstance().pause();
        if (MeltenoGameShow.isInited()) {
            MeltenoGameShow.onPause();
        }
    }

    public void onStop() {
        DGAdLifecycleManager.getInstance().onStop(mActivity);
    }

    public void onRestart() {
        DGAdLifecycleManager.getInstance().onRestart(mActivity);
    }

    public void onDestroy() {
        DGAdLifecycleManager.getInstance().onDestroy(mActivity);
    }

    /**
     * True when the press is taken, as it is while a full-screen ad shows.
     */
    public boolean onBackPressed() {
        return DGAdLifecycleManager.getInstance().onBackPressed(mActivity);
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * While suspended (the app in the background), no full-screen ad is shown.
     */
    public void setSuspend(boolean suspend) {
        mSuspended = suspend;
    }

    private boolean showFullScreen(String token, String name, long platforms) {
        final DGAdPlacement placement = placement(name);
        DGAdMediationManager manager = DGAdMediationManager.getInstance();
        // A platforms value of 0 means any network and uses the plain cache check; any other value
        // limits both the check and the show, as showAdWithPlatforms(token, name,
        // DGAdPlatform.Admob.getValue()) does for one network.
        boolean ready = platforms == 0 ? manager.hasCached(name) : manager.hasCacheByPlatforms(name, platforms);
        // Refused before the tokens are touched, so a false result leaves nothing pushed to pop.
        if (mSuspended || placement == null || !ready) {
            return false;
        }
        // The token is pushed now, on the calling thread, before the show is posted; callbacks
        // read it as the top, and a dismissal or a failure to show pops it.
        placement.getTokens().push(token);
        post(() -> {
            if (platforms == 0) {
                placement.showAD(false);
            } else {
                placement.showADByPlatforms(platforms);
            }
        });
        // True means only that the show was queued; a later failure comes back through
        // onPlacementFailedToShow.
        return true;
    }

    public boolean showGameInterstitialAd(String token, String placement) {
        return showFullScreen(token, placement, 0);
    }

    public boolean isGameInterstitialAdReady(String placement) {
        return DGAdMediationManager.getInstance().hasCached(placement);
    }

    public boolean showAdWithPlatforms(String token, String placement, long platforms) {
        return showFullScreen(token, placement, platforms);
    }

    public boolean hasAdWithPlatforms(String placement, long platforms) {
        return DGAdMediationManager.getInstance().hasCacheByPlatforms(placement, platforms);
    }

    public boolean showRewardedGameInterstitialAd() {
        // Pushes a null token for the rewarded interstitial.
        return showFullScreen(null, INTERSTITIAL_REWARDED, 0);
    }

    public boolean isGameRewardedInterstitialAdReady() {
        return DGAdMediationManager.getInstance().hasCached(INTERSTITIAL_REWARDED);
    }

    public boolean isRewardVideoReady() {
        return DGAdMediationManager.getInstance().hasCached(REWARDED_VIDEO);
    }

    public void showRewardVideo() {
        // The result is dropped, so when nothing is cached this call does nothing and the game is
        // not told.
        showFullScreen(mRewardedVideoToken, REWARDED_VIDEO, 0);
    }

    public void setRewardedVideoToken(String token) {
        mRewardedVideoToken = token;
    }

    public boolean hasNativeAd() {
        return DGAdNativeHelper.hasNativeAd();
    }

    public boolean hasAdmobNativeAd() {
        return DGAdMediationManager.getInstance().hasCacheByPlatforms(NATIVE, DGAdPlatform.Admob.getValue());
    }

    public void setNativeAdRect(final float x, final float y, final float w, final float h, final boolean isGL) {
        // Posted, so a native show posted after it on the same handler already uses the new rect.
        post(() -> DGAdNativeHelper.setNativeAdRect(x, y, w, h, isGL));
    }

    /**
     * Shows the native ad in its rect, themed by tag.
     */
    public void showNativeAd(final String token, final String tag) {
        // The flags change at once, ahead of the posted show, so a pause made straight after
        // already treats this ad as shown.
        mNativeShown = true;
        mNativePaused = false;
        post(() -> {
            // The close button is off for the in-game native ad; showNativeAdX turns it on.
            DGAdNativeHelper.getNativeAd().setEnableClose(false);
            DGAdNativeHelper.showNativeAd(false, tag, token);
        });
    }

    public void hideNativeAd(final boolean reload) {
        // Hidden by the game, so both flags are cleared and a later resumeNativeAd() brings
        // nothing back.
        mNativeShown = false;
        mNativePaused = false;
        post(() -> DGAdNativeHelper.hideNativeAd(reload));
    }

    /**
     * Slides the native ad in; the native helper counts the time in steps of 20 ms.
     */
    public void doPresentAnimation(final NativeHelper.NativeAnimation animation, final long delay) {
        post(() -> DGAdNativeHelper.doPresentAnimation(animation.getValue(), delay));
    }

    public void pauseNativeAd() {
        // Marks the ad paused only if the game was showing one, but hides in every case;
        // mNativeShown stays true.
        if (mNativeShown) {
            mNativePaused = true;
        }
        post(() -> DGAdNativeHelper.hideNativeAd(false));
    }

    /**
     * After a full-screen ad or a dialog: only the native ad that a pause hid comes back.
     */
    public void resumeNativeAd() {
        if (mNativePaused) {
            resumeNativeAd(null);
        }
    }

    /**
     * The game's own resume: its native ad comes back, the one held if any.
     */
    public void resumeNativeAd(final String tag) {
        // Marks the ad shown even if nothing was paused, so a later pause marks it paused again.
        mNativeShown = true;
        mNativePaused = false;
        post(() -> DGAdNativeHelper.showNativeAd(true, tag, null));
    }

    public void pauseExitDialog() {
    }

    public void resumeExitDialog() {
    }

    /**
     * There is no Tapjoy adapter: nothing to offer.
     */
    public boolean hasTapjoyRewards() {
        return false;
    }

    public void showTapjoyRewards() {
    }

    /**
     * Takes any placement name; it is the same cache check as isGameInterstitialAdReady.
     */
    public boolean hasBbanner(String placement) {
        return DGAdMediationManager.getInstance().hasCached(placement);
    }

    /**
     * Shows the bbanner over frame (pixels; with opengl the frame's y counts from the bottom).
     */
    public void showBbanner(final String token, final String placement, final Rect frame, final boolean opengl) {
        post(() -> {
            DGAdBannerPlacement bbanner = (DGAdBannerPlacement) placement(placement);
            if (bbanner == null) {
                return;
            }
            mBbannerPlacement = placement;
            bbanner.getTokens().set(token);
            // With opengl the frame counts from the bottom, so it is flipped: in a parent 1920 px
            // tall, a frame with top 1700 and bottom 1800 gives y = 1920 - 1800 = 120 from the
            // top; without opengl, y is frame.top.
            float y = opengl ? DGAdUtils.getAdParentSize().y - frame.bottom : frame.top;
            bbanner.setFrame(frame.left, y, frame.width(), frame.height(), opengl);
            bbanner.showAD(false);
        });
    }

    public void hideBbanner(final String placement, final boolean clean) {
        // Hiding leaves mBbannerPlacement set, so pauseBbanner and resumeBbanner() still act on
        // this placement afterwards.
        post(() -> {
            DGAdBannerPlacement bbanner = (DGAdBannerPlacement) placement(placement);
            if (bbanner == null) {
                return;
            }
            if (clean) {
                bbanner.cleanAd();
            } else {
                bbanner.hideAD();
            }
        });
    }

    public void resumeBbanner(final String placement, final String token) {
        // Sets the token and shows, without setting a frame as showBbanner does.
        post(() -> {
            DGAdPlacement bbanner = placement(placement);
            if (bbanner != null) {
                mBbannerPlacement = placement;
                bbanner.getTokens().set(token);
                bbanner.showAD(false);
            }
        });
    }

    public void pauseBbanner() {
        post(() -> {
            // Before any bbanner has been shown or resumed by name, there is no name and nothing
            // happens.
            if (mBbannerPlacement != null && placement(mBbannerPlacement) != null) {
                placement(mBbannerPlacement).hideAD();
            }
        });
    }

    public void resumeBbanner() {
        post(() -> {
            if (mBbannerPlacement != null && placement(mBbannerPlacement) != null) {
                placement(mBbannerPlacement).showAD(false);
            }
        });
    }

    public boolean hasMeltenoInterstitial() {
        return MeltenoGameShow.hasInterstitial();
    }

    public void showMeltenoInterstitial(String token) {
        MeltenoGameShow.showInterstitial(token);
    }

    public boolean hasNativeAdX() {
        return DGAdMediationManager.getInstance().hasCached(NATIVE);
    }

    /**
     * The native ad over the whole game, as a pause dialog: the other ads are paused first, so
     * that pause does not hide it. Its close X ends it and closes the dialog.
     */
    public void showNativeAdX(final String tag, final String token, int pos) {
        // The game hears of the pause dialog on the calling thread, before the ad is posted.
        if (mListener != null) {
            mListener.onPauseDialogDidShow();
        }
        // Set after the listener call, so a pauseNativeAd made from that callback cannot leave
        // this ad marked paused; its posted hide also runs before this show.
        mNativeShown = true;
        mNativePaused = false;
        post(() -> {
            DGAdNativeHelper.getNativeAd().setEnableClose(true);
            // Fills the whole ad parent from its top-left corner, with isGL false, in place of the
            // rect the game set.
            DGAdNativeHelper.setNativeAdRect(0, 0, DGAdUtils.getAdParentSize().x, DGAdUtils.getAdParentSize().y, false);
            DGAdNativeHelper.showNativeAd(false, tag, token);
        });
    }

    /**
     * The native X was closed by its X (the helper has cleaned it up): nothing brings it back.
     */
    @Override
    public void onCloseNative(DGAdNativeHelper.NativeAd nativeAd) {
        mNativeShown = false;
        mNativePaused = false;
        // The game hears the dialog closed for any native closed by its X, though in this class
        // only showNativeAdX enables the X.
        if (mListener != null) {
            mListener.onPauseDialogDidClose();
        }
    }

    private static String tokenOf(DGAdPlacement placement) {
        // Reads the top token without removing it; only a dismissal or a failure to show pops.
        return placement.getTokens().top();
    }

    /**
     * A native ad carries the tokens it is shown for; other ads' tokens are their placement's.
     */
    private static String tokenOf(DGAdPlacement placement, Object ad) {
        return ad instanceof DGAdNativeAd ? ((DGAdNativeAd) ad).getTokens().top() : tokenOf(placement);
    }

    private static String platformOf(DGAdInfo info) {
        // An event without info still reaches the game, with an empty platform, but it skips
        // mListenerEx.
        return info == null ? "" : DGAdConfig.platformToString(info.getPlatform());
    }

    @Override
    public void onPlacementFilled(DGAdPlacement placement, DGAdInfo info) {
        // With no game listener the fill is dropped; fills never go to mListenerEx.
        if (mListener == null) {
            return;
        }
        String token = tokenOf(placement);
        String platform = platformOf(info);
        // Types other than these five are not reported.
        switch (placement.getAdtype()) {
            case Banner:
                mListener.onBannerDidLoad(token, platform);
                break;
            case Bbanner:
                mListener.onBbannerDidLoad(token, platform);
                break;
            case Interstitial:
                mListener.onInterstitialDidLoad(token, platform);
                break;
            case RewardedVideo:
                mListener.onVideoDidLoad(token, platform);
                break;
            case Native:
                mListener.onNativeDidLoad(token, platform);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlacementImpression(DGAdPlacement placement, DGAdInfo info, Object adInfo) {
        String token = tokenOf(placement, adInfo);
        // Set for each full-screen type, rewarded or not, before any listener runs.
        if (placement.getAdtype().isFullScreenAd()) {
            mFullScreenShowing = true;
        }
        if (mListener != null) {
            String platform = platformOf(info);
            switch (placement.getAdtype()) {
                case Banner:
                    mListener.onBannerDidShow(token, platform);
                    break;
                case Bbanner:
                    mListener.onBbannerDidShow(token, platform);
                    break;
                case Interstitial:
                    mListener.onInterstitialDidShow(token, platform);
                    break;
                case RewardedVideo:
                    mListener.onVideoDidShow(token, platform);
                    break;
                case Native:
                    mListener.onNativeDidShow(token, platform);
                    break;
                default:
                    break;
            }
        }
        // Analytics gets the same token and a new AdInfo wrapper for each event.
        if (mListenerEx != null && info != null) {
            mListenerEx.onAdImpression(token, new AdInfo(info));
        }
    }

    @Override
    public void onPlacementClick(DGAdPlacement placement, DGAdInfo info, Object adInfo) {
        String token = tokenOf(placement, adInfo);
        if (mListener != null) {
            String platform = platformOf(info);
            switch (placement.getAdtype()) {
                case Banner:
                    mListener.onBannerDidClick(token, platform);
                    break;
                case Bbanner:
                    mListener.onBbannerDidClick(token, platform);
                    break;
                case Interstitial:
                    mListener.onInterstitialDidClick(token, platform);
                    break;
                case RewardedVideo:
                    mListener.onVideoDidClick(token, platform);
                    break;
                case Native:
                    mListener.onNativeDidClick(token, platform);
                    break;
                default:
                    break;
            }
        }
        if (mListenerEx != null && info != null) {
            mListenerEx.onAdDidClick(token, new AdInfo(info));
        }
    }

    /**
     * The token of a dismissed full-screen ad is done with.
     */
    @Override
    public void onPlacementDismissed(DGAdPlacement placement, DGAdInfo info) {
        mFullScreenShowing = false;
        // Popping here ends the push made by showFullScreen; until now, each callback for this
        // show has read that token as the top.
        String token = placement.getTokens().pop();
        if (mListener != null) {
            // Each dismissed placement that is not a rewarded video is reported as an interstitial
            // dismissal, whatever its type.
            if (placement.getAdtype() == DGAdType.RewardedVideo) {
                mListener.onVideoDidClose(token, platformOf(info));
            } else {
                mListener.onInterstitialDidDismiss(token, platformOf(info));
            }
        }
        if (mListenerEx != null && info != null) {
            mListenerEx.onAdDidDismiss(token, new AdInfo(info));
        }
    }

    @Override
    public void onPlacementFailedToShow(DGAdPlacement placement, DGAdInfo info) {
        mFullScreenShowing = false;
        // Pops the token too, so a failed show leaves nothing pushed; only rewarded videos are
        // reported to the game, and nothing goes to analytics.
        String token = placement.getTokens().pop();
        if (mListener != null && placement.getAdtype() == DGAdType.RewardedVideo) {
            mListener.onVideoDidFailToPlay(token, platformOf(info));
        }
    }

    @Override
    public void onRewardedAdPlayCompleted(DGAdPlacement placement, DGAdInfo info) {
        // Completion reads the token without popping it, so it is still there for the dismissal's
        // pop.
        String token = tokenOf(placement);
        if (mListener != null) {
            mListener.onVideoDidComplete(token, platformOf(info));
        }
        if (mListenerEx != null && info != null) {
            mListenerEx.onAdRewarded(token, new AdInfo(info));
        }
    }

    @Override
    public void onRewardedAdDidFailToPlay(DGAdPlacement placement, DGAdInfo info) {
        // Clears the full-screen flag but, unlike onPlacementFailedToShow, does not pop the token.
        mFullScreenShowing = false;
        if (mListener != null) {
            mListener.onVideoDidFailToPlay(tokenOf(placement), platformOf(info));
        }
    }

    @Override
    public void onRevenuePaid(DGAdPlacement placement, DGAdInfo info, Object adInfo) {
        // Revenue carries no token and goes to analytics only.
        if (mListenerEx != null && info != null) {
            mListenerEx.onRevenuePaid(new AdInfo(info));
        }
    }

    @Override
    public void onBannerDidRefresh(DGAdPlacement placement, String info) {
    }

    @Override
    public void onBannerDidFailToRefresh(DGAdPlacement placement, String info) {
    }

    /**
     * The listener's lifecycle callbacks are left empty; lifecycle flows the other way, with the
     * public onStart to onDestroy calling the manager.
     */
    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        // Claims the back press from a full-screen impression until a dismissal or a failure
        // clears the flag.
        return mFullScreenShowing;
    }
}
