/*
 * Wraps one network native ad. createAdView and renderAdView look up the renderer in the registry
 * on every call, and both return or fill nothing when no renderer matches. prepare, clear and
 * destroy pass straight to the base ad. The constructor makes this wrapper the base ad's listener,
 * so impressions and clicks come back here and go on to the one outside listener with this wrapper
 * attached.
 */
package com.ixnotia.admediation.natives;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.common.DGAdStack;

/**
 * A loaded native ad as placements and the native helper show it: its view comes from the renderer
 * registered for its network, and the game tokens it is shown for ride along.
 */
public class DGAdNativeAd implements DGAdBaseNativeAd.NativeEventListener {
    public interface NativeEventListener {
        void onImpression(DGAdNativeAd nativeAd);

        void onClick(DGAdNativeAd nativeAd);
    }

    private final DGAdBaseNativeAd mBaseNativeAd;
    /**
     * getTokens hands out this same stack, so callers push and pop on it in place.
     */
    private final DGAdStack<String> mTokens = new DGAdStack<>();
    private DGAdInfo mAdInfo;
    private NativeEventListener mNativeEventListener;

    public DGAdNativeAd(DGAdBaseNativeAd baseNativeAd) {
        mBaseNativeAd = baseNativeAd;
        // Linked in the constructor, before any event can fire; a base ad wrapped twice reports
        // only to the last wrapper, because the listener is replaced.
        mBaseNativeAd.setNativeEventListener(this);
    }

    public DGAdInfo getAdInfo() {
        return mAdInfo;
    }

    public void setAdInfo(DGAdInfo adInfo) {
        mAdInfo = adInfo;
    }

    public DGAdStack<String> getTokens() {
        return mTokens;
    }

    public void setNativeEventListener(NativeEventListener listener) {
        mNativeEventListener = listener;
    }

    /**
     * Null when no renderer supports the ad's network.
     */
    public View createAdView(Context context, ViewGroup parent) {
        DGAdAdRenderer renderer = DGAdNativeRendererRegistry.getInstance().getRendererForAd(mBaseNativeAd);
        return renderer == null ? null : renderer.createAdView(context, parent);
    }

    public void renderAdView(View view) {
        // A null view or no matching renderer leaves the view unfilled without error.
        DGAdAdRenderer renderer = DGAdNativeRendererRegistry.getInstance().getRendererForAd(mBaseNativeAd);
        if (renderer != null && view != null) {
            renderer.renderAdView(view, mBaseNativeAd);
        }
    }

    public void prepare(View view) {
        mBaseNativeAd.prepare(view);
    }

    public void clear(View view) {
        mBaseNativeAd.clear(view);
    }

    public void destroy() {
        mBaseNativeAd.destroy();
    }

    public void setBackgroundColor(View adView, int color) {
        if (adView != null) {
            adView.setBackgroundColor(color);
        }
    }

    @Override
    public void onAdImpressed() {
        // Events that fire before a listener is set are dropped.
        if (mNativeEventListener != null) {
            mNativeEventListener.onImpression(this);
        }
    }

    @Override
    public void onAdClicked() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onClick(this);
        }
    }
}
