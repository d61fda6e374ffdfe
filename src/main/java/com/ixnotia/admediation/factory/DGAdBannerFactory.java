/*
 * Maps an ad platform to the fully qualified name of its banner adapter class and creates that
 * adapter by reflection, so a platform whose adapter class is absent yields null instead of an
 * object. getClassName supplies the name both to buildCustomEvent and, through DGAdFactory, to
 * isImplemented, whose per-name answers are memoised in a static map.
 */
package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DGAdBannerFactory {
    /**
     * Memo of isImplemented results keyed by class name; false answers are stored too, so a
     * missing class is looked up only once per process.
     */
    private static HashMap<String, Boolean> sClassQuery = new HashMap<>();

    public static String getClassName(DGAdPlatform adPlatform) {
        if (DGAdPlatform.Facebook == adPlatform) {
            return "com.ixnotia.admediation.FacebookBanner";
        } else if (DGAdPlatform.Admob == adPlatform) {
            return "com.ixnotia.admediation.GooglePlayServicesBanner";
        }
        // Any other platform, including null, has no banner adapter, and callers treat the null
        // name as unsupported.
        return null;
    }

    public static DGAdBannerCustomEvent buildCustomEvent(DGAdPlatform adPlatform) {
        String className = getClassName(adPlatform);
        if (className != null) {

            try {
                Class<? extends DGAdBannerCustomEvent> eventClass =
                        Class.forName(className).asSubclass(DGAdBannerCustomEvent.class);
                Constructor<? extends DGAdBannerCustomEvent> constructor =
                        (Constructor<? extends DGAdBannerCustomEvent>) eventClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (Exception exception) {
                // Any reflection failure, such as a missing class, a class of another type, no
                // no-argument constructor or a throwing constructor, is logged here and ends in
                // null.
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
            // asSubclass throws ClassCastException for a loadable class that is not a
            // DGAdBannerCustomEvent; only ClassNotFoundException is turned into false and cached.
            if (null != Class.forName(className).asSubclass(DGAdBannerCustomEvent.class)) {
                result = true;
            }
        } catch (ClassNotFoundException exception) {
        }
        sClassQuery.put(className, result);
        return result;
    }
}
