/*
 * Serves rewarded video ads through two paths: platform adapters built by buildAdapter and tracked
 * by the placement's cache manager, and a MAX rewarded video created when an AppLovin unit id is
 * given. Showing pops a cached adapter, makes it the current adapter and calls showAd; close and
 * playback-error callbacks clear the current adapter again. Callbacks from both paths are turned
 * into DGAdPlacementListener events: filled, impression, click, dismissed, failed to play,
 * completed and revenue. The revenue fields are shared across MAX ads: each MAX load resets them,
 * an AdMob paid event overwrites them, and every later MAX callback reports them in its DGAdInfo.
 */
package com.ixnotia.admediation.placement;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdCacheDataBase;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.DGAdSetting;
import com.ixnotia.admediation.DGGoogleAdMAXAdapter;
import com.ixnotia.admediation.adapter.DGAdRewardedVideoAdapter;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.max.DGAdMaxAd;
import com.ixnotia.admediation.max.DGAdMaxAdAdapter;
import com.ixnotia.admediation.max.DGAdMaxRewardedVideo;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.Map;

public class DGAdRewardedVideoPlacement extends DGAdPlacement
        implements DGAdRewardedVideoAdapter.Listener, DGAdMaxRewardedVideo.Listener, OnPaidEventListener {

    private boolean mClicked = false;
    private double revenueValue = 0.f;
    private String revenueCurrency = "USD";

    public DGAdRewardedVideoPlacement(String placement, String applovinUnitId, String amazonUnitId, DGAdPlacementListener listener) {
        super(placement, listener);

        // The MAX rewarded video is only created when an AppLovin unit id is present, and it gets
        // the placement option's subscription discount.
        if (!TextUtils.isEmpty(applovinUnitId)) {
            double discount = getPlacementData().getOption().getSubsDiscount();
            this.maxAd = new DGAdMaxRewardedVideo(applovinUnitId, amazonUnitId, discount, this);
        }
    }

    private void showAdapter(DGAdAdapter adapter) {
        // A null or invalidated adapter is not shown; an exception is recorded instead, and the
        // current adapter is left unchanged.
        if (null == adapter || adapter.isInvalidated()) {
            if (null == adapter) {
                DGAdSetting.recordException("DGAdRewardedVideoPlacement showAdapter:null");
            } else {
                DGAdSetting.recordException("DGAdRewardedVideoPlacement showAdapter:" + adapter.getPlatform());
            }
            return;
        }
        DGAdLog.d("DGAdRewardedVideoPlacement showAdapter:%s", adapter.getPlatformId());
        // The click flag is reset for each showing, and the adapter becomes current before showAd,
        // so its display callbacks arrive after the placement already holds it.
        mClicked = false;
        setCurrentAdapter(adapter);
        adapter.showAd();
    }

    @Override
    public void showAD(boolean nopopup) {
        super.showAD(false);
        DGAdAdapter adapter = popCache();
        showAdapter(adapter);
    }

    @Override
    public void showADByPlatforms(long platforms) {
        // Only a cached adapter matching the given platforms is shown; if none is found, an error
        // is logged and nothing else happens, with no exception recorded.
        super.showADByPlatforms(platforms);
        DGAdAdapter adapter = popCache(platforms);
        if (null != adapter) {
            showAdapter(adapter);
        } else {
            DGAdLog.e("showADByPlatforms no cache!");
        }
    }

    @Override
    public DGAdAdapter adapterForPlatform(String platform) {
        // An invalidated adapter is reported to the cache manager as an ADAPTER_NOT_FOUND load
        // failure and returned as null, so callers treat it as missing; the cast holds because
        // buildAdapter only makes DGAdRewardedVideoAdapter instances.
        DGAdAdapter adapter = super.adapterForPlatform(platform);
        if (null != adapter && adapter.isInvalidated()) {
            onRewardedVideoLoadFailure((DGAdRewardedVideoAdapter) adapter, DGAdErrorCode.ADAPTER_NOT_FOUND);
            adapter = null;
        }
        return adapter;
    }

    @Override
    public DGAdAdapter buildAdapter(String platform) {
        Map<String, Object> inf = getPlatformInfo(platform);
        // Passing this as the listener routes every adapter callback to the methods below.
        return new DGAdRewardedVideoAdapter(platform, inf, getAdtype(), this);
    }

    // DGAdRewardedVideoAdapter::Listener
    @Override
    public void onRewardedVideoLoadSuccess(final DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoLoadSuccess:%s", adapter.getPlatformId());
        // The cache manager records the loaded adapter before the listener is told the placement
        // is filled.
        getCacheMgr().onAdLoaded(adapter);
        if (null != mListener) {
            mListener.onPlacementFilled(DGAdRewardedVideoPlacement.this, adapter.getAdInfo());
        }
    }

    @Override
    public void onRewardedVideoLoadFailure(final DGAdRewardedVideoAdapter adapter, DGAdErrorCode errorCode) {
        DGAdLog.v("onRewardedVideoLoadFailure:%s error:%s", adapter.getPlatformId(), errorCode);
        // A load failure only goes to the cache manager; the listener hears nothing.
        getCacheMgr().onAdFailedToLoad(adapter, errorCode);
    }

    @Override
    public void onRewardedVideoStarted(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoStarted:%s", adapter.getPlatformId());
        if (null != mListener) {
            mListener.onPlacementImpression(DGAdRewardedVideoPlacement.this, adapter.getAdInfo(), null);
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(DGAdRewardedVideoAdapter adapter, DGAdErrorCode errorCode) {
        DGAdLog.v("onRewardedVideoPlaybackError:%s error:%s", adapter.getPlatformId(), errorCode);
        // For a subscription adapter, both the interstitial and the rewarded video caches in
        // DGAdCacheDataBase are refreshed, here and again on close.
        if (adapter.isSubs()) {
            DGAdCacheDataBase.getInstance().refresh(DGAdType.Interstitial);
            DGAdCacheDataBase.getInstance().refresh(DGAdType.RewardedVideo);
        }
        if (null != mListener) {
            mListener.onRewardedAdDidFailToPlay(DGAdRewardedVideoPlacement.this, adapter.getAdInfo());
        }
        // Clearing the current adapter marks that nothing is showing any more, the same as after a
        // close.
        setCurrentAdapter(null);
    }

    @Override
    public void onRewardedVideoClicked(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoClicked:%s", adapter.getPlatformId());
        mClicked = true;
        if (null != mListener) {
            mListener.onPlacementClick(DGAdRewardedVideoPlacement.this, adapter.getAdInfo(), null);
        }
    }

    @Override
    public void onRewardedVideoClosed(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoClosed:%s", adapter.getPlatformId());
        if (adapter.isSubs()) {
            DGAdCacheDataBase.getInstance().refresh(DGAdType.Interstitial);
            DGAdCacheDataBase.getInstance().refresh(DGAdType.RewardedVideo);
        }
        if (null != mListener) {
            mListener.onPlacementDismissed(DGAdRewardedVideoPlacement.this, adapter.getAdInfo());
        }
        setCurrentAdapter(null);
    }

    @Override
    public void onRewardedVideoCompleted(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoCompleted:%s", adapter.getPlatformId());
        if (null != mListener) {
            mListener.onRewardedAdPlayCompleted(DGAdRewardedVideoPlacement.this, adapter.getAdInfo());
        }
    }

    @Override
    public void onRewardedVideoExpired(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoExpired:%s", adapter.getPlatformId());
        // An expired ad is reported to the cache manager; the listener is not told.
        getCacheMgr().onCacheExpired(adapter);
    }

    @Override
    public void onRevenuePaid(DGAdRewardedVideoAdapter adapter) {
        if (null != mListener) {
            mListener.onRevenuePaid(DGAdRewardedVideoPlacement.this, adapter.getAdInfo(), null);
        }
    }

    /**
     * The MAX start callback does nothing, because the impression is reported from onAdDisplayed.
     */
    @Override
    public void onRewardedVideoStarted(DGAdMaxAd ad) {
    }

    @Override
    public void onAdLoaded(DGAdMaxAd dgMaxAd) {
        final DGAdMaxAdAdapter adapter = dgMaxAd.getAdapter();
        // A MAX ad goes into the shared DGAdCacheDataBase, not into this placement's cache
        // manager.
        DGAdCacheDataBase.getInstance().pushCache(adapter);

        final MaxAd ad = dgMaxAd.getMaxAd();
        // 重置广告收入价值
        revenueValue = 0.0f;
        revenueCurrency = "USD";

        // When the serving network's name contains "admob" in any case, this placement is
        // registered as the paid-event listener on the underlying Google rewarded ad. The filled
        // event below is built before any paid event can arrive, so it carries the reset values 0
        // and USD.
        if (ad.getNetworkName().toLowerCase().contains("admob")) {
            DGAdLog.d("DGAdRewardedVideoPlacement admob激励价格:%s", dgMaxAd.getAdapter().getFloorEcpm());

            DGGoogleAdMAXAdapter.getRewardedAd(DGGoogleAdMAXAdapter.getAdmobMAXAdapter(ad)).setOnPaidEventListener(this);
        }
        if (null != mListener) {
            mListener.onPlacementFilled(DGAdRewardedVideoPlacement.this, DGAdInfo.build(ad, revenueValue, revenueCurrency));
        }
    }

    /**
     * MAX load failures are ignored here, and no listener event is sent.
     */
    @Override
    public void onAdLoadFailed(String applovinUnitId, MaxError maxError) {
    }

    @Override
    public void onAdDisplayed(DGAdMaxAd ad) {
        if (null != mListener) {
            final MaxAd maxAd = ad.getMaxAd();
            // Each MAX callback builds its DGAdInfo from the current MaxAd plus whatever revenue
            // fields were last stored.
            mListener.onPlacementImpression(DGAdRewardedVideoPlacement.this, DGAdInfo.build(maxAd, revenueValue, revenueCurrency), null);
        }
    }

    @Override
    public void onAdHidden(DGAdMaxAd ad) {
        if (null != mListener) {
            final MaxAd maxAd = ad.getMaxAd();
            mListener.onPlacementDismissed(DGAdRewardedVideoPlacement.this, DGAdInfo.build(maxAd, revenueValue, revenueCurrency));
        }
        // Once the MAX ad is hidden, the current adapter is cleared, as in the adapter path.
        setCurrentAdapter(null);
    }

    @Override
    public void onAdClicked(DGAdMaxAd ad) {
        if (null != mListener) {
            final MaxAd maxAd = ad.getMaxAd();
            mListener.onPlacementClick(DGAdRewardedVideoPlacement.this, DGAdInfo.build(maxAd, revenueValue, revenueCurrency), null);
        }
    }

    @Override
    public void onAdDisplayFailed(DGAdMaxAd ad, MaxError maxError) {
        if (null != mListener) {
            final MaxAd maxAd = ad.getMaxAd();
            mListener.onRewardedAdDidFailToPlay(DGAdRewardedVideoPlacement.this, DGAdInfo.build(maxAd, revenueValue, revenueCurrency));
        }
        setCurrentAdapter(null);
    }

    /**
     * The MAX completion callback does nothing, because onUserRewarded reports completion to the
     * listener instead.
     */
    @Override
    public void onRewardedVideoCompleted(DGAdMaxAd ad) {
    }

    @Override
    public void onUserRewarded(DGAdMaxAd ad, MaxReward maxReward) {
        if (null != mListener) {
            final MaxAd maxAd = ad.getMaxAd();
            mListener.onRewardedAdPlayCompleted(DGAdRewardedVideoPlacement.this, DGAdInfo.build(maxAd, revenueValue, revenueCurrency));
        }
    }

    @Override
    public void onRevenuePaid(DGAdMaxAd ad) {
        // Revenue is passed on with the stored AdMob value, which may still be the reset value if
        // no paid event has arrived.
        if (null != mListener) {
            final MaxAd maxAd = ad.getMaxAd();
            mListener.onRevenuePaid(DGAdRewardedVideoPlacement.this, DGAdInfo.build(maxAd, revenueValue, revenueCurrency), null);
        }
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        // The stored value and currency stay in place until the next onAdLoaded resets them.
        revenueValue = adValue.getValueMicros() / 1000.0;
        revenueCurrency = adValue.getCurrencyCode();
        DGAdLog.d("DGAdRewardedVideoPlacement admob真实激励价格:%s", revenueValue);
    }

}
