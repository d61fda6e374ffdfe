package com.ixnotia.android.unity;

import static com.ixnotia.android.unity.AppRun.gameHears;
import static com.ixnotia.android.unity.AppRun.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.dralerix.melteno.template.Utils;
import com.ixnotia.android.ToolKitHelper;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.melteno.UnitySta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first start: the Application sets the SDKs up, the activity shows the engine with the banner
 * container, the IP answer starts the mediation and the toolkit, and the game hears the ad loads
 * and the remote config's result.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void theFirstStartShowsTheEngineAndLoadsAds() throws Exception {
        AppRun app = new AppRun();

        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApplication);
        assertSame(RuntimeEnvironment.getApplication(), Utils.getContext());
        assertTrue(UnitySta.isFirstOpen());
        assertTrue(logged("Adjust", "onCreate appToken=solitaire001"));
        assertTrue(logged("Firebase", "FirebaseApp initialized"));

        ViewGroup content = app.activity.findViewById(android.R.id.content);
        // This relies on the activity's view tree: the engine is content's first child, and the
        // banner container is the first child of its first child. A change of layout breaks these
        // casts.
        UnityPlayer engine = (UnityPlayer) content.getChildAt(0);
        ViewGroup banners = (ViewGroup) ((ViewGroup) engine.getChildAt(0)).getChildAt(0);
        float density = app.activity.getResources().getDisplayMetrics().density;
        // 320 by 50 dp in pixels, truncated as the cast does: density 1.5 gives 480 by 75.
        assertEquals((int) (320 * density), banners.getLayoutParams().width);
        assertEquals((int) (50 * density), banners.getLayoutParams().height);
        assertTrue(logged("Unity", "UnityPlayer resume"));

        // The ads load only after the IP answer starts the mediation, so these waits, not setup(),
        // cover it.
        assertTrue(gameHears("onInterstitialLoaded("));
        assertTrue(gameHears("onRewardedVideoLoaded("));
        assertTrue(ToolKitHelper.isInitialized());
        // remote config is fetched on the first open; offline, the game hears that it failed
        assertTrue(gameHears("onFirebaseRemoteConfig(0)"));
    }
}
