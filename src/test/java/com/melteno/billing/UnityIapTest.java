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
 * against the stand-in store, which answers unpaid unless the test pays, and signs nothing: no
 * billing key ships, so a paid purchase is refused too. Billing is set up once per process, and the
 * store keeps what was bought: the tests run in order, each starting the app again.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnityIapTest {
    /**
     * Counts the lines that begin with the prefix, so a message can be checked for being heard
     * none, once or many times.
     */
    private static long count(List<String> lines, String start) {
        return lines.stream().filter(line -> line.startsWith(start)).count();
    }

    /**
     * Every test calls this first, because initSdk runs again on each new AppRun while billing is
     * set up only once per process. Waiting for isIAPSupported makes sure purchase calls do not
     * come in before the store is ready.
     */
    private static AppRun start() throws InterruptedException {
        AppRun app = new AppRun();
        app.activity.initSdk();
        // Without this opt-in, the recharge_fail event that the unpaid test checks for might not
        // be logged.
        TA.userEnable(true); // the player opted in to analytics
        assertTrue(idleUntil(UnityIap.getInstance()::isIAPSupported));
        return app;
    }

    @Test
    public void a_setupIsReportedAndThePricesAreListed() throws Exception {
        start();
        assertTrue(gameHears("onIabSetupFinished(true)"));

        // Only one product is asked for, but the reply lists the price of every product the store
        // lists.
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
    public void c_aPaidPurchaseIsRefusedBehindTheSignatureCheckAndNotRestored() throws Exception {
        start();
        StandInBilling.payNextPurchase();
        UnityIap.getInstance().purchase("hints_0.99");
        assertTrue(gameHears("productPurchaseFailed(hints_0.99)"));
        StandInBilling.payNextPurchase();
        UnityIap.getInstance().subscription("vip_weekly_1.99");
        assertTrue(gameHears("productPurchaseFailed(vip_weekly_1.99)"));

        // Take the count before the restore, so that only the answer to this restore ends the wait
        // and an earlier onSubscriptions cannot.
        long heard = count(game(), "onSubscriptions(");
        UnityIap.getInstance().restore(); // the store owns both, unconsumed and unacknowledged
        assertTrue(idleUntil(() -> count(game(), "onSubscriptions(") > heard));
        // Every onSubscriptions heard so far carries an empty list.
        assertEquals(count(game(), "onSubscriptions("), count(game(), "onSubscriptions([])"));
        assertEquals(0, UnityIap.getInstance().getSubscriptions().length);
        assertEquals(0, count(game(), "productPurchaseSucceeded"));
        assertEquals(0, count(logs("ThinkingData"), "track recharge_success"));
        assertEquals(0, count(logs("Adjust"), "trackEvent reviap"));
    }

    @Test
    public void e_aProductTheStoreDoesNotListCannotBeBought() throws Exception {
        AppRun app = start();
        UnityIap.getInstance().purchase("gems_big");
        assertTrue(gameHears("productPurchaseFailed(gems_big)"));
        // An unlisted product also leaves the not-supported dialog on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.activity.getString(R.string.dlg_iab_not_support),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
