package com.ixnotia.android.unity;

import static com.ixnotia.admediation.MediationTestSupport.idleUntil;
import static com.ixnotia.android.unity.AppRun.game;
import static com.ixnotia.android.unity.AppRun.gameHears;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import com.zenbevio.melteno.UnityAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's ad calls through UnityAd and the activity, each answered to the game with the token
 * it gave.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAdCallsTest {
    @Test
    public void eachAdTheGameShowsIsReportedBackWithItsToken() throws Exception {
        AppRun app = new AppRun();
        assertTrue(gameHears("onInterstitialLoaded("));
        assertTrue(gameHears("onRewardedVideoLoaded("));
        assertTrue(idleUntil(app.activity::hasNativeAdX));

        UnityAd.showNativeAd("native_0", "{\"id\":1}", 0, 0, 300, 250, true);
        assertTrue(gameHears("onNativeAdShown({\"token\":\"{\\\"id\\\":1}\""));
        UnityAd.hideNativeAd(true);

        UnityAd.showBanner(true, "{\"id\":2}");
        assertTrue(gameHears("onBannerShown({\"token\":\"{\\\"id\\\":2}\""));
        RelativeLayout.LayoutParams banner = (RelativeLayout.LayoutParams)
                AppRun.banners(app.activity.findViewById(android.R.id.content)).get(0).getLayoutParams();
        assertNotEquals(0, banner.getRule(RelativeLayout.ALIGN_PARENT_TOP)); // the game asked for the top

        assertTrue(idleUntil(() -> app.activity.isGameInterstitialAdReady("fullscreen_0")));
        UnityAd.showInterstitialAd("fullscreen_0", "{\"id\":3}");
        assertTrue(gameHears("onInterstitialDismissed({\"token\":\"{\\\"id\\\":3}\""));
        // a rewarded interstitial: the game announces it, then shows it on its own placement
        assertTrue(idleUntil(app.activity::isGameRewardedInterstitialAdReady));
        app.activity.setWillShowRewardInterstitial(true);
        assertTrue(app.activity.showGameRewardedInterstitialAd());
        assertTrue(gameHears("videoDismiss(2)"));
        assertEquals(2, game().stream().filter(message -> message.startsWith("onInterstitialDismissed(")).count());

        assertTrue(idleUntil(app.activity::isRewardVideoReady));
        UnityAd.showRewardedVideo("{\"id\":4}");
        assertTrue(gameHears("onRewardedVideoCompleted({\"token\":\"{\\\"id\\\":4}\""));
        assertTrue(gameHears("videoDismiss(1)"));

        assertTrue(idleUntil(app.activity::hasNativeAdX));
        app.activity.showNativeAdX("native_0", "{\"id\":5}", 0);
        assertTrue(gameHears("onNativeAdShown({\"token\":\"{\\\"id\\\":5}\""));

        UnityAd.showBbanner("bbanner_0", "{\"id\":6}", 0, 0, 300, 250, false);
        assertTrue(gameHears("onBbannerShown({\"token\":\"{\\\"id\\\":6}\""));
    }
}
