/*
 * Maps Facebook, Admob and Unity to their rewarded video adapter class names and instantiates the
 * chosen class by reflection, returning null for other platforms or any failure. Through
 * DGAdFactory, isImplemented checks whether a name loads as a DGAdRewardedVideoCustomEvent and
 * keeps the answer in a static map for later calls.
 */
package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DGAdRewardedVideoFactory {
    /**
     * Memo from class name to loadability; false results are cached too, so a missing adapter is
     * not searched for again.
     */
    private static HashMap<String, Boolean> sClassQuery = new HashMap<>();

    public static String getClassName(DGAdPlatform adPlatform) {
        if (DGAdPlatform.Facebook == adPlatform) {
            return "com.ixnotia.admediation.FacebookRewardedVideo";
        } else if (DGAdPlatform.Admob == adPlatform) {
            return "com.ixnotia.admediation.GooglePlayServicesRewardedVideo";
        } else if (DGAdPlatform.Unity == adPlatform) {
            return "com.ixnotia.admediation.UnityRewardedVideo";
        }
        // Any platform not listed, or null, has no rewarded video adapter and gets a null name.
        return null;
    }

    public static DGAdRewardedVideoCustomEvent buildCustomEvent(DGAdPlatform adPlatform) {
        String className = getClassName(adPlatform);
        if (className != null) {

            try {
                Class<? extends DGAdRewardedVideoCustomEvent> eventClass =
                        Class.forName(className).asSubclass(DGAdRewardedVideoCustomEvent.class);
                Constructor<? extends DGAdRewardedVideoCustomEvent> constructor =
                        (Constructor<? extends DGAdRewardedVideoCustomEvent>) eventClass.getDeclaredConstructor();
                // The no-argument constructor may be non-public; setAccessible(true) lets
                // newInstance call it anyway.
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (Exception exception) {
                // Covers a missing class, a wrong type, a missing constructor and a throwing
                // constructor alike: the error is logged and the caller receives null.
                DGAdLog.e("buildCustomEvent:%s", exception);
            }
        }
        return null;
    }

    public static boolean isImplemented(final String className) {
        if (sClassQuery.containsKey(className)) {
            return sClassQuery.get(className);
        }

        boolean result = false;
        try {
            // For a class that exists but is not a rewarded video event, asSubclass throws
            // ClassCastException; only ClassNotFoundException is mapped to a cached false.
            if (null != Class.forName(className).asSubclass(DGAdRewardedVideoCustomEvent.class)) {
                result = true;
            }
        } catch (ClassNotFoundException exception) {
        }
        sClassQuery.put(className, result);
        return result;
    }
}
