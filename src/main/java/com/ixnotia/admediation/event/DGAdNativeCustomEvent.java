/*
 * Declares what a native ad adapter must do: make one load call that reports either a loaded
 * DGAdNativeAd or an error code through DGAdNativeCustomEventListener. The stored listener has
 * plain get and set accessors and is separate from the listener argument to loadNativeAd.
 */
package com.ixnotia.admediation.event;

import android.content.Context;

import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public abstract class DGAdNativeCustomEvent extends DGAdCustomEvent {

    private DGAdNativeCustomEventListener mAdListener = null;

    // Listener
    public DGAdNativeCustomEventListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(DGAdNativeCustomEventListener listener) {
        mAdListener = listener;
    }

    // load
    public abstract void loadNativeAd(final Context context, final DGAdNativeCustomEventListener listener,
                                      final Map<String, Object> localExtras);


    // Listener
    public interface DGAdNativeCustomEventListener {
        /**
         * Success hands over the ad object itself, so unlike the interstitial and rewarded events
         * there is no ready check or show call here.
         */
        void onNativeAdLoaded(DGAdNativeAd nativeAd);

        void onNativeAdFailed(DGAdErrorCode errorCode);
    }
}
