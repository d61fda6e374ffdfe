/*
 * Builds an AdMob banner view, picks its size from the adWidth and adHeight extras, and loads it
 * with a privacy string in the network extras bundle. Impression, open and load results go to the
 * banner listener, and a successful load hands over the AdView itself for display. Each load
 * removes and destroys the previous view first. onInvalidate clears the unit id, the listener and
 * the view.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.os.Bundle;

import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Map;

public class GooglePlayServicesBanner extends DGAdBannerCustomEvent {
    /**
     * Extras key for the ad unit id; a load also needs the "adWidth" and "adHeight" keys.
     */
    public static final String UNIT_ID_KEY = "platform_id";

    private String mUnitId = null;
    private AdView mAdView = null;

    /**
     * Static cache of the adaptive size: it is computed once from the first context that needs it
     * and then reused by every instance, even if the screen later changes.
     */
    private static AdSize sAdSize;

    @Override
    public String sdkPlacementId(Map<String, Object> extras) {
        // An empty stored id counts as unset, so the lookup falls back to the extras.
        if (mUnitId != null && !mUnitId.isEmpty()) {
            return mUnitId;
        }
        if (extras.containsKey(UNIT_ID_KEY)) {
            return (String)extras.get(UNIT_ID_KEY);
        }
        return null;
    }

    @Override
    public void loadBanner(Context context, DGAdBannerCustomEvent.DGAdBannerCustomEventListener listener, Map<String, Object> extras) {
        setAdListener(listener);
        if (context == null || !extrasAreValid(extras)) {
            if (context == null) {
                DGAdLog.e("GooglePlayServicesBanner context is null!");
            }
            if (!extrasAreValid(extras)) {
                DGAdLog.e("GooglePlayServicesBanner extras invalid:%s", extras.toString());
            }
            getAdListener().onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        mUnitId = (String) extras.get(UNIT_ID_KEY);
        // The Integer values unbox into int parameters, so a null width or height throws
        // NullPointerException and a non-Integer throws ClassCastException.
        AdSize size = calculateAdSize(context, (Integer) extras.get("adWidth"), (Integer) extras.get("adHeight"));
        // Null means the requested size fits none of the fixed sizes and adaptive banners are off.
        if (size == null) {
            getAdListener().onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // The old view is detached and destroyed before a new one replaces it.
        cleanAdView();

        mAdView = new AdView(context);
        mAdView.setAdUnitId(mUnitId);
        DGAdLog.d("GooglePlayServicesBanner unitId=%s", mAdView.getAdUnitId());

        mAdView.setAdSize(size);

        // Each callback checks for a null listener because onInvalidate may clear it while a load
        // is pending.
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdImpression() {
                DGAdLog.d("GooglePlayServicesBanner onAdImpression");
                if (getAdListener() != null) {
                    getAdListener().onBannerImpression();
                }
            }

            @Override
            public void onAdClosed() {
                DGAdLog.v("GooglePlayServicesBanner onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                DGAdLog.v("GooglePlayServicesBanner onAdFailedToLoad:%s", adError);
                if (getAdListener() != null) {
                    getAdListener().onBannerFailed(ConvertError.fromAdmob(adError.getCode()));
                }
            }

            @Override
            public void onAdOpened() {
                DGAdLog.v("GooglePlayServicesBanner onAdOpened");
                // Opening the ad is reported as the click; onAdClicked below only logs.
                if (getAdListener() != null) {
                    getAdListener().onBannerClicked();
                }
            }

            @Override
            public void onAdLoaded() {
                DGAdLog.v("GooglePlayServicesBanner onAdLoaded");
                if (getAdListener() != null) {
                    getAdListener().onBannerLoaded(mAdView);
                }
            }

            @Override
            public void onAdClicked() {
                DGAdLog.d("GooglePlayServicesBanner onAdClicked");
            }
        });

        try {
            DGAdLog.v("GooglePlayServicesBanner loadAd");
            Bundle extrasBundle = new Bundle();
            extrasBundle.putString("IABUSPrivacy_String", "1YNN");
            AdRequest.Builder adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extrasBundle);
            mAdView.loadAd(adRequest.build());
        } catch (NoClassDefFoundError ex) {
            getAdListener().onBannerFailed(DGAdErrorCode.NO_FILL);
        }
    }

    private boolean extrasAreValid(Map<String, Object> extras) {
        return extras.containsKey(UNIT_ID_KEY) &&
                extras.containsKey("adWidth") && extras.containsKey("adHeight");
    }

    /**
     * An exact 300x250 request returns MEDIUM_RECTANGLE. Otherwise, if adaptive banners are on,
     * the cached adaptive size is used. If not, the first fixed size that contains both dimensions
     * wins, checked in the order BANNER 320x50, MEDIUM_RECTANGLE 300x250, FULL_BANNER 468x60,
     * LEADERBOARD 728x90. For example, 400x60 gives FULL_BANNER, while 320x100 fits none and gives
     * null.
     */
    private AdSize calculateAdSize(Context context, int width, int height) {
        if (width == AdSize.MEDIUM_RECTANGLE.getWidth()
                && height == AdSize.MEDIUM_RECTANGLE.getHeight()) {
            return AdSize.MEDIUM_RECTANGLE;
        } else if (DGAdUtils.isAdmobAdaptiveBannerOn()) {
            if (sAdSize == null) {
                // The smaller screen dimension is the portrait width, even when the device is in
                // landscape.
                sAdSize = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(context, Math.min(DGAdDips.screenWidthAsIntDips(context), DGAdDips.screenHeightAsIntDips(context)));
            }
            return sAdSize;
        } else {
            if (width <= AdSize.BANNER.getWidth() && height <= AdSize.BANNER.getHeight()) {
                return AdSize.BANNER;
            }
            if (width <= AdSize.MEDIUM_RECTANGLE.getWidth() && height <= AdSize.MEDIUM_RECTANGLE.getHeight()) {
                return AdSize.MEDIUM_RECTANGLE;
            }
            if (width <= AdSize.FULL_BANNER.getWidth() && height <= AdSize.FULL_BANNER.getHeight()) {
                return AdSize.FULL_BANNER;
            }
            if (width <= AdSize.LEADERBOARD.getWidth() && height <= AdSize.LEADERBOARD.getHeight()) {
                return AdSize.LEADERBOARD;
            }
            return null;
        }
    }

    private void cleanAdView() {
        if (mAdView != null) {
            // The listener is detached first so the destroyed view sends no more events to this
            // adapter.
            mAdView.setAdListener(null);
            DGAdUtils.removeView(mAdView);
            mAdView.destroy();
            mAdView = null;
        }
    }

    @Override
    public void onInvalidate() {
        mUnitId = null;
        setAdListener(null);
        cleanAdView();
    }
}
