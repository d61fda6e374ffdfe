/*
 * Waits until the launch fills fullscreen_0 with adsense_0, then clears the recorded events so
 * only the show remains. It shows the ad and expects impression, revenue at 3.0 and dismissal as
 * the first three events, in that order.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the test wires the parts it needs, not GlobalApplication
public class InterstitialShowTest {
    @Test
    public void theBestCachedInterstitialShowsAndIsDismissed() throws Exception {
        MediationTestSupport app = new MediationTestSupport();
        DGAdMediationManager manager = DGAdMediationManager.getInstance();
        assertTrue(MediationTestSupport.idleUntil(() -> app.events.contains("filled fullscreen_0 adsense_0")));
        app.events.clear();

        manager.getPlacement("fullscreen_0").showAD(false);
        assertTrue(MediationTestSupport.idleUntil(() -> app.events.contains("dismissed fullscreen_0 adsense_0")));
        // Taking subList(0, 3) lets later events follow without failing the check.
        assertEquals(List.of("impression fullscreen_0 adsense_0", "revenue 3.0 fullscreen_0 adsense_0",
                "dismissed fullscreen_0 adsense_0"), app.events.subList(0, 3));
    }
}
