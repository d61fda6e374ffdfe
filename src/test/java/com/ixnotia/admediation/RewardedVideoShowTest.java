/*
 * Shows the rewarded video cached at launch and checks that the adsense_0 reward callback arrives
 * before that unit's dismissal.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the test wires the parts it needs, not GlobalApplication
public class RewardedVideoShowTest {
    @Test
    public void aRewardedVideoRewardsBeforeItIsDismissed() throws Exception {
        MediationTestSupport app = new MediationTestSupport();
        DGAdMediationManager manager = DGAdMediationManager.getInstance();
        assertTrue(MediationTestSupport.idleUntil(() -> manager.hasCached("rewardedvideo_0")));
        app.events.clear();

        manager.getPlacement("rewardedvideo_0").showAD(false);
        // Waits for any dismissal, then finds both events by their exact text; a missing reward
        // gives an index of -1, which fails the check.
        assertTrue(MediationTestSupport.idleUntil(() -> app.events.stream().anyMatch(e -> e.startsWith("dismissed"))));
        int rewarded = app.events.indexOf("rewarded rewardedvideo_0 adsense_0");
        assertTrue(app.events.toString(), rewarded >= 0 && rewarded < app.events.indexOf("dismissed rewardedvideo_0 adsense_0"));
    }
}
