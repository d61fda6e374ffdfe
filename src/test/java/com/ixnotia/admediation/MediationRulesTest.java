/*
 * Checks the rules beneath the mediation one at a time: cache order, freezing a unit after
 * no-fills, defaults for placement options, an unanswered request, and the quota on subs ads. The
 * first two work on bare adapters with no launch; the others start the manager through
 * MediationTestSupport first.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.placement.DGAdNativePlacement;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rules the mediation jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the test wires the parts it needs, not GlobalApplication
public class MediationRulesTest {
    /**
     * Builds an interstitial adapter with unitId as both its platform id and placement id, then
     * sets the floor eCPM, discount and subs flag that the rules below act on.
     */
    private static DGAdAdapter adapter(String platformId, String unitId, double price, double discount, boolean subs) {
        DGAdAdapter adapter = new DGAdAdapter(platformId, Map.of("platform_id", unitId, "platform_placement_id", unitId), DGAdType.Interstitial);
        adapter.setFloorEcpm(price);
        adapter.setDiscount(discount);
        adapter.setIsSubs(subs);
        return adapter;
    }

    @Test
    public void theCacheOrdersByDiscountedPriceThenPutsSubsLast() {
        DGAdAdapter cheap = adapter("adsense_0", "a", 1.0, 1.0, false);
        DGAdAdapter discounted = adapter("facebook_0", "b", 5.0, 0.5, true);
        DGAdAdapter best = adapter("adsense_1", "c", 3.0, 1.0, false);
        DGAdAdapter tiedSubs = adapter("facebook_1", "d", 2.0, 1.0, true);
        ArrayList<DGAdAdapter> cache = new ArrayList<>(List.of(cheap, discounted, tiedSubs, best));
        // Worked numbers: price times discount gives best 3.0, discounted 5.0 × 0.5 = 2.5,
        // tiedSubs 2.0 and cheap 1.0, so the order falls with that product, and a subs unit can
        // still rank above a cheaper non-subs one.
        DGAdCacheDataBase.sort(cache);
        assertEquals(List.of(best, discounted, tiedSubs, cheap), cache);

        // At an equal 2.0, the non-subs adapter is placed before the subs one.
        ArrayList<DGAdAdapter> tie = new ArrayList<>(List.of(tiedSubs, adapter("adsense_2", "e", 2.0, 1.0, false)));
        DGAdCacheDataBase.sort(tie);
        assertFalse(tie.get(0).isSubs());
    }

    @Test
    public void aUnitIsFrozenAfterItsNumberOfNoFillsInARow() {
        DGAdAdapter unit = adapter("adsense_0", "frozen-unit", 1.0, 1.0, false);
        unit.setFrozenReqNums(2);
        unit.setFrozenMs(60_000);
        DGAdAdapter.onAdapterDidFailWithError(unit, DGAdErrorCode.NO_FILL);
        DGAdAdapter.onAdapterDidLoad(unit);
        DGAdAdapter.onAdapterDidFailWithError(unit, DGAdErrorCode.NO_FILL);
        DGAdAdapter.onAdapterDidFailWithError(unit, DGAdErrorCode.NETWORK_TIMEOUT);
        // Trace, with a limit of 2: no-fill gives count 1, load resets to 0, no-fill gives 1, and
        // timeout leaves it at 1, so there is no freeze yet.
        assertEquals("a fill starts the count again; other errors do not count", 0, DGAdAdapter.getSdkFrozenMs("frozen-unit"));

        // This is the second no-fill in a row, which reaches the limit; the frozen time left is
        // just under 60,000 ms, and the lower bound of 59,000 allows for time spent in the calls.
        DGAdAdapter.onAdapterDidFailWithError(unit, DGAdErrorCode.NO_FILL);
        long frozen = DGAdAdapter.getSdkFrozenMs("frozen-unit");
        assertTrue(frozen > 59_000 && frozen <= 60_000);
        // Freezes are kept per unit id, so another unit reads 0.
        assertEquals(0, DGAdAdapter.getSdkFrozenMs("another-unit"));
    }

    @Test
    public void aPlacementWithoutOptionsTakesTheDefaultsAndOneMissingFromTheConfigLoadsNothing() throws Exception {
        new MediationTestSupport();
        JSONObject config = new JSONObject(DGAdConfig.getInstance().getPlacementData("fullscreen_0").toString());
        config.remove("options");
        // Without an options object, the subs show limit falls back to 0.
        assertEquals(0, DGAdPlacementData.build(config, DGAdType.Interstitial, false).getOption().getSubsMaxPresents());

        // native_9 is absent from the config and gets null; enabling its cache still marks it
        // enabled.
        DGAdPlacement missing = new DGAdNativePlacement("native_9", null);
        missing.enableCache(true);
        assertTrue(missing.isEnabled());
    }

    @Test
    public void aRequestLeftUnansweredIsDiscardedAfterItsTimeout() throws Exception {
        new MediationTestSupport();
        List<String> heard = new ArrayList<>();
        DGAdRequest request = DGAdRequest.build(adapter("adsense_0", "silent-unit", 1.0, 1.0, false), new DGAdRequest.Listener() {
            @Override
            public void onRequestLoaded(DGAdRequest request) {
                heard.add("loaded");
            }

            @Override
            public void onRequestFailedToLoad(DGAdRequest request, DGAdErrorCode errorCode) {
                heard.add("failed");
            }

            @Override
            public DGAdRequest.Code onRequestWillSent(DGAdRequest request) {
                heard.add("sent");
                return DGAdRequest.Code.Send;
            }

            @Override
            public void onRequestTimeout(DGAdRequest request) {
                heard.add("timeout");
            }

            @Override
            public void onRequestDiscard(DGAdRequest request) {
                heard.add("discard");
            }
        }, 0, 20_000);
        DGAdRequestMgr requests = new DGAdRequestMgr();
        requests.addPlacemnt("rules_0");
        requests.launch();
        requests.addRequest(request);
        assertTrue(MediationTestSupport.idleUntil(() -> heard.contains("sent")));
        MediationTestSupport.idleUntil(() -> heard.contains("discard"));
        // An unanswered request is discarded with no loaded, failed or timeout callback, and
        // afterwards the manager holds no requests.
        assertEquals(List.of("sent", "discard"), heard);
        assertEquals(0, requests.getRequests());
    }

    @Test
    public void subsAdsShowAtMostTheirQuotaInTheirWindow() {
        new MediationTestSupport();
        DGAdPlacement placement = DGAdMediationManager.getInstance().getPlacement("fullscreen_0");
        // The quota is two subs shows in the window; each subs adapter set as current counts as
        // one show.
        assertTrue(placement.shouldPresentSubs());
        placement.setCurrentAdapter(adapter("facebook_0", "subs-1", 1.0, 1.0, true));
        assertTrue(placement.shouldPresentSubs());
        placement.setCurrentAdapter(adapter("facebook_0", "subs-2", 1.0, 1.0, true));
        assertFalse("2 shows in the hour reach the quota", placement.shouldPresentSubs());

        // Moves the stored window start back 3,601,000 ms, one hour and one second, so the window
        // has run out.
        DGAdUtils.getSharedPreferences().edit()
                .putLong("fullscreen_0_tp_queue_time", System.currentTimeMillis() - 3_601_000).apply();
        assertTrue("a new window starts after the hour", placement.shouldPresentSubs());
    }
}
