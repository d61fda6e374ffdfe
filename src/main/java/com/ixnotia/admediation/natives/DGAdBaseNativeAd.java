/*
 * Network native ads report impressions and clicks through notifyAdImpressed and notifyAdClicked.
 * These relay to the listener that DGAdNativeAd installs in its constructor; without one, the
 * events are dropped.
 */
package com.ixnotia.admediation.natives;

import android.view.View;

/**
 * A network's native ad. It tells the native ad that wraps it of impressions and clicks.
 */
public abstract class DGAdBaseNativeAd {
    /**
     * Package-private, so only wrappers in this package can listen.
     */
    interface NativeEventListener {
        void onAdImpressed();

        void onAdClicked();
    }

    private NativeEventListener mNativeEventListener;

    void setNativeEventListener(NativeEventListener listener) {
        mNativeEventListener = listener;
    }

    public abstract void prepare(View view);

    public abstract void clear(View view);

    public abstract void destroy();

    protected final void notifyAdImpressed() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onAdImpressed();
        }
    }

    protected final void notifyAdClicked() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onAdClicked();
        }
    }
}
