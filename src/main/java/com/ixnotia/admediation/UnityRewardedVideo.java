/*
 * Adapts Unity Ads rewarded video to the mediation rewarded contract. It follows the same load,
 * readiness and invalidation flow as the interstitial adapter, with this object serving as both
 * the SDK load listener and the SDK show listener. The difference is how playback outcomes are
 * reported. A show that is not ready and a show failure both become playback errors, each with its
 * own error code. The reward, through onRewardedVideoCompleted, depends on the completion state
 * the SDK reports.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.util.Map;

public class UnityRewardedVideo extends DGAdRewardedVideoCustomEvent implements
        IUnityAdsLoadListener, IUnityAdsShowListener {

    public static final String DEFAULT_PLACEMENT = "rewardedVideo";

    /**
     * True only between onUnityAdsAdLoaded and the next load or onInvalidate; read by isReady and
     * by onUnityAdsFailedToLoad.
     */
    private boolean mLoaded = false;
    private String mPlacementId = null;

    /**
     * Passed to UnityAds.show as an Activity by a cast, so the context given to loadRewardedVideo
     * must be an Activity for playback to start.
     */
    private Context mContext = null;

    @Override
    public String sdkPlacementId(Map<String, Object> info) {
        // Returns the id stored by the last load if there is one, otherwise derives it from info
        // with the rewardedVideo default.
        if (mPlacementId != null && !mPlacementId.isEmpty()) {
            return mPlacementId;
        }
        return UnityRouter.placementIdForExtras(info, DEFAULT_PLACEMENT);

    }


    @Override
    public void loadRewardedVideo(Context context, Listener listener,
            Map<String, Object> info) {
        mLoaded = false;
        mContext = context;
        setAdListener(listener);
        if (context == null) {
            DGAdLog.e("context is null");
            getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        mPlacementId = UnityRouter.placementIdForExtras(info, DEFAULT_PLACEMENT);
        // With the SDK not yet initialized, the load fails with INTERNAL_ERROR right away while
        // initialization runs in the background; nothing calls load when it finishes, so the
        // caller must load again.
        if (!UnityAds.isInitialized()) {
            UnityRouter.initUnityAds(info, context, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    DGAdLog.d("UnityRewardedVideo onInitializationComplete");
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError error,
                        String message) {
                    if (message != null) {
                        DGAdLog.e("Unity Ads failed to initialize initialize with message: %s",
                                message);
                    }
                }
            });
            getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }
        UnityAds.load(mPlacementId, this);
    }

    @Override
    public boolean isReady() {
        return mPlacementId != null && mLoaded;
    }

    @Override
    public void show() {
        if (isReady()) {
            UnityAds.show((Activity) mContext, mPlacementId, this);
        } else {
            DGAdLog.e("mRewardedVideo is not Ready!");
            if (getAdListener() != null) {
                // Showing before a load succeeded is a playback error with VIDEO_NOT_AVAILABLE,
                // not a silent close.
                getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
            }
        }
    }

    @Override
    public void onInvalidate() {
        mLoaded = false;
        mContext = null;
        setAdListener(null);
    }

    @Override
    public void onUnityAdsAdLoaded(String placementId) {
        mLoaded = true;
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoLoadSuccess();
        }
    }

    @Override
    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error,
            String message) {
        // Ignores failures that arrive after this ad has already loaded; any other load error is
        // reported as NO_FILL, whatever the SDK error was.
        if (mLoaded) {
            DGAdLog.e("UnityRewardedVideo skip onUnityAdsFailedToLoad as it's loaded!");
            return;
        }
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.NO_FILL);
        }
    }

    @Override
    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error,
            String message) {
        if (getAdListener() != null) {
            // Show failures are told apart from not-ready shows by VIDEO_PLAYBACK_ERROR.
            getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }

    @Override
    public void onUnityAdsShowStart(String placementId) {
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoStarted();
            // Zero revenue in USD is reported at the start of each showing.
            getAdListener().onRevenuePaid(0, "USD");
        }
    }

    @Override
    public void onUnityAdsShowClick(String placementId) {
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoClicked();
        }
    }

    @Override
    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState
            state) {
        // Only COMPLETED grants the reward, and onRewardedVideoCompleted comes before
        // onRewardedVideoClosed; any other state still closes the video, but without the
        // completion callback.
        if (UnityAds.UnityAdsShowCompletionState.COMPLETED == state) {
            if (getAdListener() != null) {
                getAdListener().onRewardedVideoCompleted();
            }
        }
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoClosed();
        }
    }

}
