/*
 * Launches the mediation with the shipped config. Placements must come out in config order, and
 * the interstitial, rewarded and native placements must each reach a cached ad within the two
 * simulated minutes that idleUntil allows.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the test wires the parts it needs, not GlobalApplication
public class MediationLaunchTest {
    @Test
    public void launchWithTheShippedConfigFillsEveryWaterfall() throws Exception {
        MediationTestSupport app = new MediationTestSupport();
        DGAdMediationManager manager = DGAdMediationManager.getInstance();
        List<String> placements = new ArrayList<>();
        for (DGAdPlacement placement : manager.getPlacements()) {
            placements.add(placement.getPlacement());
        }
        assertEquals(List.of("fullscreen_0", "fullscreen_1", "rewardedvideo_0", "banner_0", "bbanner_0", "native_0"), placements);

        assertTrue(MediationTestSupport.idleUntil(() -> manager.hasCached("fullscreen_0")
                && manager.hasCached("rewardedvideo_0") && manager.hasCached("native_0")));
        assertTrue(app.events.contains("filled fullscreen_0 adsense_0"));
        // A count taken without a grade must equal the count taken over all grades, so no cached
        // interstitial falls outside the known grades.
        assertTrue(manager.cacheCount(DGAdType.Interstitial) >= 1);
        assertEquals(manager.cacheCount(DGAdType.Interstitial),
                manager.cacheCount(DGAdType.Interstitial, DGAdCacheGroupGrade.allValues()));
        // No banner is cached after launch; the banner test enables those placements first.
        assertEquals(0, manager.cacheCount(DGAdType.Banner));
        // The eCPM is read per placement and unit; here it is 3.0 for that admob unit.
        assertEquals(3.0, manager.getEcpm("fullscreen_0", "admob-interstitial_3.0"), 0);
    }
}
