/*
 * Waits for the launch to load a native ad, then shows it in a set rect and checks that it was
 * drawn into the activity's window with the facebook_0 unit's title. It then runs the present
 * animation, checks the resting position and hides the ad.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.ixnotia.admediation.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the test wires the parts it needs, not GlobalApplication
public class NativeAdShowTest {
    @Test
    public void aNativeAdShowsInItsRectAndHides() throws Exception {
        MediationTestSupport app = new MediationTestSupport();
        assertTrue(MediationTestSupport.idleUntil(DGAdNativeHelper::hasNativeAd));

        DGAdNativeHelper.setNativeAdRect(0, 100, 600, 400, false);
        DGAdNativeHelper.showNativeAd(false, null, "menu");
        assertTrue(MediationTestSupport.idleUntil(() -> app.events.contains("impression native_0 facebook_0")));
        View root = app.activity.getWindow().getDecorView();
        TextView title = root.findViewById(R.id.native_title);
        assertNotNull(title);
        // The title view is found anywhere under the decor view and holds the text that the served
        // ad supplied.
        assertEquals("facebook-native_1.5", title.getText().toString());
        assertTrue(DGAdNativeHelper.getNativeAd().isVisible());

        // sliding in from the top, it comes to rest at its rect, 100 down
        DGAdNativeHelper.doPresentAnimation(0, 15);
        // A condition that never holds makes idleUntil run its full two simulated minutes, which
        // lets the animation finish.
        MediationTestSupport.idleUntil(() -> false);
        View layout = DGAdNativeHelper.getNativeAd().getAdLayout();
        // Top plus translation is the drawn position, and it must equal 100, the rect's second
        // value.
        assertEquals(100, layout.getTop() + layout.getTranslationY(), 0);

        DGAdNativeHelper.hideNativeAd(true);
        MediationTestSupport.idleUntil(() -> false);
        // After an animated hide and idling, the native views are gone from the window.
        assertNull(root.findViewById(R.id.native_title));
    }
}
