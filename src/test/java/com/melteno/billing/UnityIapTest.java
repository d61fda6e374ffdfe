package com.melteno.billing;

import static com.ixnotia.admediation.MediationTestSupport.idleUntil;
import static com.ixnotia.android.unity.AppRun.game;
import static com.ixnotia.android.unity.AppRun.gameHears;
import static com.ixnotia.android.unity.AppRun.logged;
import static com.ixnotia.android.unity.AppRun.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.ixnotia.android.unity.AppRun;
import com.melteno.sdk.TA;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import solitaire.card.free.plus.R;
import stubs.StandInBilling;

/**
 * Purchases as the game makes them through UnityIap, after the activity's initSdk set billing up,
 * against the stand-in store, which answers unpaid unless the test pays. Billing is set up once per
 * process, and the store keeps what was bought: the tests run in order, each starting the app again.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnityIapTest {
    private static long count(List<String> lines, String start) {
        return lines.stream().filter(line -> line.startsWith(start)).count();
    }

    private static AppRun start() throws InterruptedException {
        AppRun app = new AppRun();
        app.activity.initSdk();
        TA.userEnable(true); // the player opted in to analytics
        assertTrue(idleUntil(UnityIap.getInstance()::isIAPSupported));
        return app;
    }

    @Test
    public void a_setupIsReportedAndThePricesAreListed() throws Exception {
        start();
        assertTrue(gameHears("onIabSetupFinished(true)"));

        UnityIap.getInstance().validate(new String[] {"noads_2.99"});
        assertTrue(gameHears("productValidateSucceeded({\"noads_2.99\":\"$2.99\",\"hints_0.99\":\"$0.99\",\"vip_weekly_1.99\":\"$1.99\"})"));
    }

    @Test
    public void b_anUnpaidPurchaseFails() throws Exception {
        start();
        UnityIap.getInstance().purchase("hints_0.99");
        assertTrue(gameHears("productPurchaseFailed(hints_0.99)"));
        assertTrue(logged("ThinkingData", "track recharge_fail {\"pay_reason\":\"hints_0.99\""));
        assertEquals(0, count(game(), "productPurchaseSucceeded"));
        assertFalse(UnityIap.isIAPNoAD());
    }

    @Test
    public void c_aPaidConsumableIsConsumedAndCountsAsRevenue() throws Exception {
        start();
        StandInBilling.payNextPurchase();
        UnityIap.getInstance().purchase("hints_0.99");
        assertTrue(gameHears("productPurchaseSucceeded({\"orderId\":\"GPA."));
        assertTrue(game().stream().anyMatch(message -> message.contains("\"productId\":\"hints_0.99\"")));
        assertTrue(logged("ThinkingData", "track recharge_success {\"pay_reason\":\"hints_0.99\""));
        assertTrue(logged("Adjust", "trackEvent reviap revenue=0.99 USD"));
        assertFalse(UnityIap.isIAPNoAD()); // only the no-ads product removes ads

        UnityIap.getInstance().restore(); // consumed: the store no longer holds it
        assertTrue(gameHears("onSubscriptions([])"));
        assertEquals(1, count(game(), "productPurchaseSucceeded"));
    }

    @Test
    public void d_aSubscriptionIsListedAndRestoredWithoutCountingItAgain() throws Exception {
        start();
        StandInBilling.payNextPurchase();
        UnityIap.getInstance().subscription("vip_weekly_1.99");
        assertTrue(gameHears("productPurchaseSucceeded("));
        assertTrue(gameHears("onSubscriptions([{\"orderId\":\"GPA."));
        assertTrue(game().stream().anyMatch(message -> message.startsWith("onSubscriptions(")
                && message.contains("\"productId\":\"vip_weekly_1.99\"") && message.contains("\"autoRenewing\":true")));
        assertEquals(1, UnityIap.getInstance().getSubscriptions().length);

        UnityIap.getInstance().restore();
        assertTrue(idleUntil(() -> count(game(), "productPurchaseSucceeded") == 2));
        assertEquals(1, count(logs("ThinkingData"), "track recharge_success"));
        assertEquals(1, count(logs("Adjust"), "trackEvent reviap"));
    }

    @Test
    public void e_aProductTheStoreDoesNotListCannotBeBought() throws Exception {
        AppRun app = start();
        UnityIap.getInstance().purchase("gems_big");
        assertTrue(gameHears("productPurchaseFailed(gems_big)"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.activity.getString(R.string.dlg_iab_not_support),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
