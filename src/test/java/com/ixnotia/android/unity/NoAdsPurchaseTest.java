package com.ixnotia.android.unity;

import static com.ixnotia.android.unity.AppRun.gameHears;
import static com.ixnotia.android.unity.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.admediation.DGAdBannerView;
import com.melteno.billing.UnityIap;
import com.zenbevio.melteno.UnityAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.StandInBilling;

/**
 * Buying the no-ads product hides the banner and the bbanner the game shows.
 */
@RunWith(RobolectricTestRunner.class)
public class NoAdsPurchaseTest {
    private static void collectBanners(View view, List<DGAdBannerView> banners) {
        if (view instanceof DGAdBannerView) {
            banners.add((DGAdBannerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectBanners(((ViewGroup) view).getChildAt(i), banners);
            }
        }
    }

    @Test
    public void theNoAdsPurchaseHidesTheBanners() throws Exception {
        AppRun app = new AppRun();
        app.activity.initSdk();
        UnityAd.showBanner(false, "{\"id\":1}");
        UnityAd.showBbanner("bbanner_0", "{\"id\":2}", 0, 0, 300, 250, false);
        assertTrue(gameHears("onBannerShown("));
        assertTrue(gameHears("onBbannerShown("));
        List<DGAdBannerView> banners = new ArrayList<>();
        collectBanners(app.activity.getWindow().getDecorView(), banners);
        assertEquals(2, banners.stream().filter(View::isShown).count());
        assertTrue(gameHears("onIabSetupFinished(true)"));
        UnityIap.getInstance().validate(new String[] {"noads_2.99"}); // the shop lists its prices first
        assertTrue(gameHears("productValidateSucceeded("));
        assertFalse(UnityIap.isIAPNoAD());

        StandInBilling.payNextPurchase();
        UnityIap.getInstance().purchase("noads_2.99");
        assertTrue(gameHears("productPurchaseSucceeded("));
        assertTrue(UnityIap.isIAPNoAD());
        assertTrue(idleUntil(() -> banners.stream().noneMatch(View::isShown)));
    }
}
