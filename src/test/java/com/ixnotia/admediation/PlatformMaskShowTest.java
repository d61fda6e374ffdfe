/*
 * Checks that cache queries and shows keep to a platform bit mask and a cache grade. After launch,
 * fullscreen_0 holds Facebook and Admob ads but none from Vungle, and only in the High grade.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the test wires the parts it needs, not GlobalApplication
public class PlatformMaskShowTest {
    @Test
    public void queriesAndShowsKeepToThePlatformMaskAndGrade() throws Exception {
        MediationTestSupport app = new MediationTestSupport();
        DGAdMediationManager manager = DGAdMediationManager.getInstance();
        long facebook = DGAdPlatform.Facebook.getValue();
        assertTrue(MediationTestSupport.idleUntil(() -> manager.hasCacheByPlatforms("fullscreen_0", facebook)
                && manager.hasCacheByPlatforms("fullscreen_0", DGAdPlatform.Admob.getValue())));
        assertFalse(manager.hasCacheByPlatforms("fullscreen_0", DGAdPlatform.Vungle.getValue()));
        assertTrue(manager.hasCached("fullscreen_0", DGAdCacheGroupGrade.High.getValue()));
        assertFalse(manager.hasCached("fullscreen_0", DGAdCacheGroupGrade.Middle.getValue()));
        app.events.clear();

        // With the Facebook mask, the facebook_0 ad is shown, although an unmasked showAD serves
        // adsense_0 for this placement.
        manager.getPlacement("fullscreen_0").showADByPlatforms(facebook);
        assertTrue(MediationTestSupport.idleUntil(() -> app.events.contains("dismissed fullscreen_0 facebook_0")));
        assertTrue(app.events.toString(), app.events.contains("impression fullscreen_0 facebook_0"));
        // The adsense_0 ad must not be shown during this masked show.
        assertFalse(app.events.toString(), app.events.contains("impression fullscreen_0 adsense_0"));
    }
}
