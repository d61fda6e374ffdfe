/*
 * Adapts a Google Mobile Ads rewarded ad to the mediation layer's rewarded-video custom event.
 * loadRewardedVideo reads the ad unit id from the extras map and requests an ad. On success it
 * keeps the RewardedAd in mRewardedAd, which is what isReady checks, and show then attaches
 * full-screen callbacks and plays the ad on the stored context as an Activity. Load, click, reward
 * and revenue events go to the instance listener; the show-time events fall back to the global
 * listener once onInvalidate has cleared the instance one. A failed show, a dismissal and
 * onInvalidate each drop mRewardedAd, so another load is needed before the next show.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Map;

public class GooglePlayServicesRewardedVideo extends DGAdRewardedVideoCustomEvent {

    /**
     * Key in the extras map whose value is the ad unit id; the value must be a String, since load
     * casts it.
     */
    public static final String UNIT_ID_KEY = "platform_id";

    /**
     * Context from the last load; show casts it to Activity, so load must be given an Activity for
     * show to work.
     */
    private Context mContext = null;

    private String mUnitId = null;

    /**
     * Non-null only between a successful load and the ad being dismissed, failing to show or being
     * invalidated.
     */
    private RewardedAd mRewardedAd = null;

    /**
     * Static, so shared by every instance of this class; set to true once any instance's ad shows
     * full-screen content.
     */
    private static boolean sShown = false;

    @Override
    public String sdkPlacementId(Map<String, Object> extra) {
        // After a load the stored unit id wins; before one, or when it is empty, the id is read
        // from the given map, giving null when the key is absent.
        if (mUnitId != null && !mUnitId.isEmpty()) {
            return mUnitId;
        }

        String ret = null;
        if (extra.containsKey(UNIT_ID_KEY)) {
            ret = (String) extra.get(UNIT_ID_KEY);
        }
        return ret;
    }

    private boolean extrasAreValid(Map<String, Object> extras) {
        // Checks only that the key is present, not that its value is a non-null String.
        return (extras.containsKey(UNIT_ID_KEY));
    }

    @Override
    public void loadRewardedVideo(Context context, Listener listener, Map<String, Object> extras) {
        mContext = context;
        // The listener is set before the checks so the configuration-failure branch below can
        // report to it.
        setAdListener(listener);
        if (null != context && extrasAreValid(extras)) {
            mUnitId = (String) extras.get(UNIT_ID_KEY);
            DGAdLog.d("GooglePlayServicesRewardedVideo load unitId=%s", mUnitId);
            Bundle extrasBundle = new Bundle();
            // Privacy string passed to the AdMob adapter as a network extra; here it is the same
            // value on every request.
            extrasBundle.putString("IABUSPrivacy_String", "1YNN");
            AdRequest.Builder builder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extrasBundle);
            RewardedAd.load(context, mUnitId, builder.build(), new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    // Storing the ad is what makes isReady return true.
                    mRewardedAd = rewardedAd;
                    mRewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {
                            // precision type 0 means the value is unknown
                            boolean unknownPrecision = adValue.getPrecisionType() == 0;
                            // The listener is cleared by onInvalidate, which can come while the ad
                            // is still showing.
                            if (getAdListener() == null) {
                                DGAdLog.e("GooglePlayServicesRewardedVideo onPaidEvent: getAdListener is null!");
                                return;
                            }
                            if (unknownPrecision) {
                                getAdListener().onRevenuePaid(0., "USD");
                            } else {
                                // Micros are divided by 1000, so 2,500,000 micros are reported as
                                // 2500.0 in the ad's currency.
                                getAdListener().onRevenuePaid(adValue.getValueMicros() / 1000., adValue.getCurrencyCode());
                            }
                        }
                    });
                    DGAdLog.d("GooglePlayServicesRewardedVideo onAdLoaded unitId=%s", mUnitId);
                    if (getAdListener() != null) {
                        getAdListener().onRewardedVideoLoadSuccess();
                    } else {
                        DGAdLog.e("GooglePlayServicesRewardedVideo onAdLoaded: getAdListener is null!");
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Clears any earlier ad so isReady reports false after a failed reload.
                    mRewardedAd = null;
                    DGAdLog.d("GooglePlayServicesRewardedVideo onAdFailedToLoad:%s unitId=%s", loadAdError, mUnitId);
                    if (getAdListener() != null) {
                        // The SDK error code is mapped to the layer's own error code through
                        // ConvertError.
                        getAdListener().onRewardedVideoLoadFailure(ConvertError.fromAdmob(loadAdError.getCode()));
                    } else {
                        DGAdLog.e("GooglePlayServicesRewardedVideo onAdFailedToLoad: getAdListener is null!");
                    }
                }
            });
        } else {
            if (null == context) {
                DGAdLog.e("GooglePlayServicesRewardedVideo context is null!");
            }
            if (!extrasAreValid(extras)) {
                DGAdLog.e("GooglePlayServicesRewardedVideo extras invalid:%s", extras.toString());
            }
            // Both invalid cases end in the same configuration error; the log lines above tell
            // which check failed.
            getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    public boolean isReady() {
        return (null != mRewardedAd);
    }

    @Override
    public void show() {
        if (isReady()) {
            DGAdLog.d("GooglePlayServicesRewardedVideo show():%s", mUnitId);
            // The callback is attached before show so the first full-screen events reach it.
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdImpression() {
                    DGAdLog.d("GooglePlayServicesRewardedVideo onAdImpression:%s", mUnitId);
                }

                @Override
                public void onAdClicked() {
                    DGAdLog.d("GooglePlayServicesRewardedVideo onAdImpression:%s", mUnitId);
                    if (getAdListener() != null) {
                        getAdListener().onRewardedVideoClicked();
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    DGAdLog.d("GooglePlayServicesRewardedVideo onAdShowedFullScreenContent:%s", mUnitId);
                    sShown = true;
                    if (getAdListener() != null) {
                        // The instance listener takes precedence; the global listener only gets
                        // the event after onInvalidate has cleared the instance one.
                        getAdListener().onRewardedVideoStarted();
                    } else if (getGlobalAdListener() != null) {
                        getGlobalAdListener().onRewardedVideoStarted();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // A failed show uses up the ad, so it must be loaded again before the next
                    // show.
                    mRewardedAd = null;
                    DGAdLog.d("GooglePlayServicesRewardedVideo onAdFailedToShowFullScreenContent:%s,%s", mUnitId, adError);
                    if (getAdListener() != null) {
                        getAdListener().onRewardedVideoPlaybackError(ConvertError.fromAdmob(adError.getCode()));
                    } else if (getGlobalAdListener() != null) {
                        getGlobalAdListener().onRewardedVideoPlaybackError(ConvertError.fromAdmob(adError.getCode()));
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // The ad is single-use; after dismissal isReady returns false until the next
                    // successful load.
                    mRewardedAd = null;
                    DGAdLog.d("GooglePlayServicesRewardedVideo onAdDismissedFullScreenContent:%s", mUnitId);
                    if (getAdListener() != null) {
                        getAdListener().onRewardedVideoClosed();
                    } else if (getGlobalAdListener() != null) {
                        getGlobalAdListener().onRewardedVideoClosed();
                    }
                }
            });
            // Throws ClassCastException unless the context given to load is an Activity.
            mRewardedAd.show((Activity) mContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    DGAdLog.d("GooglePlayServicesRewardedVideo onUserEarnedReward:%s", mUnitId);
                    if (getAdListener() != null) {
                        // Earning the reward is reported as completion of the video.
                        getAdListener().onRewardedVideoCompleted();
                    } else if (getGlobalAdListener() != null) {
                        getGlobalAdListener().onRewardedVideoCompleted();
                    }
                }
            });
        } else {
            DGAdLog.e("GooglePlayServicesRewardedVideo is not Ready!");
            if (getAdListener() != null) {
                // Not ready means no load succeeded, or the last ad was already shown, failed or
                // invalidated.
                getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
            }
        }
    }

    @Override
    public void onInvalidate() {
        // Callbacks that still fire after this see a null instance listener and either use the
        // global one or only log.
        mContext = null;
        setAdListener(null);
        if (mRewardedAd != null) {
            // Only the full-screen callback is detached; the paid-event listener stays attached,
            // which is why it checks for a null listener.
            mRewardedAd.setFullScreenContentCallback(null);
            mRewardedAd = null;
        }
    }
}
