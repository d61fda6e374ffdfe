/*
 * Exercises ADSupport, the layer the game calls for ads, against the mediation under Robolectric.
 * Every ADSupportListener call goes through a dynamic proxy into one static list, together with
 * the reward and revenue calls of the extended listener. Tests run in name order because they
 * share the mediation state: the first starts it and waits for the caches to fill, and the later
 * ones show what was cached. Each test builds a fresh activity, points DGAdUtils and ADSupport at
 * it, sets both listeners and clears the list, so assertions see only that test's calls.
 */
package com.tinypiece.android.common.support;

import static com.ixnotia.admediation.MediationTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.dralerix.melteno.template.NativeHelper;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdNativeHelper;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.placement.DGAdBannerPlacement;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game's ads through ADSupport, as the activity calls it. The first test starts the mediation
 * and waits for the waterfalls to fill; the tests after it show what they filled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the test wires the parts it needs, not GlobalApplication
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ADSupportTest {
    /**
     * Static, so the proxy and the listener created in each setup write into the same list that
     * each test reads.
     */
    private static final List<String> heard = new ArrayList<>();
    private Activity activity;
    private ADSupport ads;

    @Before
    public void startTheActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DGAdUtils.setContext(activity);
        ads = ADSupport.getInstance(activity);
        // The proxy answers every listener method, so each call is recorded as its name plus its
        // arguments without writing each method out.
        ads.setADSupportListener((ADSupportListener) Proxy.newProxyInstance(ADSupportListener.class.getClassLoader(),
                new Class<?>[] {ADSupportListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    // Asks for a back press while the interstitial is up, so the test can see that
                    // the press is taken during the show.
                    if (method.getName().equals("onInterstitialDidShow")) {
                        heard.add("back press taken " + ads.onBackPressed());
                    }
                    return null;
                }));
        // Impression, click and dismiss are ignored here; only rewards and revenue are recorded.
        ads.setAdListener(new AdSupportListenerEx() {
            @Override
            public void onAdImpression(String token, ADSupport.AdInfo info) {
            }

            @Override
            public void onAdDidClick(String token, ADSupport.AdInfo info) {
            }

            @Override
            public void onAdDidDismiss(String token, ADSupport.AdInfo info) {
            }

            @Override
            public void onAdRewarded(String token, ADSupport.AdInfo info) {
                heard.add("ex rewarded " + token + " " + info.getAdType() + " " + info.getPlatform());
            }

            @Override
            public void onRevenuePaid(ADSupport.AdInfo info) {
                heard.add("ex revenue " + info.getAdType() + " " + info.getPlatform() + " " + info.getPrice() + " " + info.getCurrency());
            }
        });
        // Cleared after both listeners are set, so nothing heard during setup reaches a test's
        // assertions.
        heard.clear();
    }

    @Test
    public void a_loadEcpmStartsTheMediationAndTheGameHearsTheLoads() throws Exception {
        ads.loadEcpm();
        // The launch must be the very first call heard.
        assertEquals("onAdMediationDidLaunch", heard.get(0));
        DGAdMediationManager manager = DGAdMediationManager.getInstance();
        // Waits for three platforms cached on fullscreen_0, a ready rewarded video and a native
        // ad. That is the state the later tests show from.
        assertTrue(idleUntil(() -> manager.hasCacheByPlatforms("fullscreen_0", 3) && ads.isRewardVideoReady() && ads.hasNativeAd()));
        // The loads carry a null token, since no show has passed one yet.
        assertTrue(heard.toString(), heard.contains("onInterstitialDidLoad[null, adsense]"));
        assertTrue(heard.toString(), heard.contains("onVideoDidLoad[null, adsense]"));
        assertTrue(heard.toString(), heard.contains("onNativeDidLoad[null, facebook]"));
    }

    @Test
    public void b_anInterstitialShowsWithTheGamesTokenAndTakesTheBackPressMeanwhile() throws Exception {
        assertTrue(ads.isGameInterstitialAdReady("fullscreen_0"));
        assertTrue(ads.showGameInterstitialAd("level_3", "fullscreen_0"));
        assertTrue(idleUntil(() -> heard.contains("onInterstitialDidDismiss[level_3, adsense]")));
        // The exact order is the show, then the back press taken during it, then the revenue, then
        // the dismiss.
        assertEquals(List.of("onInterstitialDidShow[level_3, adsense]", "back press taken true",
                "ex revenue fullscreen adsense 3.0 USD", "onInterstitialDidDismiss[level_3, adsense]"), heard);
        // Once the ad is dismissed, the back press is no longer taken.
        assertFalse(ads.onBackPressed());
        // fullscreen_9 has no cached ad, so the show is refused.
        assertFalse(ads.showGameInterstitialAd("none", "fullscreen_9"));
    }

    @Test
    public void c_aRewardedVideoCompletesThenCloses() throws Exception {
        // The token set before showing comes back on every callback of this video.
        ads.setRewardedVideoToken("extra_life");
        ads.showRewardVideo();
        assertTrue(idleUntil(() -> heard.contains("onVideoDidClose[extra_life, adsense]")));
        // The completion must be heard, and heard before the close.
        assertTrue(heard.toString(), heard.indexOf("onVideoDidComplete[extra_life, adsense]") >= 0
                && heard.indexOf("onVideoDidComplete[extra_life, adsense]") < heard.indexOf("onVideoDidClose[extra_life, adsense]"));
        // The extended listener gets the reward with rewardedvideo as the ad type.
        assertTrue(heard.contains("ex rewarded extra_life rewardedvideo adsense"));
    }

    @Test
    public void d_aNativeAdShowsInItsRectIsClickedPausesResumesAndHides() throws Exception {
        // The rect is set before showing, so the native ad is placed inside it.
        ads.setNativeAdRect(0, 0, 600, 400, true);
        ads.showNativeAd("menu", null);
        ads.doPresentAnimation(NativeHelper.NativeAnimation.FromBottom, 15);
        assertTrue(idleUntil(() -> heard.contains("onNativeDidShow[menu, facebook]")));
        assertTrue(DGAdNativeHelper.getNativeAd().isVisible());
        // Clicks the call-to-action view in the activity's window, found by the mediation's own
        // view id.
        activity.getWindow().getDecorView().findViewById(com.ixnotia.admediation.base.R.id.native_cta).performClick();
        assertTrue(heard.toString(), heard.contains("onNativeDidClick[menu, facebook]"));
        ads.pauseNativeAd();
        // Pause, resume and hide post their work to the main looper, so it is idled before
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DGAdNativeHelper.getNativeAd().isVisible());
        ads.resumeNativeAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DGAdNativeHelper.getNativeAd().isVisible());
        ads.hideNativeAd(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DGAdNativeHelper.getNativeAd().isVisible());
    }

    @Test
    public void e_theBannerShowsWithItsHeightAndPaysItsRevenue() throws Exception {
        // The returned height must equal getAdHeight() and be positive.
        float height = ads.showBanner(30, true, true, 0, "home", null);
        assertEquals(ads.getAdHeight(), height, 0);
        assertTrue(height > 0);
        assertTrue(idleUntil(() -> heard.contains("onBannerDidShow[home, applovin]")));
        assertTrue(heard.toString(), heard.contains("ex revenue banner applovin 0.5 USD"));
        DGAdBannerPlacement banner = (DGAdBannerPlacement) DGAdMediationManager.getInstance().getPlacement("banner_0");
        assertEquals(View.VISIBLE, banner.getBannerView().getVisibility());

        // Hiding the banner returns a height of 0.
        assertEquals(0, ads.showBanner(30, false, true, 0, null, null), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The hide takes effect only once the main looper runs, so the view reads GONE after
        // idling.
        assertEquals(View.GONE, banner.getBannerView().getVisibility());
    }

    @Test
    public void f_theBbannerShowsInItsFrameHidesAndIsCleaned() throws Exception {
        ads.showBbanner("pause_menu", "bbanner_0", new Rect(100, 200, 700, 700), false);
        assertTrue(idleUntil(() -> heard.contains("onBbannerDidShow[pause_menu, applovin]")));
        // The placement now holds the game's token until the hide below cleans it.
        assertTrue(ads.hasBbanner("bbanner_0"));
        DGAdBannerPlacement bbanner = (DGAdBannerPlacement) DGAdMediationManager.getInstance().getPlacement("bbanner_0");
        assertEquals(View.VISIBLE, bbanner.getBannerView().getVisibility());

        ads.hideBbanner("bbanner_0", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bbanner.getBannerView().getVisibility());
        assertTrue("cleaned: the game's token is dropped", bbanner.getTokens().isEmpty());
    }
}
