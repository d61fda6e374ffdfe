/*
 * Checks whether the Facebook bid adapter class is present and builds it by reflection. Facebook
 * is the only platform with a bid class here, so every other platform reports unsupported and
 * builds null. isAdSupported and buildCustomEvent both start from getPlatformClassName.
 */
package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdBidCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.lang.reflect.Constructor;

public class DGAdBidFactory {

    public static boolean isAdSupported(DGAdPlatform adPlatform) {
        String className = getPlatformClassName(adPlatform);
        if (className != null) {
            return isImplemented(className);
        }
        return false;
    }

    public static String getPlatformClassName(DGAdPlatform adPlatform) {
        if (DGAdPlatform.Facebook == adPlatform) {
            return "com.ixnotia.admediation.bid.FacebookEvent";
        }
        return null;
    }

    /**
     * Unlike the per-type ad factories, this keeps no cache, so each call repeats the
     * Class.forName lookup.
     */
    public static boolean isImplemented(final String className) {
        boolean result = false;
        try {
            // A loadable class of another type makes asSubclass throw ClassCastException, which
            // this method does not catch.
            if (null != Class.forName(className).asSubclass(DGAdBidCustomEvent.class)) {
                result = true;
            }
        } catch (ClassNotFoundException exception) {
        }
        return result;
    }

    public static DGAdBidCustomEvent buildCustomEvent(DGAdPlatform adPlatform) {
        String className = getPlatformClassName(adPlatform);
        if (className != null) {
            try {
                Class<? extends DGAdBidCustomEvent> eventClass =
                        Class.forName(className).asSubclass(DGAdBidCustomEvent.class);
                Constructor<? extends DGAdBidCustomEvent> constructor =
                        (Constructor<? extends DGAdBidCustomEvent>) eventClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (Exception exception) {
                // Reflection failures of any kind are logged and the caller gets null.
                DGAdLog.e("buildCustomEvent:%s", exception);
            }
        }
        return null;
    }

}
