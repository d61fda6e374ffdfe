/*
 * Answers whether a platform can serve an ad type by dispatching to the per-type factories. The
 * three banner types share the banner factory, while interstitial, rewarded video and native each
 * have their own. isAdSupported first resolves the class name for that platform and type, then
 * asks the same factory whether the class loads, so a null name or an unhandled type gives false.
 */
package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

public class DGAdFactory {

    public static boolean isAdSupported(DGAdPlatform adPlatform, DGAdType adType) {
        String className = getPlatformClassName(adPlatform, adType);
        if (className != null) {
            return isImplemented(className, adType);
        }
        return false;
    }

    public static String getPlatformClassName(DGAdPlatform adPlatform, DGAdType adType) {
        // Banner, Hbanner and Bbanner resolve to the same banner adapter class, so their support
        // is always identical.
        if (DGAdType.Banner == adType ||
                DGAdType.Hbanner == adType ||
                DGAdType.Bbanner == adType) {
            return DGAdBannerFactory.getClassName(adPlatform);
        } else if (DGAdType.Interstitial == adType) {
            return DGAdInterstitialFactory.getClassName(adPlatform);
        } else if (DGAdType.RewardedVideo == adType) {
            return DGAdRewardedVideoFactory.getClassName(adPlatform);
        } else if (DGAdType.Native == adType) {
            return DGAdNativeFactory.getClassName(adPlatform);
        }
        return null;
    }

    /**
     * adType must be the one used to obtain className, because it selects which base type and
     * which factory cache the class is checked against.
     */
    public static boolean isImplemented(final String className, DGAdType adType) {
        if (DGAdType.Banner == adType ||
                DGAdType.Hbanner == adType ||
                DGAdType.Bbanner == adType) {
            return DGAdBannerFactory.isImplemented(className);
        } else if (DGAdType.Interstitial == adType) {
            return DGAdInterstitialFactory.isImplemented(className);
        } else if (DGAdType.RewardedVideo == adType) {
            return DGAdRewardedVideoFactory.isImplemented(className);
        } else if (DGAdType.Native == adType) {
            return DGAdNativeFactory.isImplemented(className);
        }
        return false;
    }
}
