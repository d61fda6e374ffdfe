/*
 * Adapts the Facebook Audience Network banner to the mediation layer's banner custom event.
 * loadBanner validates the extras, picks a Facebook AdSize from the requested height and starts a
 * plain or bid-based load with this object as the SDK listener. The SDK callbacks then forward
 * load, error, click and impression events to the listener set at load time. mAdView and
 * mPlacementId persist between loads; each load destroys the previous view, and onInvalidate drops
 * the listener so that later callbacks are ignored.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class FacebookBanner extends DGAdBannerCustomEvent implements AdListener {
    public static final String PLACEMENT_ID_KEY = "platform_placement_id";

    private String mPlacementId = null;
    private AdView mAdView = null;

    /**
     * Prefers the id kept from the last load, then the extras entry, and returns null when neither
     * exists; an empty stored id falls through to the extras.
     */
    @Override
    public String sdkPlacementId(Map<String, Object> extras) {
        if( null != mPlacementId && !mPlacementId.isEmpty()) {
            return mPlacementId;
        }
        if( extras.containsKey( PLACEMENT_ID_KEY ) ) {
            return (String)extras.get(PLACEMENT_ID_KEY);
        }
        return null;
    }

    @Override
    public void loadBanner(Context context, DGAdBannerCustomEventListener customEventListener, Map<String, Object> extras) {
        // The listener is set first so that the configuration failures below can be reported
        // through it.
        setAdListener(customEventListener);

        if( null == context || !extrasAreValid(extras) ) {
            if( null == context ) {
                DGAdLog.e("FacebookBanner context is null!");
            }
            if( !extrasAreValid(extras) ) {
                DGAdLog.e("FacebookBanner extras invalid:%s", extras.toString());
            }
            getAdListener().onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        String bidPayload = (String)extras.get("bid_payload");
        mPlacementId = (String)extras.get(PLACEMENT_ID_KEY);

        // Both values must be Integer objects, because these casts unbox them and would throw on
        // any other type.
        final int adWidth = (int)extras.get("adWidth");
        final int adHeight = (int)extras.get("adHeight");

        AdSupports.checkFacebookInit(context);

        final AdSize adSize = calculateAdSize(adWidth,adHeight);
        if ( adSize == null) {
            getAdListener().onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        cleanAdView();

        mAdView = new AdView(context, mPlacementId, adSize);
        DGAdLog.d("FacebookBanner placementId=%s", mAdView.getPlacementId());

        AdView.AdViewLoadConfig loadConfig;
        // A null bid payload means an ordinary load; otherwise the bid is attached to the load
        // config.
        if( null == bidPayload ) {
            loadConfig = mAdView.buildLoadAdConfig().withAdListener(this).build();
            mAdView.loadAd(loadConfig);
        } else {
            loadConfig = mAdView.buildLoadAdConfig().withAdListener(this).withBid(bidPayload).build();
            mAdView.loadAd(loadConfig);
        }
    }

    private boolean extrasAreValid( Map<String, Object> extras ) {
        return extras.containsKey(PLACEMENT_ID_KEY ) &&
                extras.containsKey("adWidth") &&
                extras.containsKey("adHeight");
    }

    /**
     * Takes the smallest of the 50, 90 and 250 height formats that fits the requested height and
     * ignores the width. E.g. 60 gives BANNER_HEIGHT_90, 250 gives RECTANGLE_HEIGHT_250, and 300
     * gives null, which loadBanner reports as a configuration error.
     */
    private AdSize calculateAdSize(final int adWidth, final int adHeight) {
        final AdSize adSize;

        if (adHeight <= AdSize.BANNER_HEIGHT_50.getHeight() ) {
            adSize = AdSize.BANNER_HEIGHT_50;
        } else if (adHeight <= AdSize.BANNER_HEIGHT_90.getHeight() ) {
            adSize = AdSize.BANNER_HEIGHT_90;
        } else if( adHeight <= AdSize.RECTANGLE_HEIGHT_250.getHeight() ) {
            adSize = AdSize.RECTANGLE_HEIGHT_250;
        } else {
            adSize = null;
        }
        return adSize;
    }

    /**
     * Hands the old view to DGAdUtils.removeView and then destroys it, so each load starts from a
     * fresh AdView.
     */
    private void cleanAdView() {
        if( null != mAdView ) {
            DGAdUtils.removeView(mAdView);
            mAdView.destroy();
            mAdView = null;
        }
    }

    @Override
    public void onInvalidate() {
        // Clearing the listener first means SDK callbacks arriving afterwards hit the null checks
        // below and are dropped.
        setAdListener(null);

        cleanAdView();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        DGAdLog.v("FacebookBanner onError:%d", adError.getErrorCode());
        if( null != getAdListener()) {
            // ConvertError maps the Facebook error code to a mediation error code.
            getAdListener().onBannerFailed(ConvertError.fromFacebook(adError.getErrorCode()));
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        DGAdLog.v("FacebookBanner onAdLoaded");
        if( null != getAdListener()) {
            // The loaded AdView itself is handed to the listener for placement.
            getAdListener().onBannerLoaded(mAdView);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        DGAdLog.v("FacebookBanner onAdClicked");
        if( null != getAdListener()) {
            getAdListener().onBannerClicked();
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        DGAdLog.v("FacebookBanner onLoggingImpression");
        if( null != getAdListener()) {
            getAdListener().onBannerImpression();
        }
    }

}
