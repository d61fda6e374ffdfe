package com.ixnotia.android.unity;

import static com.ixnotia.admediation.MediationTestSupport.idleUntil;
import static com.ixnotia.android.unity.AppRun.game;
import static com.ixnotia.android.unity.AppRun.gameHears;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdNativeHelper;
import com.ixnotia.admediation.adapter.DGAdNativeAdapter;
import com.lanvavo.diguogameshow.FGBannerView;
import com.lanvavo.diguogameshow.MeltenoGameShow;
import com.zenbevio.melteno.UnityAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game's ad calls through UnityAd and the activity, each answered to the game with the token
 * it gave; after a full-screen ad, only the native ad the game shows is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAdCallsTest {
    /**
     * Counts over every message of the test so far, so each expected count includes earlier ads.
     */
    private static long heard(String start) {
        return game().stream().filter(message -> message.startsWith(start)).count();
    }

    private static boolean nativeAdOnScreen() {
        // Runs pending main-thread work first, so a show or hide posted by a dismissal has taken
        // effect.
        ShadowLooper.idleMainLooper();
        return DGAdNativeHelper.getNativeAd().isVisible();
    }

    @Test
    public void eachAdTheGameShowsIsReportedBackWithItsToken() throws Exception {
        AppRun app = new AppRun();
        assertTrue(gameHears("onInterstitialLoaded("));
        assertTrue(gameHears("onRewardedVideoLoaded("));
        // The native ad is loaded before the first interstitial, so its absence afterwards is
        // because none was shown, not because none was loaded.
        assertTrue(idleUntil(app.activity::hasNativeAdX));

        // no native ad shown: an interstitial's dismissal brings none up
        UnityAd.showInterstitialAd("fullscreen_0", "{\"id\":3}");
        // The token comes back as a JSON string inside the payload, with its quotes escaped.
        assertTrue(gameHears("onInterstitialDismissed({\"token\":\"{\\\"id\\\":3}\""));
        assertFalse(nativeAdOnScreen());
        assertEquals(0, heard("onNativeAdShown("));

        UnityAd.showNativeAd("native_0", "{\"id\":1}", 0, 0, 300, 250, true);
        assertTrue(gameHears("onNativeAdShown({\"token\":\"{\\\"id\\\":1}\""));
        DGAdNativeAdapter shown = DGAdNativeHelper.getNativeAd().getAdapter();
        // a rewarded interstitial: the game announces it, then shows it on its own placement; the
        // native ad the game shows stays, the same one
        assertTrue(idleUntil(app.activity::isGameRewardedInterstitialAdReady));
        app.activity.setWillShowRewardInterstitial(true);
        assertTrue(app.activity.showGameRewardedInterstitialAd());
        assertTrue(gameHears("videoDismiss(2)"));
        // Two dismissals: the first interstitial and this one. videoDismiss(2) marks the rewarded
        // interstitial, and videoDismiss(1) below marks the rewarded video.
        assertEquals(2, heard("onInterstitialDismissed("));
        assertTrue(nativeAdOnScreen());
        assertSame(shown, DGAdNativeHelper.getNativeAd().getAdapter());
        // Still one: the native ad was kept on screen, not shown again.
        assertEquals(1, heard("onNativeAdShown("));

        // hidden by the game, it stays hidden after an interstitial
        UnityAd.hideNativeAd(false);
        assertTrue(idleUntil(() -> app.activity.isGameInterstitialAdReady("fullscreen_0")));
        UnityAd.showInterstitialAd("fullscreen_0", "{\"id\":7}");
        assertTrue(gameHears("onInterstitialDismissed({\"token\":\"{\\\"id\\\":7}\""));
        assertFalse(nativeAdOnScreen());

        // while the mediation has no banner, the self-promo banner stands at the edge the game asks for
        assertTrue(idleUntil(() -> MeltenoGameShow.getBannerItem() != null));
        // With the placement off, the mediation has no banner, so the self-promo banner takes its
        // place. The placement is turned on again before the mediation banner checks below.
        DGAdMediationManager.getInstance().enablePlacement("banner_0", false);
        View content = app.activity.findViewById(android.R.id.content);
        FGBannerView promo = FGBannerView.getInstance(app.activity);
        // Both locations are in window coordinates, so they compare directly.
        int[] contentAt = new int[2];
        int[] promoAt = new int[2];
        content.getLocationInWindow(contentAt);
        UnityAd.showBanner(false, "{\"id\":8}");
        ShadowLooper.idleMainLooper();
        assertTrue(promo.isShown());
        promo.getLocationInWindow(promoAt);
        // showBanner(false) puts it at the bottom. If content is at y 0 with height 800 and promo
        // height 50, promo sits at 750, centred by integer halves.
        assertEquals(contentAt[1] + content.getHeight(), promoAt[1] + promo.getHeight());
        assertEquals(contentAt[0] + content.getWidth() / 2, promoAt[0] + promo.getWidth() / 2);
        UnityAd.showBanner(true, "{\"id\":9}");
        ShadowLooper.idleMainLooper();
        promo.getLocationInWindow(promoAt);
        // showBanner(true) puts it at the top edge of content.
        assertEquals(contentAt[1], promoAt[1]);
        DGAdMediationManager.getInstance().enablePlacement("banner_0", true);

        UnityAd.showBanner(true, "{\"id\":2}");
        assertTrue(gameHears("onBannerShown({\"token\":\"{\\\"id\\\":2}\""));
        RelativeLayout.LayoutParams banner = (RelativeLayout.LayoutParams)
                AppRun.banners(app.activity.findViewById(android.R.id.content)).get(0).getLayoutParams();
        // getRule gives 0 for a rule that is not set.
        assertNotEquals(0, banner.getRule(RelativeLayout.ALIGN_PARENT_TOP)); // the game asked for the top

        assertTrue(idleUntil(app.activity::isRewardVideoReady));
        UnityAd.showRewardedVideo("{\"id\":4}");
        assertTrue(gameHears("onRewardedVideoCompleted({\"token\":\"{\\\"id\\\":4}\""));
        assertTrue(gameHears("videoDismiss(1)"));

        assertTrue(idleUntil(app.activity::hasNativeAdX));
        app.activity.showNativeAdX("native_0", "{\"id\":5}", 0);
        assertTrue(gameHears("onNativeAdShown({\"token\":\"{\\\"id\\\":5}\""));
        assertTrue(nativeAdOnScreen());
        // its close X ends it: the game hears so, the banner is back, and no native ad returns
        AppRun.views(app.activity.getWindow().getDecorView(), ImageButton.class).stream()
                .filter(View::isShown).findFirst().get().performClick();
        assertTrue(gameHears("onNativeXDismissed()"));
        assertFalse(nativeAdOnScreen());
        // The mediation banner is the first DGAdBannerView under content.
        assertTrue(idleUntil(() -> AppRun.banners(content).get(0).isShown()));
        assertTrue(idleUntil(() -> app.activity.isGameInterstitialAdReady("fullscreen_0")));
        UnityAd.showInterstitialAd("fullscreen_0", "{\"id\":10}");
        assertTrue(gameHears("onInterstitialDismissed({\"token\":\"{\\\"id\\\":10}\""));
        assertFalse(nativeAdOnScreen());

        // The bbanner takes its own placement and rectangle, like the native ad.
        UnityAd.showBbanner("bbanner_0", "{\"id\":6}", 0, 0, 300, 250, false);
        assertTrue(gameHears("onBbannerShown({\"token\":\"{\\\"id\\\":6}\""));
    }
}
