/*
 * Runs an interstitial placement that takes ads from the cache and shows them, and also drives a
 * MAX interstitial when a MAX ad unit id is given. Adapter callbacks go to the cache manager for
 * load, failure and expiry, and to the placement listener for fill, impression, click, dismissal
 * and revenue. MAX ads that load are pushed into the shared cache database. For MAX ads served by
 * AdMob, this placement registers as the Google paid-event listener, so revenueValue and
 * revenueCurrency carry the paid value into later DGAdInfo reports. mClicked links the click and
 * leave-application callbacks for each show.
 */
package com.ixnotia.admediation.placement;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdCacheDataBase;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.DGAdSetting;
import com.ixnotia.admediation.DGGoogleAdMAXAdapter;
import com.ixnotia.admediation.adapter.DGAdInterstitialAdapter;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.max.DGAdMaxAd;
import com.ixnotia.admediation.max.DGAdMaxAdAdapter;
import com.ixnotia.admediation.max.DGAdMaxInterstitial;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.Map;

/**
 * 插页 广告位
 *
 */
@SuppressWarnings("unused")
public class DGAdInterstitialPlacement extends DGAdPlacement implements DGAdInterstitialAdapter.Listener,DGAdMaxAd.Listener, OnPaidEventListener
{
    /**
     * Reset on each show and set by onInterstitialClicked, so onLeaveApplication reports a click
     * only when none was reported since the last show.
     */
    private boolean mClicked = false;
    /**
     * Reset to 0 and "USD" on each MAX load and overwritten by onPaidEvent. Every DGAdInfo built
     * for a MAX callback reads these, so the fill report built right after the reset carries 0 and
     * USD.
     */
    private double revenueValue = 0;
    private String revenueCurrency = "USD";

    public DGAdInterstitialPlacement(@NonNull String placementId, @NonNull String maxAdUnitId, String amazonSlotUUID, boolean rewarded, @Nullable DGAdPlacement.DGAdPlacementListener listener)
    {
        super(placementId, listener);

        // TextUtils.isEmpty is true for null or "", so in that case no MAX interstitial is created
        // here. Otherwise the placement option's subs discount is passed as the floor.
        if (!TextUtils.isEmpty(maxAdUnitId)) {
            final double floor = this.getPlacementData().getOption().getSubsDiscount();
            maxAd = new DGAdMaxInterstitial(maxAdUnitId, amazonSlotUUID, rewarded,floor,this);
        }
    }

    private void showAdapter(@Nullable final DGAdAdapter adapter)
    {
        // A null or invalidated adapter shows nothing and only records an exception; mClicked and
        // the current adapter keep their old values.
        if (adapter != null && !adapter.isInvalidated())
        {
            DGAdLog.d("DGAdInterstitialPlacement showAdapter:%s",adapter.getPlatformId());
            // Cleared before showing so that a click from an earlier show cannot suppress the
            // fallback click in onLeaveApplication.
            mClicked = false;
            setCurrentAdapter(adapter);
            // The cache is shared by every interstitial placement: the ad reports to the one that
            // shows it, with that placement's tokens.
            if (adapter instanceof DGAdInterstitialAdapter) {
                ((DGAdInterstitialAdapter) adapter).setListener(this);
            }
            // Called after the listener is attached, so callbacks raised while showing reach this
            // placement.
            adapter.showAd();
        }
        else
        {
            if(adapter == null){
                DGAdSetting.recordException("DGAdInterstitialPlacement showAdapter:null");
            }
            else{
                DGAdSetting.recordException("DGAdInterstitialPlacement showAdapter:" + adapter.getPlatform());
            }

        }
    }

    @Override
    public void showAD(boolean resume)
    {
        // Passes false whatever resume is, so an interstitial never resumes an old ad; it always
        // pops a fresh cached one.
        super.showAD(false);

        DGAdAdapter adapter = popCache();
        showAdapter(adapter);
    }

    @Override
    public void showADByPlatforms(long platforms) {
        super.showADByPlatforms(platforms);

        // Pops a cached ad limited by the platforms value. Unlike showAD, an empty result is only
        // logged and no exception is recorded.
        DGAdAdapter adapter = popCache(platforms);
        if(adapter != null)
            showAdapter(adapter);
        else
            DGAdLog.e("showADByPlatforms no cache!");
    }

    @Override
    public DGAdAdapter adapterForPlatform(String platform)
    {
        DGAdAdapter adapter = super.adapterForPlatform(platform);

        // An invalidated adapter from the base lookup is reported to the cache manager as
        // ADAPTER_NOT_FOUND and replaced by null. The cast assumes this placement only holds
        // interstitial adapters.
        if (adapter != null && adapter.isInvalidated())
        {
            this.onInterstitialFailed((DGAdInterstitialAdapter)adapter, DGAdErrorCode.ADAPTER_NOT_FOUND);
            adapter = null;
        }

        return adapter;
    }
////////////////////////////////////////////////////////////////////////////
// DGAdAdapter
////////////////////////////////////////////////////////////////////////////

    @Override
    public DGAdAdapter buildAdapter(@NonNull String platform)
    {
        Map<String, Object> info = getPlatformInfo(platform);

        // The new adapter gets the platform's info map and this placement's ad type, with this
        // placement as its listener.
        return new DGAdInterstitialAdapter(platform, info, getAdtype(), this);
    }

    @Override
    public void onInterstitialLoaded(@NonNull DGAdInterstitialAdapter adapter)
    {
        DGAdLog.v("onInterstitialLoaded:%s",adapter.getPlatformId());
        // The cache manager records the fill before the listener hears of it.
        this.getCacheMgr().onAdLoaded(adapter);

        if (mListener != null)
            mListener.onPlacementFilled(this, adapter.getAdInfo());
    }

    @Override
    public void onInterstitialFailed(@NonNull DGAdInterstitialAdapter adapter, DGAdErrorCode errorCode)
    {
        DGAdLog.v("onInterstitialFailed:%s",adapter.getPlatformId());
        this.getCacheMgr().onAdFailedToLoad(adapter, errorCode);
    }

    @Override
    public void onInterstitialShown(@NonNull DGAdInterstitialAdapter adapter)
    {
        DGAdLog.v("onInterstitialShown:%s",adapter.getPlatformId());

        if (mListener != null)
            mListener.onPlacementImpression(this, adapter.getAdInfo(), null);
    }

    @Override
    public void onInterstitialClicked(@NonNull DGAdInterstitialAdapter adapter)
    {
        DGAdLog.v("onInterstitialClicked:%s",adapter.getPlatformId());
        mClicked = true;

        if (mListener != null)
            mListener.onPlacementClick(this, adapter.getAdInfo(), null);
    }

    @Override
    public void onLeaveApplication(@NonNull DGAdInterstitialAdapter adapter)
    {
        DGAdLog.v("onLeaveApplication:%s",adapter.getPlatformId());

        // 如果尚未触发点击事件，则补触发一次点击
        if(!mClicked && mListener != null)
            mListener.onPlacementClick(this, adapter.getAdInfo(), null);
    }

    @Override
    public void onInterstitialDismissed(@NonNull DGAdInterstitialAdapter adapter)
    {
        DGAdLog.v("onInterstitialDismissed:%s",adapter.getPlatformId());

        // After a subscription ad closes, both the interstitial and rewarded-video caches are
        // refreshed, not just this type.
        if(adapter.isSubs()){//订阅广告需要刷新
            DGAdCacheDataBase.getInstance().refresh(DGAdType.Interstitial);
            DGAdCacheDataBase.getInstance().refresh(DGAdType.RewardedVideo);
        }

        if (mListener != null)
            mListener.onPlacementDismissed(this, adapter.getAdInfo());

        // Cleared only after the listener has been told, so the dismissal report is made while
        // this adapter is still current.
        this.setCurrentAdapter(null);
    }

    @Override
    public void onInterstitialExpired(@NonNull DGAdInterstitialAdapter adapter)
    {
        DGAdLog.v("onInterstitialExpired:%s",adapter.getPlatformId());
        this.getCacheMgr().onCacheExpired(adapter);
    }

    @Override
    public void onRevenuePaid(@NonNull DGAdInterstitialAdapter adapter)
    {
        if (mListener != null)
            mListener.onRevenuePaid(this, adapter.getAdInfo(), null);
    }

////////////////////////////////////////////////////////////////////////////
// MAX Ad
////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAdLoaded(DGAdMaxAd ad) {
        DGAdMaxAdAdapter maxAdAdapter = ad.getAdapter();
        DGAdCacheDataBase.getInstance().pushCache(maxAdAdapter);

        final MaxAd maxAd = ad.getMaxAd();
        revenueValue = 0;
        revenueCurrency = "USD";
        // The match ignores case and looks for a substring, so names such as "AdMob" or "Google
        // AdMob" both take this path.
        if(maxAd.getNetworkName().toLowerCase().contains("admob")){
            DGAdLog.d("DGAdInterstitialPlacement admob插屏价格:%s", ad.getAdapter().getFloorEcpm());
            DGGoogleAdMAXAdapter.getInterstitialAd(DGGoogleAdMAXAdapter.getAdmobMAXAdapter(maxAd)).setOnPaidEventListener(this);
        }

        if (mListener != null)
            mListener.onPlacementFilled(this, DGAdInfo.build(maxAd,revenueValue,revenueCurrency));
    }

    /**
     * Load failures of the MAX ad are not forwarded anywhere.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
    }

    @Override
    public void onAdDisplayed(DGAdMaxAd ad) {
        if (mListener != null)
        {
            final MaxAd maxAd = ad.getMaxAd();
            mListener.onPlacementImpression(this, DGAdInfo.build(maxAd, revenueValue,revenueCurrency), null);
        }
    }

    @Override
    public void onAdHidden(DGAdMaxAd ad) {
        if (mListener != null){
            final MaxAd maxAd = ad.getMaxAd();
            mListener.onPlacementDismissed(this, DGAdInfo.build(maxAd, revenueValue,revenueCurrency));
        }

        this.setCurrentAdapter(null);
    }

    @Override
    public void onAdClicked(DGAdMaxAd ad) {
        if (mListener != null){
            final MaxAd maxAd = ad.getMaxAd();
            mListener.onPlacementClick(this, DGAdInfo.build(maxAd, revenueValue,revenueCurrency), null);
        }
    }

    @Override
    public void onAdDisplayFailed(DGAdMaxAd ad, MaxError error) {
        // A display failure is handled like a close: the listener gets a dismissal and the current
        // adapter is cleared.
        onAdHidden(ad);
    }

    @Override
    public void onRevenuePaid(DGAdMaxAd ad) {
        if (mListener != null){
            final MaxAd maxAd = ad.getMaxAd();
            mListener.onRevenuePaid(this, DGAdInfo.build(maxAd, revenueValue,revenueCurrency), null);
        }
    }

////////////////////////////////////////////////////////////////////////////
// ADMOB真实插页价格 OnPaidEventListener
////////////////////////////////////////////////////////////////////////////

    @Override
    public void onPaidEvent(@NonNull AdValue adValue) {
        // Divides micros by 1000; for example, 2,500,000 micros gives 2500.0. The currency comes
        // from the same AdValue.
        revenueValue = (double)adValue.getValueMicros() / 1000;
        revenueCurrency = adValue.getCurrencyCode();
        DGAdLog.d("DGAdInterstitialPlacement admob真实插屏价格:%s", revenueValue);
    }
}
