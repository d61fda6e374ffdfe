/*
 * Maps an ad platform to the name of its interstitial adapter class and creates that adapter by
 * reflection; Facebook, Admob and Unity have classes, and any other platform yields null.
 * getClassName feeds both buildCustomEvent and, via DGAdFactory, isImplemented, which memoises
 * whether each name loads as a DGAdInterstitialCustomEvent.
 */
package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DGAdInterstitialFactory {
    /**
     * Per-name memo of isImplemented; negative answers are kept as well, so repeated checks for an
     * absent class cost one map lookup.
     */
    private static HashMap<String, Boolean> sClassQuery = new HashMap<>();

    public static String getClassName(DGAdPlatform adPlatform) {
        if (DGAdPlatform.Facebook == adPlatform) {
            return "com.ixnotia.admediation.FacebookInterstitial";
        } else if (DGAdPlatform.Admob == adPlatform) {
            return "com.ixnotia.admediation.GooglePlayServicesInterstitial";
        } else if (DGAdPlatform.Unity == adPlatform) {
            return "com.ixnotia.admediation.UnityInterstitial";
        }
        // Unlisted or null platforms return null, which DGAdFactory.isAdSupported turns into
        // false.
        return null;
    }

    public static DGAdInterstitialCustomEvent buildCustomEvent(DGAdPlatform adPlatform) {
        String className = getClassName(adPlatform);
        if (className != null) {

            try {
                Class<? extends DGAdInterstitialCustomEvent> eventClass =
                        Class.forName(className).asSubclass(DGAdInterstitialCustomEvent.class);
                Constructor<? extends DGAdInterstitialCustomEvent> constructor =
                        (Constructor<? extends DGAdInterstitialCustomEvent>) eventClass.getDeclaredConstructor();
                // The no-argument constructor is fetched regardless of its access and made
                // callable even if it is not public.
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (Exception exception) {
                // A missing class, a class of the wrong type, a missing constructor or a
                // constructor that throws is logged, and the method falls through to null.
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
            // asSubclass throws ClassCastException if the class exists but is not an interstitial
            // event; that exception escapes and nothing is cached.
            if (null != Class.forName(className).asSubclass(DGAdInterstitialCustomEvent.class)) {
                result = true;
            }
        } catch (ClassNotFoundException exception) {
        }
        sClassQuery.put(className, result);
        return result;
    }
}
