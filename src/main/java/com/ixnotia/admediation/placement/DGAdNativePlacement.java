/*
 * Runs a native placement that renders a cached native ad into a transparent RelativeLayout. The
 * layout is created on first use and added to the shared ad parent layout; by default it spans 75%
 * of the screen width and 50% of its height, centred horizontally and set on the bottom edge.
 * Showing pops a cached adapter, removes any earlier ad view, then creates, prepares and renders
 * the new view before adding it. A resume reuses the existing view. getNativeAd instead hands a
 * cached adapter to the caller marked in use, and destroyNativeAd clears that mark and invalidates
 * it. Load results go to the cache manager when one exists and to the listener; impressions and
 * clicks arrive through native ad events.
 */
package com.ixnotia.admediation.placement;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.adapter.DGAdNativeAdapter;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 * 原生 广告位
 *  
 */
@SuppressWarnings("unused")
public class DGAdNativePlacement extends DGAdPlacement implements DGAdNativeAdapter.DGAdNativeAdapterListener,DGAdNativeAd.NativeEventListener
{
    /**
     * Holds the view currently in the content layout; showAdapter removes it before adding a new
     * one, and hideAD keeps it for a later resume.
     */
    private View mAdView = null;
    private RelativeLayout mContentLayout = null;                           //原生广告UI底层层级结构（主layout）
    private RelativeLayout.LayoutParams mLayoutParams = null;               //原生广告布局参数

    public DGAdNativePlacement(@NonNull String placementId, @Nullable DGAdPlacement.DGAdPlacementListener listener)
    {
        super(placementId, listener);
    }

    /**
     * Releases an adapter taken with getNativeAd: the in-use mark is cleared first, then the
     * adapter is invalidated. Null is only logged.
     */
    public static void destroyNativeAd(DGAdNativeAdapter adapter){
        if(adapter != null){
            DGAdAdapter.setIsInUse(adapter,false);
            adapter.invalidate();
        }
        else {
            DGAdLog.e("destroyNativeAd null!");
        }
    }

    @NonNull
    public RelativeLayout getContentLayout()
    {
        // Built once; only this first call adds the layout to the parent, so later calls do not
        // add it twice.
        if (mContentLayout == null)
        {
            mContentLayout = new RelativeLayout(DGAdUtils.getContext());
            mContentLayout.setBackgroundColor(Color.TRANSPARENT);
            DGAdUtils.getAdParentLayout().addView(mContentLayout);

            //布局初始化
            if(mLayoutParams == null) {
                DisplayMetrics displayMetrics = DGAdUtils.getContext().getResources().getDisplayMetrics();

                //size
                final int width = (int) (displayMetrics.widthPixels * 0.75);
                final int height = (int) (displayMetrics.heightPixels * 0.5);

                //location
                //x -- 居中显示
                //y -- 底部对齐
                final int x = (int)((displayMetrics.widthPixels - width) * 0.5);
                final int y = displayMetrics.heightPixels - height;

                //setting
                mLayoutParams = new RelativeLayout.LayoutParams(width, height);
                mLayoutParams.leftMargin = x;
                mLayoutParams.topMargin  = y;
            }
            // Applies either the default params or ones given earlier through setLayoutParams.
            mContentLayout.setLayoutParams(mLayoutParams);
        }
        return mContentLayout;
    }

    public RelativeLayout.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }

    public void setLayoutParams(@NonNull RelativeLayout.LayoutParams params) {
        // Null is ignored despite the annotation, leaving the old params in place.
        if(params == null)
            return;

        mLayoutParams = params;
        // getContentLayout may create the layout here, and it would already apply mLayoutParams;
        // this call then sets them again.
        getContentLayout().setLayoutParams(mLayoutParams);
    }

    /**
     * 取出缓存的原生广告，并标记为使用中
     * @return null or 当前缓存的原生广告信号
     */
    @Nullable
    public DGAdNativeAdapter getNativeAd()
    {
        // Unlike showAD, this neither renders the ad nor sets the current adapter; the caller owns
        // it until destroyNativeAd. The cast assumes every cached adapter here is native.
        DGAdNativeAdapter adapter = (DGAdNativeAdapter)popCache();
        if (adapter != null)
            DGAdAdapter.setIsInUse(adapter, true);

        return adapter;
    }

    private void showAdapter(@Nullable DGAdNativeAdapter adapter){
        // An adapter with no native ad is skipped, and any earlier view stays on screen.
        if(adapter == null || adapter.getNativeAd() == null)
            return;

        if(mAdView != null){
            DGAdUtils.removeView(mAdView);
            mAdView = null;
        }
        setCurrentAdapter(adapter);
        final DGAdNativeAd nativeAd = adapter.getNativeAd();
        // The view is created with the content layout as its parent, and is prepared and rendered
        // before it is attached.
        mAdView = nativeAd.createAdView(DGAdUtils.getContext(),getContentLayout());
        nativeAd.prepare(mAdView);
        nativeAd.renderAdView(mAdView);
        getContentLayout().addView(mAdView);
    }

    @Override
    public void showAD(boolean resume)
    {
        super.showAD(resume);

        getContentLayout().setVisibility(View.VISIBLE);

        // A new ad is popped unless this is a resume and a view already exists; in that case only
        // the layout is made visible again.
        if (!resume || mAdView == null)
        {
            DGAdAdapter adapter = popCache();
            showAdapter((DGAdNativeAdapter) adapter);
        }
    }

    @Override
    public void showADByPlatforms(long platforms) {
        super.showADByPlatforms(platforms);

        getContentLayout().setVisibility(View.VISIBLE);
        // An ad is popped only when no view exists; an existing view is kept, even one from an
        // earlier show.
        if(mAdView == null){
            DGAdAdapter adapter = popCache(platforms);
            showAdapter((DGAdNativeAdapter) adapter);
        }
    }

    @Override
    public void hideAD()
    {
        super.hideAD();
        // Only hides the layout and keeps mAdView, so showAD(true) can bring back the same ad.
        getContentLayout().setVisibility(View.GONE);
    }

    @Override
    public DGAdAdapter adapterForPlatform(String platform)
    {
        DGAdAdapter adapter = super.adapterForPlatform(platform);

        // An invalidated adapter is reported to the cache manager as ADAPTER_NOT_FOUND and
        // replaced by null, the same way the interstitial placement does it.
        if (adapter != null && adapter.isInvalidated())
        {
            this.onNativeAdFailed((DGAdNativeAdapter)adapter, DGAdErrorCode.ADAPTER_NOT_FOUND);
            adapter = null;
        }

        return adapter;
    }

////////////////////////////////////////////////////////////////////////////
// DGAdAdapter
////////////////////////////////////////////////////////////////////////////

    @NonNull
    @Override
    public DGAdAdapter buildAdapter(@NonNull String platform) {
        Map<String, Object> info = getPlatformInfo(platform);

        return new DGAdNativeAdapter(platform, info, getAdtype(), this);
    }

    @Override
    public void onNativeAdLoaded(@NonNull DGAdNativeAdapter adapter, @NonNull DGAdNativeAd ad)
    {
        DGAdLog.v("onNativeAdLoaded:%s",adapter.getPlatformId());
        // Registered before the cache stores the ad, so its impression and click events come back
        // to this placement.
        ad.setNativeEventListener(this);

        // Unlike the interstitial placement, this checks for a null cache manager before
        // forwarding load results.
        if (this.getCacheMgr() != null)
            this.getCacheMgr().onAdLoaded(adapter);

        if (mListener != null)
            mListener.onPlacementFilled(this, adapter.getAdInfo());
    }

    @Override
    public void onNativeAdFailed(@NonNull DGAdNativeAdapter adapter, DGAdErrorCode errorCode)
    {
        DGAdLog.v("onNativeAdFailed:%s error:%s",adapter.getPlatformId(),errorCode);
        if(this.getCacheMgr() != null)
            this.getCacheMgr().onAdFailedToLoad(adapter, errorCode);
    }

////////////////////////////////////////////////////////////////////////////
// DGAdNative
////////////////////////////////////////////////////////////////////////////

    @Override
    public void onImpression(@NonNull DGAdNativeAd nativeAd)
    {
        DGAdLog.v("native onImpression:%s",nativeAd.getAdInfo().getPlatformId());
        if (mListener != null)
            mListener.onPlacementImpression(this, nativeAd.getAdInfo(), nativeAd);
    }

    @Override
    public void onClick(@NonNull DGAdNativeAd nativeAd)
    {
        DGAdLog.v("native onClick:%s",nativeAd.getAdInfo().getPlatformId());
        if (mListener != null)
            mListener.onPlacementClick(this, nativeAd.getAdInfo(), nativeAd);
    }

}
