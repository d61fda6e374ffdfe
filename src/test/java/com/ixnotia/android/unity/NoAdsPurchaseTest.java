package com.ixnotia.android.unity;

import static com.ixnotia.android.unity.AppRun.gameHears;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixnotia.admediation.DGAdBannerView;
import com.melteno.billing.UnityIap;
import com.zenbevio.melteno.UnityAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.StandInBilling;

/**
 * The no-ads product hides the banner and the bbanner only when its purchase verifies: a paid
 * purchase from the stand-in store, which signs nothing, is refused and the banners stay.
 */
@RunWith(RobolectricTestRunner.class)
public class NoAdsPurchaseTest {
    @Test
    public void anUnverifiedNoAdsPurchaseLeavesTheBanners() throws Exception {
        AppRun app = new AppRun();
        app.activity.initSdk();
        UnityAd.showBanner(false, "{\"id\":1}");
        UnityAd.showBbanner("bbanner_0", "{\"id\":2}", 0, 0, 300, 250, false);
        assertTrue(gameHears("onBannerShown("));
        assertTrue(gameHears("onBbannerShown("));
        List<DGAdBannerView> banners = AppRun.banners(app.activity.getWindow().getDecorView());
        // The banner and the bbanner. The list is taken once, so the same views are checked after
        // the purchase.
        assertEquals(2, banners.stream().filter(View::isShown).count());
        assertTrue(gameHears("onIabSetupFinished(true)"));
        UnityIap.getInstance().validate(new String[] {"noads_2.99"}); // the shop lists its prices first
        assertTrue(gameHears("productValidateSucceeded("));
        // Validating prices alone does not grant no-ads.
        assertFalse(UnityIap.isIAPNoAD());

        StandInBilling.payNextPurchase(); // paid, but its signature does not verify against any key
        UnityIap.getInstance().purchase("noads_2.99");
        // The failure payload is the product id.
        assertTrue(gameHears("productPurchaseFailed(noads_2.99)"));
        assertFalse(UnityIap.isIAPNoAD());
        // The same view objects are still shown.
        assertEquals(2, banners.stream().filter(View::isShown).count());
    }
}
