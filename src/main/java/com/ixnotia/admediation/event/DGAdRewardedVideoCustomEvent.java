/*
 * Declares what a rewarded-video ad adapter must do: load, report readiness, then show, with
 * playback, reward and revenue events reported through the nested Listener. Besides the
 * per-instance listener, it keeps one static global listener shared by every subclass and
 * instance. That global listener is held only through a WeakReference, so registering it does not
 * keep it alive.
 */
package com.ixnotia.admediation.event;

import android.content.Context;

import com.ixnotia.admediation.type.DGAdErrorCode;

import java.lang.ref.WeakReference;
import java.util.Map;

abstract public class DGAdRewardedVideoCustomEvent extends DGAdCustomEvent {

    /**
     * Per-instance listener, separate from both the global listener and the listener passed to
     * loadRewardedVideo.
     */
    private Listener mAdListener = null;

    // Global Listener
    private static WeakReference<Listener> sAdListener;

    /**
     * Returns null in two cases: when no global listener was ever set, and when the weakly held
     * listener has been garbage collected.
     */
    public static Listener getGlobalAdListener() {
        if(sAdListener == null)
            return null;

        return sAdListener.get();
    }

    public static void setGlobalAdListener(Listener listener) {
        // Avoids re-wrapping a listener that is already registered. A null argument also returns
        // here when the previous referent was collected, leaving the cleared reference in place,
        // which getGlobalAdListener still reports as null.
        if (getGlobalAdListener() == listener)
            return;

        // Null clears the reference entirely rather than wrapping null.
        if (listener == null)
            sAdListener = null;
        else
            sAdListener = new WeakReference<>(listener);
    }

    // Listener
    public Listener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(Listener listener) {
        mAdListener = listener;
    }

    // load
    public abstract void loadRewardedVideo(Context context, Listener listener, Map<String, Object> localExtras);

    // ready
    public abstract boolean isReady();

    // show
    public abstract void show();

    // Listener
    public interface Listener {
        void onRewardedVideoLoadSuccess();

        void onRewardedVideoLoadFailure(DGAdErrorCode errorCode);

        void onRewardedVideoStarted();

        void onRewardedVideoPlaybackError(DGAdErrorCode errorCode);

        void onRewardedVideoClosed();

        void onRewardedVideoCompleted();

        void onRewardedVideoClicked();

        void onRewardedVideoExpired();

        void onRevenuePaid(double revenue, String priority);
    }
}
