/*
 * Carries one ad event (type, platform and an info map) and delivers it to listeners registered in
 * a static list. The list holds only weak references. dispatch posts delivery to the UI thread,
 * where listeners are asked in registration order until one returns true.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class DGAdEvent
{
    private DGAdType mAdType;
    private DGAdPlatform mAdPlatform;
    private Map<String, Object> mInfo;
    /**
     * Listeners that were garbage collected stay in the list as cleared references, which
     * _dispatch skips.
     */
    private static ArrayList<WeakReference<DGAdEventListener>> sListeners = new ArrayList<WeakReference<DGAdEventListener>>();

    public static DGAdEvent build(DGAdType adType, DGAdPlatform adPlatform, Map<String, Object> info) {
        DGAdEvent event = new DGAdEvent();
        event.mAdType = adType;
        event.mAdPlatform = adPlatform;
        event.mInfo = info;
        return event;
    }

    public DGAdType getAdType() {
        return mAdType;
    }

    public DGAdPlatform getAdPlatform() {
        return mAdPlatform;
    }

    public Map<String, Object> getInfo() {
        return mInfo;
    }

    /**
     * Adding the same listener object twice is ignored; the check is by identity.
     */
    public static void addAdEventListener(DGAdEventListener listener) {
        if (null == listener) {
            return;
        }

        for (WeakReference<DGAdEventListener> itr : sListeners) {
            if (itr.get() == listener) {
                return;
            }
        }

        sListeners.add(new WeakReference<>(listener));
    }

    /**
     * Removes only the first matching reference, which is enough because add never stores
     * duplicates.
     */
    public static void removeAdEventListener(DGAdEventListener listener) {
        if (null == listener) {
            return;
        }

        for (int i = 0; i < sListeners.size(); ++i) {
            WeakReference<DGAdEventListener> itr = sListeners.get(i);
            if (itr.get() == listener) {
                sListeners.remove(i);
                break;
            }
        }
    }

    public void dispatch() {
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _dispatch();
            }
        });
    }

    /**
     * A listener that returns true consumes the event, and listeners registered after it are not
     * called.
     */
    void _dispatch() {
        for (int i = 0; i < sListeners.size(); ++i) {
            WeakReference<DGAdEventListener> itr = sListeners.get(i);
            DGAdEventListener listener = itr.get();
            if (listener != null && listener.onAdDidLoadEvent(this)) {
                break;
            }
        }
    }
}
