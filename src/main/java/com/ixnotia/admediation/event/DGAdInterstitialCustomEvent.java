/*
 * Declares what an interstitial ad adapter must do: load with a listener and local extras, report
 * whether it is ready, then show. Results come back through the nested Listener callbacks. The
 * listener field has plain accessors and is separate from the listener passed to loadInterstitial;
 * nothing in this class links the two.
 */
package com.ixnotia.admediation.event;

import android.content.Context;

import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public abstract class DGAdInterstitialCustomEvent extends DGAdCustomEvent {

    /**
     * Stays null until setAdListener is called, so callers of getAdListener must handle null.
     */
    private Listener mAdListener = null;

    // Listener
    public Listener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(Listener listener) {
        mAdListener = listener;
    }

    // load
    public abstract void loadInterstitial(Context context, Listener listener, Map<String, Object> localExtras);

    // ready
    public abstract boolean isReady();

    // show
    public abstract void showInterstitial();

    // Listener
    public interface Listener {
        void onInterstitialLoaded();

        void onInterstitialFailed(DGAdErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();

        void onInterstitialExpired();

        void onLeaveApplication();

        void onRevenuePaid(double revenue, String priority);
    }
}
