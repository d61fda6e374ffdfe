package com.ixnotia.android.unity;

import static com.ixnotia.admediation.MediationTestSupport.idleUntil;
import static com.ixnotia.android.unity.AppRun.gameHears;
import static com.ixnotia.android.unity.AppRun.logged;
import static org.junit.Assert.assertTrue;

import com.melteno.common.UserPrefs;
import com.melteno.sdk.TA;
import com.zenbevio.melteno.UnityAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * GlobalApplication's share of an ad impression: its revenue goes to Adjust, Firebase and the
 * toolkit's statistics, and a full-screen impression to ThinkingData.
 */
@RunWith(RobolectricTestRunner.class)
public class RevenueChainTest {
    @Test
    public void anInterstitialsRevenueReachesEveryTracker() throws Exception {
        AppRun app = new AppRun();
        TA.userEnable(true); // the player opted in to analytics
        UserPrefs.setFloatForKey("Total_Revenue", 0.008f); // carried from earlier impressions
        // The show waits until the placement is ready, so the impression below comes from this
        // show.
        assertTrue(idleUntil(() -> app.activity.isGameInterstitialAdReady("fullscreen_0")));

        UnityAd.showInterstitialAd("fullscreen_0", "{\"id\":7}");
        assertTrue(gameHears("onInterstitialDismissed("));
        assertTrue(logged("ThinkingData", "track ad_show"));
        // Revenue reaches Adjust as the revad event, in USD.
        assertTrue(logged("Adjust", "trackEvent revad revenue=1.5 USD"));
        assertTrue(logged("Firebase", "logEvent ad_impression"));
        // Matched by prefix, so the line may carry more text after the value.
        assertTrue(logged("[Statistics]UpdateRevenueUsecase", "invoke: update new revenue: 0.003"));
    }
}
