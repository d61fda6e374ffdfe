/*
 * Shows one AppLovin MAX banner inside a banner container that is created when first needed, can
 * fetch an Amazon bid first, and passes load, impression, click and revenue events to the
 * placement listener. showAD makes the container visible, creates and loads the MaxAdView on the
 * first show, and resumes auto-refresh; hideAD and the refresh-timer methods stop it again.
 * onAdLoaded stores the loaded MaxAd, which the cache, grade and platform checks read. For ads
 * whose network name contains "admob" it attaches a paid-event listener that fills revenueValue
 * and revenueCurrency. setFrame positions the container and, for the Bbanner type, scales the
 * border, content and ad-flag layers.
 */
package com.ixnotia.admediation.placement;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapters.GoogleMediationAdapter;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.DGGoogleAdMAXAdapter;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdAnchor;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

public class DGAdBannerPlacement extends DGAdPlacement implements
        MaxAdViewAdListener,
        MaxAdRevenueListener,
        OnPaidEventListener {
    /**
     * MAX ad unit id given to the MaxAdView when it is created.
     */
    private String mUnitId;

    /**
     * Created by getBannerView on first use and attached again to the ad parent layout whenever it
     * has no parent.
     */
    private DGAdBannerView mBannerView = null;
    private RelativeLayout mBorderLayout = null;
    private RelativeLayout mBbannerLayout = null;
    private RelativeLayout mAdFlagLayout = null;
    /**
     * Stops repeated show or hide calls from redoing work, and lets onAdLoaded re-show the
     * container only while the placement is meant to be visible.
     */
    private boolean mShown = false;

    /**
     * Border width in dp; setFrame multiplies it by the screen density.
     */
    private int mBorderWidth = 4;

    /**
     * Reset to 0 and "USD" on every load and overwritten by onPaidEvent, so events report the most
     * recent AdMob paid value.
     */
    private double revenueValue = 0;
    private String revenueCurrency = "USD";

    /**
     * Last loaded ad; non-null is what hasCached treats as cached, and it stays set after hideAD
     * or a failed reload.
     */
    private MaxAd mMaxAd;

    /**
     * Null until the first showAD creates it; later shows only restart its auto-refresh.
     */
    private MaxAdView mAdView;
    /**
     * Amazon slot ids for phones and tablets; a null or empty id makes loadAd skip the Amazon
     * request.
     */
    private String mAmazonUnitId;
    private String mAmazonPadUnitId;

    /**
     * Returns null until an ad has loaded.
     */
    public DGAdCacheGroupGrade getGrade() {
        return (mMaxAd != null) ? Supports.getGrade(mMaxAd) : null;
    }

    public DGAdPlatform getPlatform() {
        return (mMaxAd != null) ? Supports.getAdPlatform(mMaxAd) : null;
    }

    @Override
    public boolean hasCached() {
        return mMaxAd != null;
    }

    @Override
    public boolean  hasCached(long grade) {
        boolean result = false;
        if( hasCached() ){
            DGAdCacheGroupGrade cache = getGrade();
            if( cache != null ){
                result = cache.isHit(grade);
            }
        }
        return result;
    }

    @Override
    public boolean hasCacheByPlatforms(long platforms) {
        boolean result = false;
        if (hasCached()) {
            DGAdPlatform platform = getPlatform();
            if (platform != null) {
                result = platform.isPlatformHit(platforms);
            }
        }
        return result;
    }

    public DGAdBannerPlacement(String placement, String unitId, String amazonUnitId, String amazonPadUnitId, DGAdPlacementListener listener) {
        super(placement, listener);
        mUnitId = unitId;
        mAmazonUnitId = amazonUnitId;
        mAmazonPadUnitId = amazonPadUnitId;
    }

    public DGAdBannerView getBannerView() {
        // Each call checks the parent, so a container removed from the layout is put back. If the
        // parent layout is null, this logs and returns a detached view.
        if (mBannerView == null) {
            Context ctx = DGAdUtils.getContext();
            mBannerView = new DGAdBannerView(ctx);
        }
        if (mBannerView.getParent() == null) {
            RelativeLayout layout = DGAdUtils.getAdParentLayout();
            if (layout != null) {
                layout.addView(mBannerView);
            }
            else {
                DGAdLog.e("adParentLayout is null!");
            }
        }
        return mBannerView;
    }

    /**
     * Returns a new LayoutParams object on each call, so every layer gets its own instance.
     */
    private RelativeLayout.LayoutParams getBbannerLayoutParams() {
        Context ctx = DGAdUtils.getContext();

        // A 300x250dp box centred in its parent, shared by the border, Bbanner and flag layouts.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, ctx.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, ctx.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width, height);
        layout.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addRule(RelativeLayout.CENTER_HORIZONTAL);

        return layout;
    }

    private RelativeLayout getBorderLayout() {
        // White background by default, which is the colour that shows as the border around the
        // scaled Bbanner layer.
        if (mBorderLayout == null) {
            Context ctx = DGAdUtils.getContext();
            mBorderLayout = new RelativeLayout(ctx);
            mBorderLayout.setBackgroundColor(0xffffffff);
            mBorderLayout.setLayoutParams(getBbannerLayoutParams());
        }
        if (mBorderLayout.getParent() == null) {
            getBannerView().addView(mBorderLayout);
        }
        return mBorderLayout;
    }

    private RelativeLayout getBbannerLayout() {
        if (mBbannerLayout == null) {
            Context ctx = DGAdUtils.getContext();
            mBbannerLayout = new RelativeLayout(ctx);
            mBbannerLayout.setLayoutParams(getBbannerLayoutParams());
        }
        if (mBbannerLayout.getParent() == null) {
            getBannerView().addView(mBbannerLayout);
        }
        return mBbannerLayout;
    }

    private RelativeLayout getAdFlagLayout() {
        // Border and Bbanner layouts are brought to the front before the flag is added, so the
        // flag, added last, is drawn above both. These calls also attach those layouts if they are
        // detached.
        if (mAdFlagLayout == null) {
            Context ctx = DGAdUtils.getContext();
            mAdFlagLayout = new RelativeLayout(ctx);
            mAdFlagLayout.setLayoutParams(getBbannerLayoutParams());
            ImageView img = new ImageView(ctx);
            img.setImageResource(R.drawable.ad);
            mAdFlagLayout.addView(img);
        }
        if (mAdFlagLayout.getParent() == null) {
            getBorderLayout().bringToFront();
            getBbannerLayout().bringToFront();
            getBannerView().addView(mAdFlagLayout);
        }
        return mAdFlagLayout;
    }

    public void setPosition(boolean top, DGAdAnchor anchor) {
        getBannerView().setPosition(top, anchor);
    }

    public int getBorderWidth() {
        return mBorderWidth;
    }

    /**
     * Only stores the value; it takes effect on the next setFrame call.
     */
    public void setBorderWidth(int width) {
        if (mBorderWidth != width) {
            mBorderWidth = width;
        }
    }

    public void setBorderColor(int color) {
        getBorderLayout().setBackgroundColor(color);
    }

    public void setFrame(float x, float y, float width, float height, boolean layoutSubviews) {
        Context ctx = DGAdUtils.getContext();

        float density =ctx.getResources().getDisplayMetrics().density;

        // The ad container is always 300x250dp in pixels, whatever size is requested.
        float _width = 300 * density;
        float _height = 250 * density;

        // Center the fixed 300x250dp frame over the requested rect
        float _x = x - (_width - width) * 0.5f;
        float _y;

        // With layoutSubviews the vertical offset is added instead of subtracted. At density 2
        // with y=100 and height 400, _y is 150 here and 50 otherwise.
        if (layoutSubviews) {
            _y = y + (_height - height) * 0.5f;
        }
        else {
            _y = y - (_height - height) * 0.5f;
        }

        getBannerView().setFrame(_x, _y, _width, _height, layoutSubviews);

        if (DGAdType.Bbanner == getAdtype()) {

            float border_pixel = density * mBorderWidth;

            // Scale that maps the fixed box onto the requested rect; width 400 on a 600px box
            // gives 0.5.
            float sx = width / _width;
            float sy = height / _height;

            getBorderLayout().setScaleX(sx);
            getAdFlagLayout().setScaleX(sx);
            getBorderLayout().setScaleY(sy);
            getAdFlagLayout().setScaleY(sy);

            // If either axis would be enlarged, the container is re-framed to the exact requested
            // rect on a white background; otherwise its background is transparent.
            if (sx > 1 || sy > 1) {
                getBannerView().setFrame(x, y, width, height, layoutSubviews);
                getBannerView().setBackgroundColor(0xffffffff);
            }
            else {
                getBannerView().setBackgroundColor(0);
            }

            // The content layer shrinks by one border width on each side so the white border layer
            // shows around it. With 4dp at density 2 (8px) and width 400, the scale is
            // (400-16)/600 = 0.64.
            float sx1 = (width - 2 * border_pixel) / _width;
            float sy1 = (height - 2 * border_pixel) / _height;

            getBbannerLayout().setScaleX(sx1);
            getBbannerLayout().setScaleY(sy1);
        }
    }

    public void showAD(boolean forced){
        super.showAD(forced);
        // Runs only when not already shown and the placement is enabled.
        if (!mShown && isEnabled()) {
            mShown = true;

            getBannerView().setVisibility(View.VISIBLE);

            // loadAd casts its Context to Activity, so DGAdUtils.getActivity must return an
            // Activity here.
            if (mAdView == null) {
                loadAd(DGAdUtils.getActivity());
            }

            resumeRefreshTimer();
        }
    }

    /**
     * Leaves the ad view and the cached ad in place; it only hides the container and pauses
     * refresh.
     */
    public void hideAD() {
        if (mShown) {
            mShown = false;

            getBannerView().setVisibility(View.GONE);

            pauseRefreshTimer();
        }
    }

    /**
     * Hides the MaxAdView and stops its auto-refresh; does nothing before the first load has
     * created it.
     */
    public void pauseRefreshTimer() {
        super.pauseRefreshTimer();
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
            mAdView.stopAutoRefresh();
        }
    }

    public void resumeRefreshTimer() {
        super.resumeRefreshTimer();
        if (mAdView != null) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.startAutoRefresh();
        }
    }

    protected void stopRefreshTimer() {
        super.stopRefreshTimer();
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
            mAdView.stopAutoRefresh();
        }
    }

    /**
     * Clears the tokens and hides the placement; mAdView and mMaxAd are kept, so hasCached can
     * still return true.
     */
    public void cleanAd() {
        getTokens().clear();
        hideAD();
    }

    private void createBannerAd(Activity activity) {
        // Idempotent: a second call leaves the existing view and its listeners unchanged.
        if (mAdView != null) {
            return;
        }
        Context context = activity.getApplicationContext();
        mAdView = new MaxAdView(mUnitId, context);
        mAdView.setListener(this);
        mAdView.setRevenueListener(this);

        int widthPx = ViewGroup.LayoutParams.MATCH_PARENT;
        // Width fills the parent and height is the adaptive banner height for this activity,
        // converted from dp to px.
        int heightPx = AppLovinSdkUtils.dpToPx(context, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());
        mAdView.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));

        mAdView.setExtraParameter("adaptive_banner", "true");
        DGAdUtils.addView(getBannerView(), mAdView);
    }

    private void loadAd(Context context) {
        createBannerAd((Activity) context);

        MaxAdFormat adFormat;
        String amazonUnitId;
        // Tablets use the leaderboard format and the pad Amazon slot; phones use the banner format
        // and the phone slot.
        if (AppLovinSdkUtils.isTablet(context.getApplicationContext())) {
            adFormat = MaxAdFormat.LEADER;
            amazonUnitId = mAmazonPadUnitId;
        } else {
            adFormat = MaxAdFormat.BANNER;
            amazonUnitId = mAmazonUnitId;
        }

        if ((amazonUnitId != null) && !amazonUnitId.isEmpty()) {
            AppLovinSdkUtils.Size adSize = adFormat.getSize();
            // The Amazon slot is requested at the pixel-independent size of the chosen MAX format.
            DTBAdSize dtbAdSize = new DTBAdSize(adSize.getWidth(), adSize.getHeight(), amazonUnitId);

            DTBAdRequest adLoader = new DTBAdRequest();
            adLoader.setSizes(dtbAdSize);
            adLoader.loadAd(new DTBAdCallback() {
                // Success and failure both go on to the MAX load, passing the Amazon response or
                // error as a local extra parameter. A failed Amazon bid therefore never blocks the
                // MAX request.
                @Override
                public void onSuccess(final DTBAdResponse dtbAdResponse) {
                    mAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    mAdView.loadAd();
                }

                @Override
                public void onFailure(final AdError adError) {
                    mAdView.setLocalExtraParameter("amazon_ad_error", adError);
                    mAdView.loadAd();
                }
            });
        } else {
            mAdView.loadAd();
        }
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        DGAdLog.d("DGAdBannerPlacement onAdExpanded:%s", ad.getAdUnitId());
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        DGAdLog.d("DGAdBannerPlacement onAdCollapsed:%s", ad.getAdUnitId());
    }

    /**
     * Reports the fill with revenue just reset to 0 and "USD", because the AdMob paid event can
     * only arrive after this point.
     */
    @Override
    public void onAdLoaded(MaxAd ad) {
        mMaxAd = ad;
        revenueValue = 0;
        revenueCurrency = "USD";
        String adType = ad.getNetworkName().toLowerCase();
        // Only ads served through AdMob get the paid-event hook; the native check picks the native
        // ad object, otherwise the banner AdView, from the Google adapter.
        if (adType.contains("admob")) {
            GoogleMediationAdapter googleAdapter = DGGoogleAdMAXAdapter.getAdmobMAXAdapter(ad);
            if (ad.getNetworkName().toLowerCase().contains("native")) {
                DGGoogleAdMAXAdapter.getNativeAd(googleAdapter).setOnPaidEventListener(this);
            } else {
                DGGoogleAdMAXAdapter.getBannerAdView(googleAdapter).setOnPaidEventListener(this);
            }
        }

        // Shows the container again if the placement is still marked shown.
        if (mShown) {
            getBannerView().setVisibility(View.VISIBLE);
        }
        DGAdLog.d("DGAdBannerPlacement onAdLoaded:%s", ad.getAdUnitId());
        if (mListener != null) {
            mListener.onPlacementFilled(this, DGAdInfo.build(mMaxAd, revenueValue, revenueCurrency));
        }

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        DGAdLog.d("DGAdBannerPlacement onAdDisplayed:%s", ad.getAdUnitId());
        if (mListener != null) {
            mListener.onPlacementImpression(this, DGAdInfo.build(ad, revenueValue, revenueCurrency), null);
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        DGAdLog.d("DGAdBannerPlacement onAdHidden:%s", ad.getAdUnitId());
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        DGAdLog.d("DGAdBannerPlacement onAdClicked:%s", ad.getAdUnitId());
        if (mListener != null) {
            mListener.onPlacementClick(this, DGAdInfo.build(ad, revenueValue, revenueCurrency), null);
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        DGAdLog.d("DGAdBannerPlacement onAdLoadFailed:%s", error.getMessage());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        DGAdLog.e("DGAdBannerPlacement onAdDisplayFailed:%s", error.getMessage());
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        if (mListener != null) {
            mListener.onRevenuePaid(this, DGAdInfo.build(ad, revenueValue, revenueCurrency), null);
        }
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        revenueValue = adValue.getValueMicros() / 1000.0;
        revenueCurrency = adValue.getCurrencyCode();
    }
}
