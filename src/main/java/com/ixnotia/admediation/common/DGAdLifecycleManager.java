/*
 * Keeps one process-wide list of DGAdLifecycleListener objects and forwards each Activity
 * lifecycle call it receives to every registered listener, in registration order. Callers obtain
 * it through getInstance and register with addListener. onBackPressed differs from the other
 * callbacks by stopping at the first listener that handles the event.
 */
package com.ixnotia.admediation.common;

import android.app.Activity;

import java.util.ArrayList;

public class DGAdLifecycleManager {
    /**
     * Created lazily; the synchronized getter guards only this creation, not the listener list.
     */
    private static DGAdLifecycleManager mInstance;
    private final ArrayList<DGAdLifecycleListener> mLifecycleListeners = new ArrayList<>();

    public static synchronized DGAdLifecycleManager getInstance() {
        if (null == mInstance) {
            mInstance = new DGAdLifecycleManager();
        }

        return mInstance;
    }

    /**
     * contains compares with equals, so registering the same listener twice leaves one entry, and
     * it is called once per event.
     */
    public void addListener(DGAdLifecycleListener listener) {
        if (!mLifecycleListeners.contains(listener)) {
            mLifecycleListeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never registered does nothing. Listeners should not add or
     * remove listeners inside a callback, as the for-each loops below would then throw
     * ConcurrentModificationException.
     */
    public void removeListener(DGAdLifecycleListener listener) {
        mLifecycleListeners.remove(listener);
    }

    public void onCreate(Activity activity) {
        for (DGAdLifecycleListener listener : mLifecycleListeners) {
            listener.onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        for (DGAdLifecycleListener listener : mLifecycleListeners) {
            listener.onStart(activity);
        }
    }

    public void onPause(Activity activity) {
        for (DGAdLifecycleListener listener : mLifecycleListeners) {
            listener.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        for (DGAdLifecycleListener listener : mLifecycleListeners) {
            listener.onResume(activity);
        }
    }

    public void onRestart(Activity activity) {
        for (DGAdLifecycleListener listener : mLifecycleListeners) {
            listener.onRestart(activity);
        }
    }

    public void onStop(Activity activity) {
        for (DGAdLifecycleListener listener : mLifecycleListeners) {
            listener.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (DGAdLifecycleListener listener : mLifecycleListeners) {
            listener.onDestroy(activity);
        }
    }

    /**
     * Stops at the first listener returning true, so later ones are not asked; returns false when
     * none handle it or the list is empty.
     */
    public boolean onBackPressed(Activity activity) {
        for (DGAdLifecycleListener listener : mLifecycleListeners) {
            if (listener.onBackPressed(activity)) {
                return true;
            }
        }

        return false;
    }

    public interface DGAdLifecycleListener {
        void onCreate(Activity activity);

        void onStart(Activity activity);

        void onPause(Activity activity);

        void onResume(Activity activity);

        void onRestart(Activity activity);

        void onStop(Activity activity);

        void onDestroy(Activity activity);

        boolean onBackPressed(Activity activity);
    }
}
