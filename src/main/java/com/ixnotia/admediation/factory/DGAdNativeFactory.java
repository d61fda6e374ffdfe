/*
 * Maps Admob and Facebook to their native ad adapter classes in the natives subpackage and
 * instantiates them by reflection; every other platform gets a null name and a null event.
 * isImplemented, reached through DGAdFactory, checks and memoises whether a name loads as a
 * DGAdNativeCustomEvent.
 */
package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdNativeCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DGAdNativeFactory {
    /**
     * Stores both true and false results per class name, so each name is resolved with
     * Class.forName at most once when lookups succeed or the class is missing.
     */
    private static HashMap<String, Boolean> sClassQuery = new HashMap<>();

    public static String getClassName(DGAdPlatform adPlatform) {
        if (DGAdPlatform.Admob == adPlatform) {
            return "com.ixnotia.admediation.natives.GooglePlayServicesNative";
        } else if (DGAdPlatform.Facebook == adPlatform) {
            return "com.ixnotia.admediation.natives.FacebookNative";
        }
        // Null means the platform has no native adapter.
        return null;
    }

    public static DGAdNativeCustomEvent buildCustomEvent(DGAdPlatform adPlatform) {
        String className = getClassName(adPlatform);
        if (className != null) {

            try {
                Class<? extends DGAdNativeCustomEvent> eventClass =
                        Class.forName(className).asSubclass(DGAdNativeCustomEvent.class);
                Constructor<? extends DGAdNativeCustomEvent> constructor =
                        (Constructor<? extends DGAdNativeCustomEvent>) eventClass.getDeclaredConstructor();
                // getDeclaredConstructor() finds the no-argument constructor, and setAccessible
                // allows it even when it is private.
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (Exception exception) {
                // Every reflection failure, including a constructor that throws, is logged and
                // yields null instead of propagating.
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
            // A class that loads but is not a DGAdNativeCustomEvent makes asSubclass throw
            // ClassCastException, which is not caught here and leaves the cache unchanged.
            if (null != Class.forName(className).asSubclass(DGAdNativeCustomEvent.class)) {
                result = true;
            }
        } catch (ClassNotFoundException exception) {
        }
        sClassQuery.put(className, result);
        return result;
    }
}
