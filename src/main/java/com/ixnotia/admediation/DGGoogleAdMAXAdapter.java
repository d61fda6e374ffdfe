/*
 * Static helpers that use reflection to reach the Google Mobile Ads objects held inside AppLovin
 * MAX's Google adapters. Callers first get the adapter from a MaxAd with getAdmobMAXAdapter or
 * getGamMAXAdapter, then pass it to one of the overloaded getters, which each read one named field
 * (adView, nativeAd, interstitialAd or rewardedAd) from the AdMob or the Ad Manager adapter class.
 * When a field or class lookup fails or access is denied, each method prints the stack trace and
 * returns null. A successful read can also return null if the field holds nothing, so callers must
 * check the result either way.
 */
package com.ixnotia.admediation;

import com.applovin.impl.mediation.g;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter;
import com.applovin.mediation.adapters.GoogleMediationAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.lang.reflect.Field;

/**
 * 通过反射从MAX广告中取出Google适配器及其内部的广告对象
 */
public class DGGoogleAdMAXAdapter {


    /**
     * Looks up a class by name, reads its declared field "a" from the ad, casts that to g, then
     * reads g's field "g" and casts it to the AdMob adapter. Cast failures and an ad that is not
     * an instance of the looked-up class raise exceptions that are not caught here.
     */
    public static GoogleMediationAdapter getAdmobMAXAdapter(MaxAd ad) {
        GoogleMediationAdapter adapter = null;
        try {
            Class<?> clazz = Class.forName("com.applovin.impl.mediation.a.a");
            Field fieldAdapter = clazz.getDeclaredField("a");
            // setAccessible lets the read succeed even when the field is not public.
            fieldAdapter.setAccessible(true);
            g maxMediationAdapter = (g) fieldAdapter.get(ad);
            Field field = g.class.getDeclaredField("g");
            field.setAccessible(true);
            adapter = (GoogleMediationAdapter) field.get(maxMediationAdapter);
        } catch (NoSuchFieldException | ClassNotFoundException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return adapter;
    }

    /**
     * Same path as getAdmobMAXAdapter with a different final cast; the caller must pick the method
     * matching the network that served the ad, or the cast throws.
     */
    public static GoogleAdManagerMediationAdapter getGamMAXAdapter(MaxAd ad) {
        GoogleAdManagerMediationAdapter adapter = null;
        try {
            Class<?> clazz = Class.forName("com.applovin.impl.mediation.a.a");
            Field fieldAdapter = clazz.getDeclaredField("a");
            fieldAdapter.setAccessible(true);
            g maxMediationAdapter = (g) fieldAdapter.get(ad);

            Field field = g.class.getDeclaredField("g");
            field.setAccessible(true);
            adapter = (GoogleAdManagerMediationAdapter) field.get(maxMediationAdapter);
        } catch (NoSuchFieldException | ClassNotFoundException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return adapter;
    }

    /**
     * Reads the adapter's "adView" field; an adapter of the wrong kind or a null adapter makes
     * Field.get throw an exception that is not caught here.
     */
    public static AdView getBannerAdView(GoogleMediationAdapter adapter) {
        AdView adView = null;
        try {
            Field field = GoogleMediationAdapter.class.getDeclaredField("adView");
            field.setAccessible(true);
            adView = (AdView) field.get(adapter);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return adView;
    }


    /**
     * Ad Manager version of getBannerAdView; the same field name, but it is cast to
     * AdManagerAdView.
     */
    public static AdManagerAdView getBannerAdView(GoogleAdManagerMediationAdapter adapter) {
        AdManagerAdView adView = null;
        try {
            Field field = GoogleAdManagerMediationAdapter.class.getDeclaredField("adView");
            field.setAccessible(true);
            adView = (AdManagerAdView) field.get(adapter);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return adView;
    }


    /**
     * The field is typed as the Google NativeAd for both the AdMob and Ad Manager overloads.
     */
    public static NativeAd getNativeAd(GoogleMediationAdapter adapter) {
        NativeAd nativeAd = null;
        try {
            Field field = GoogleMediationAdapter.class.getDeclaredField("nativeAd");
            field.setAccessible(true);
            nativeAd = (NativeAd) field.get(adapter);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return nativeAd;
    }


    public static NativeAd getNativeAd(GoogleAdManagerMediationAdapter adapter) {
        NativeAd nativeAd = null;
        try {
            Field field = GoogleAdManagerMediationAdapter.class.getDeclaredField("nativeAd");
            field.setAccessible(true);
            nativeAd = (NativeAd) field.get(adapter);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return nativeAd;
    }

    /**
     * AdMob interstitials come back as InterstitialAd, while the Ad Manager overload below casts
     * to AdManagerInterstitialAd.
     */
    public static InterstitialAd getInterstitialAd(GoogleMediationAdapter adapter) {
        InterstitialAd interstitialAd = null;
        try {
            Field field = GoogleMediationAdapter.class.getDeclaredField("interstitialAd");
            field.setAccessible(true);
            interstitialAd = (InterstitialAd) field.get(adapter);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return interstitialAd;
    }


    public static AdManagerInterstitialAd getInterstitialAd(GoogleAdManagerMediationAdapter adapter) {
        AdManagerInterstitialAd interstitialAd = null;
        try {
            Field field = GoogleAdManagerMediationAdapter.class.getDeclaredField("interstitialAd");
            field.setAccessible(true);
            interstitialAd = (AdManagerInterstitialAd) field.get(adapter);

        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return interstitialAd;
    }


    /**
     * Reads the "rewardedAd" field; the result is null if it is unset or the lookup fails.
     */
    public static RewardedAd getRewardedAd(GoogleMediationAdapter adapter) {
        RewardedAd rewardAd = null;
        try {
            Field field = GoogleMediationAdapter.class.getDeclaredField("rewardedAd");
            field.setAccessible(true);
            rewardAd = (RewardedAd) field.get(adapter);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return rewardAd;
    }


    /**
     * Unlike the interstitial getters, the Ad Manager overload returns the same RewardedAd type as
     * the AdMob one.
     */
    public static RewardedAd getRewardedAd(GoogleAdManagerMediationAdapter adapter) {
        RewardedAd rewardAd = null;
        try {
            Field field = GoogleAdManagerMediationAdapter.class.getDeclaredField("rewardedAd");
            field.setAccessible(true);
            rewardAd = (RewardedAd) field.get(adapter);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return rewardAd;
    }

}
