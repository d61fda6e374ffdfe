/*
 * Adapts the Facebook native ad SDK to the mediation framework's native custom event contract.
 * loadNativeAd checks the extras, stores the placement id, wraps a new NativeAd in the inner
 * FacebookNativeAd, registers a shared renderer once per process, then starts the load. The
 * wrapper forwards SDK load, error, click and impression callbacks to the mediation side and
 * exposes headline, body, call-to-action and extras to the renderer. Click targets are found by
 * walking the ad layout's leaf views up to ten levels deep. onInvalidate detaches the listener and
 * releases the SDK ad.
 */
package com.ixnotia.admediation.natives;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.ixnotia.admediation.AdSupports;
import com.ixnotia.admediation.ConvertError;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdNativeCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookNative extends DGAdNativeCustomEvent {
	
	/**
	 * Key in the extras map that carries the placement id; validation, loading and sdkPlacementId
	 * all read it.
	 */
	private static final String PLACEMENT_ID_KEY = "platform_placement_id";
	
	/**
	 * Static, so it is shared by every instance; it is set before the registry lookup, so the
	 * renderer block below runs at most once per process even when a renderer already exists.
	 */
	private static Boolean sIsRendererRegisted = false;
	
    private String mPlacementId = null;
    private FacebookNativeAd mFacebookNativeAd = null;

    /**
     * Prefers the non-empty id stored by an earlier loadNativeAd, then the extras entry, else
     * null; with no prior load and extras {platform_placement_id: "abc"} it returns "abc".
     */
    @Override
    public String sdkPlacementId(Map<String, Object> extras) {
    	if(mPlacementId!=null && !mPlacementId.isEmpty())
    		return mPlacementId;
    	if(extras.containsKey(PLACEMENT_ID_KEY))
    		return (String)extras.get(PLACEMENT_ID_KEY);
    	return null;
    }
    
    /**
     * Checks only that the key is present, not what value it maps to.
     */
    private boolean extrasAreValid(final Map<String, Object> serverExtras) {
    	return serverExtras.containsKey(PLACEMENT_ID_KEY);
    }
    
    @Override
    public void loadNativeAd(final Context context,
    		final DGAdNativeCustomEventListener customEventNativeListener,
    		final Map<String, Object> extras) {
    	// The listener is stored before validation so that the failure callback below has a
    	// target.
    	setAdListener(customEventNativeListener);
    	if (context == null|| !extrasAreValid(extras)) {
    		if(context==null)
    			DGAdLog.e("FacebookNative context is null!");
    		if(!extrasAreValid(extras))
    			DGAdLog.e("FacebookNative extras invalid:%s", extras.toString());
            // Fails with a configuration error and returns before any SDK object is created.
            getAdListener().onNativeAdFailed(
            	 DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR
            );
            return;
        }
    	//extras中设置的placementid
    	mPlacementId = (String)extras.get(PLACEMENT_ID_KEY);
    	// Runs the shared Facebook init check before a NativeAd is built with this context.
    	AdSupports.checkFacebookInit(context);

    	NativeAdBase nativeAd = new NativeAd(context, mPlacementId);
    	mFacebookNativeAd = new FacebookNativeAd(
    		context,
    		nativeAd,
    		customEventNativeListener
    	);
    	DGAdLog.d("FacebookNative placementId=%s", mFacebookNativeAd.getFacebookNativeAd().getPlacementId());
    	//register
    	if(!sIsRendererRegisted) {
    		sIsRendererRegisted = true;
    		// The lookup is keyed by this ad, so a renderer already able to handle it stops a
    		// second one being built.
    		if( DGAdNativeRendererRegistry.getInstance().getRendererForAd(mFacebookNativeAd)==null) {
    			// Binds the Facebook layout's view ids; the media and icon ids are resolved to
    			// MediaView slots by the renderer.
    			FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(
    				new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ad_layout_fb)
                        .titleId(R.id.native_title)
                        .textId(R.id.native_text)
                        .mediaViewId(R.id.native_mediaLayout)
                        .adIconViewId(R.id.native_icon_image)
                        .callToActionId(R.id.native_cta)
                        .adChoicesRelativeLayoutId(R.id.native_privacy_information_icon_image)
                        .build()
                );
    			DGAdNativeRendererRegistry.getInstance().registerAdRenderer(facebookAdRenderer);
    		}
    	}
    	// The load starts only once wrapper and renderer are set up; its result comes back through
    	// the wrapper's NativeAdListener methods.
    	mFacebookNativeAd.loadAd();
    }
    
    /**
     * clear(null) unregisters views and drops the wrapper's listener, destroy releases the SDK ad,
     * and nulling the field makes a second call do nothing.
     */
    @Override
    public void onInvalidate() {
    	//cancel the listener 
    	setAdListener(null);
    	if(mFacebookNativeAd!=null) {
    		mFacebookNativeAd.clear(null);
    		mFacebookNativeAd.destroy();
        	mFacebookNativeAd = null;
    	}
    }
    
    private static void registerChildViewsForInteraction(
			View view,
			NativeAdBase mNativeAd,
			MediaView mMediaView,
			MediaView mAdIconView
    ){
        if(mNativeAd == null){
            return;
        }
        
        List<View> childClickableViews = new ArrayList<View>();
        // Collects leaf views at most ten levels below the root as the clickable set.
        assembleChildViewsWithLimit(view, childClickableViews, 10);
        // A NativeAd without a media view matches neither branch, since it is not a
        // NativeBannerAd, so no views are registered for it.
        if(mNativeAd instanceof NativeAd && mMediaView != null){
        	NativeAd innerAd = (NativeAd)mNativeAd;
        	// With a single collected view the overload without a clickable list is used; a root
        	// with no children yields a list holding just itself.
        	if(childClickableViews.size() == 1){
        		innerAd.registerViewForInteraction(view, mMediaView, mAdIconView);
	        }
	        else{
	        	innerAd.registerViewForInteraction(view, mMediaView, mAdIconView, childClickableViews);
	        }
        }
        else if(mNativeAd instanceof NativeBannerAd){
        	NativeBannerAd innerAd = (NativeBannerAd)mNativeAd;
        	if(childClickableViews.size() == 1){
        		innerAd.registerViewForInteraction(view, mAdIconView);
	        }
	        else{
	        	innerAd.registerViewForInteraction(view, mAdIconView, childClickableViews);
	        }
        }
    }
    
    /**
     * Depth-first walk; a root holding a TextView and a LinearLayout with two ImageViews yields
     * [TextView, ImageView, ImageView]. Empty ViewGroups count as leaves, and at depth zero a view
     * is added whatever its type.
     */
    private static void assembleChildViewsWithLimit(final View view, final List<View> childClickableViews, final int depthLimit) {
        if (view == null) {
            DGAdLog.d("View given is null. Ignoring");
            return;
        }

        if (depthLimit <= 0) {
            DGAdLog.d("Depth limit reached; adding this view regardless of its type.");
            childClickableViews.add(view);
            return;
        }

        if (view instanceof ViewGroup) {
            ViewGroup v = (ViewGroup) view;
            if (v.getChildCount() > 0) {
                for (int i = 0; i < v.getChildCount(); i++) {
                    assembleChildViewsWithLimit(v.getChildAt(i), childClickableViews, depthLimit - 1);
                }
                return;
            }
        }
        childClickableViews.add(view);
    }
    
    static class FacebookNativeAd extends DGAdBaseNativeAd
            implements NativeAdListener
    {
    	/**
    	 * Holds the application context taken in the constructor, not the caller's context.
    	 */
    	private final Context mContext;
        private final NativeAdBase mNativeAd;
        /**
         * Filled through addExtra, currently only with the social context on a successful load.
         */
        private final Map<String, Object> mExtras;
        /**
         * Not final because clear and destroy set it to null; callbacks after that are dropped.
         */
        private DGAdNativeCustomEventListener mCustomEventNativeListener;

        private static final String SOCIAL_CONTEXT_FOR_AD = "socialContextForAd";

        FacebookNativeAd(final Context context, final NativeAdBase nativeAd, final DGAdNativeCustomEventListener customEventNativeListener) {
            mContext = context.getApplicationContext();
            mNativeAd = nativeAd;
            mCustomEventNativeListener = customEventNativeListener;
            mExtras = new HashMap<>();
        }

        void loadAd() {
            NativeAdBase.NativeAdLoadConfigBuilder loadAdConfigBuilder = mNativeAd
                    .buildLoadAdConfig()
            .withAdListener(this);
            mNativeAd.loadAd(loadAdConfigBuilder.build());
        }

        public final String getTitle() {
            return mNativeAd.getAdHeadline();
        }

        public final String getText() {
            return mNativeAd.getAdBodyText();
        }

        public final String getCallToAction() {
            return mNativeAd.getAdCallToAction();
        }

        public final String getPrivacyInformationIconClickThroughUrl() {
            return mNativeAd.getAdChoicesLinkUrl();
        }

        /**
         * No per-view preparation; click wiring goes through registerChildViewsForInteraction
         * instead.
         */
        @Override
        public void prepare(View view) {
        	//do nothing
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Reached when the SDK reports a load after clear or destroy; the result is ignored.
            if (mCustomEventNativeListener == null) {
            	DGAdLog.e("FacebookNativeAd onAdLoaded:mCustomEventNativeListener==null!");
                return;
            }

            // The callback must be for this wrapper's own ad and the SDK must report it loaded;
            // anything else is reported as an invalid network state.
            if (mNativeAd.equals(ad) && mNativeAd.isAdLoaded()) {
                // Facebook Mediated Native Ads returns the social context in ad.getAdSocialContext()
                addExtra(SOCIAL_CONTEXT_FOR_AD, mNativeAd.getAdSocialContext());
                // The mediation-side ad wraps this object, so the renderer reads title, text and
                // extras through it.
                final DGAdNativeAd nativeAd = new DGAdNativeAd( this);
                mCustomEventNativeListener.onNativeAdLoaded(nativeAd);
            } else {
            	mCustomEventNativeListener.onNativeAdFailed(DGAdErrorCode.NETWORK_INVALID_STATE);
            }
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
        	//do nothing
        }

        @Override
        public void onError(Ad ad, AdError adError) {
        	// The SDK error code is mapped into the framework's codes by ConvertError.
        	if(mCustomEventNativeListener != null)
        		mCustomEventNativeListener.onNativeAdFailed(ConvertError.fromFacebook(adError.getErrorCode()));
        }

        @Override
        public void onAdClicked(final Ad ad) {
            // Clicks and impressions go through the base-class notifiers, not
            // mCustomEventNativeListener, so the null checks used above do not apply to them.
            notifyAdClicked();
        }

        @Override
        public void onLoggingImpression(final Ad ad) {
            notifyAdImpressed();
        }

        @Override
        public void clear(final View container) {
            // Facebook's SDK offers a way to unregister views from your native ad.
            // You can do this by calling unregisterView() on the NativeAd object.
        	mCustomEventNativeListener = null;
        	if(mNativeAd != null)
        		mNativeAd.unregisterView();
        }

        @Override
        public void destroy() {
        	// Safe to call after clear; the listener is simply nulled again before the SDK ad is
        	// destroyed.
        	mCustomEventNativeListener = null;
        	if(mNativeAd != null)
        		mNativeAd.destroy();
        }

        public final Object getExtra(final String key) {
            // A null key returns null without querying the map.
            if (key == null) {
                return null;
            }
            return mExtras.get(key);
        }

        public final Map<String, Object> getExtras() {
            // Returns a copy, so changes by the caller do not reach the stored extras.
            return new HashMap<>(mExtras);
        }

        public final void addExtra(final String key, final Object value) {
            // Null keys or values are dropped, so an ad with no social context adds no entry.
            if (key != null && value != null) {
                mExtras.put(key, value);
            }
        }

        void registerChildViewsForInteraction(
        		final View view,
        		final MediaView mediaView,
                final MediaView adIconView) {
            // Delegates to the static helper with this wrapper's SDK ad.
            FacebookNative.registerChildViewsForInteraction(view, mNativeAd, mediaView, adIconView);
        }

        /**
         * Used by loadNativeAd to log the placement id the SDK ad was built with.
         */
        NativeAdBase getFacebookNativeAd() {
            return mNativeAd;
        }
    }
}
