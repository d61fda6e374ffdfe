/*
 * Drives one launch end to end and checks what each statistic produced. A proxy UnitySta listener
 * records every callback in heard and forwards impressions to TA and paid revenue to UnityAdjust
 * and UnityFirebase, while an event listener records each derived event as sent or unsent. The app
 * is opened, an activity is built, ADSupport's callbacks are bridged into UnitySta, and one
 * interstitial is loaded and shown. The assertions then read heard, the Firebase, Adjust and
 * ThinkingData log lines, and the stored totals.
 */
package com.zenbevio.melteno;

import static com.ixnotia.admediation.MediationTestSupport.idleUntil;
import static com.ixnotia.android.unity.AppRun.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.adjust.sdk.AdjustConfig;
import com.dralerix.melteno.template.GameHandlerInterface;
import com.dralerix.melteno.template.PubShareService;
import com.dralerix.melteno.template.UnityFirebase;
import com.dralerix.melteno.template.Utils;
import com.ixnotia.admediation.DGAdMediationManager;
import com.melteno.common.UserPrefs;
import com.melteno.sdk.TA;
import com.tinypiece.android.common.support.ADSupport;
import com.tinypiece.android.common.support.AdSupportListenerEx;
import com.zenbevio.melteno.sta.BuyTop;
import com.zenbevio.melteno.sta.StaDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad statistics of one launch, wired as GlobalApplication and UnityPlayerActivity wire them: an
 * interstitial's impression, click-free dismiss and revenue reach the milestones, the new-user
 * counts, the ladder and the multiples, and end in Firebase, Adjust and ThinkingData.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the test wires the parts it needs, not GlobalApplication
public class UnityStaTest {
    /**
     * Holds, in arrival order, each listener call as its method name plus token, and each derived
     * event as "sent" or "unsent" plus its name; the final checks search it by exact string.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void anInterstitialOfTheFirstDayFeedsEveryStatistic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.setContext(app);
        // The ladder an earlier launch fetched and stored: the US thresholds and standard revenue.
        UserPrefs.setStringForKey(BuyTop.kRevenues_topList,
                "{\"US\":{\"day1\":{\"top30\":0.001,\"top25\":0.5},\"day2\":{},\"week1\":{\"top30\":0.002},\"arpu\":{\"value\":0.001}}}");
        StaDefine.setS3RequestSuccess(true);

        // GlobalApplication.onCreate
        UnitySta.setListener((UnitySta.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {UnitySta.Listener.class}, (proxy, method, args) -> {
                    // The second argument is the ad token; onRevenuePaid carries only the AdInfo,
                    // so it is recorded as "onRevenuePaid " with a trailing space, the exact
                    // string the final check looks for.
                    heard.add(method.getName() + " " + (args.length > 1 ? args[1] : ""));
                    if (method.getName().equals("onAdImpression")) {
                        TA.trackAdImpression((ADSupport.AdInfo) args[0], (String) args[1]);
                    }
                    if (method.getName().equals("onRevenuePaid")) {
                        UnityAdjust.onEventAdRevenue((ADSupport.AdInfo) args[0]);
                        UnityFirebase.logAdImpressionEvent((ADSupport.AdInfo) args[0]);
                    }
                    return null;
                }));
        UnitySta.setEventListener(new UnitySta.EventListener() {
            @Override
            public void onEventDidSend(String token) {
                heard.add("sent " + token);
            }

            @Override
            public void onEventSendDidFail(String token, String message) {
                heard.add("unsent " + token);
            }
        });
        UnitySta.onAppOpen();
        TA.userEnable(true); // the player opted in to analytics
        // Adjust must be running before revenue arrives: an uninitialised Adjust logs "trackEvent
        // <token>: Adjust not initialised", which neither the revad line nor the "trackEvent
        // asr11asr30 " form checked below would match.
        UnityAdjust.onCreate(app, new AdjustConfig(app, "solitaire001", AdjustConfig.ENVIRONMENT_PRODUCTION));
        assertTrue(UnitySta.isFirstOpen());
        assertEquals(1, UnitySta.getAppOpenTimesDaily());
        assertEquals(1, UnitySta.getAppTotalDays());

        // UnityPlayerActivity.onCreate and its IP answer
        System.loadLibrary("fungame");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.setActivity(activity);
        // The handler runs each posted Runnable at once on the calling thread, so work the
        // template posts to the game happens synchronously inside the ad callbacks.
        PubShareService.getInstance().setGameHandler((GameHandlerInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {GameHandlerInterface.class}, (proxy, method, args) -> {
                    ((Runnable) args[0]).run(); // only loadHandlerPostMethod is reached
                    return null;
                }));
        ADSupport ads = ADSupport.getInstance(activity);
        ads.setAdListener(new AdSupportListenerEx() {
            @Override
            public void onAdImpression(String token, ADSupport.AdInfo adInfo) {
                UnitySta.onAdImpressionEvent(adInfo, token);
            }

            @Override
            public void onAdDidClick(String token, ADSupport.AdInfo adInfo) {
                UnitySta.onAdDidClick(adInfo, token);
            }

            @Override
            public void onAdDidDismiss(String token, ADSupport.AdInfo adInfo) {
                UnitySta.onAdDidDismiss(adInfo, token);
            }

            @Override
            public void onAdRewarded(String token, ADSupport.AdInfo adInfo) {
                UnitySta.onAdRewarded(adInfo, token);
            }

            @Override
            public void onRevenuePaid(ADSupport.AdInfo adInfo) {
                UnitySta.onRevenuePaid(adInfo);
            }
        });
        // The country selects the US branch of the stored ladder, whose day1 top30 of 0.001 and
        // week1 top30 of 0.002 are the rungs expected to fire below.
        UnitySta.setCountryCode("US");
        ads.loadEcpm();
        assertTrue(idleUntil(() -> DGAdMediationManager.getInstance().hasCached("fullscreen_0")));

        // The token is the JSON position {"id":3}; it comes back as the listener's token in heard
        // and as ad_position 3 in the ThinkingData ad_show line.
        assertTrue(ads.showGameInterstitialAd("{\"id\":3}", "fullscreen_0"));
        assertTrue(idleUntil(() -> heard.contains("onAdDidDismiss {\"id\":3}")));

        assertTrue(heard.toString(), heard.containsAll(List.of("onAdImpression {\"id\":3}", "onRevenuePaid ",
                "unsent aga11aga1", "unsent bga11bga1", "unsent cga11cga1", "sent aj2", "sent aj2a2")));
        // Against the standard revenue of 0.001 given as arpu, the 0.003 of this one ad fires aj2
        // and aj2a2 but not aj3a3.
        assertFalse(heard.toString(), heard.contains("sent aj3a3"));
        List<String> firebase = logs("Firebase");
        // Each name must open a line as "logEvent <name> "; the trailing space stops a1 from
        // matching a longer name such as a10.
        for (String milestone : List.of("a1", "na1", "day1ha1", "day1a1", "aga11aga1")) {
            assertTrue(firebase.toString(), firebase.stream().anyMatch(line -> line.startsWith("logEvent " + milestone + " ")));
        }
        // Total_Revenue is stored as a float, so it is compared to within 1e-6 rather than the
        // 1e-9 used for the double ad revenue.
        assertEquals(0.003, UnitySta.getAdRevenue(), 1e-9);
        assertEquals(1, UnitySta.getHighAdCount());
        assertEquals(0.003f, UserPrefs.getFloatForKey("Total_Revenue", 0), 1e-6);
        List<String> adjust = logs("Adjust");
        // The ladder shows as Adjust events: 0.003 passes day1 top30 0.001 and week1 top30 0.002
        // but not day1 top25 0.5, so asr11asr25 must be absent.
        assertTrue(adjust.toString(), adjust.stream().anyMatch(line -> line.startsWith("trackEvent revad revenue=1.5 USD")));
        assertTrue(adjust.toString(), adjust.stream().anyMatch(line -> line.startsWith("trackEvent asr11asr30 ")));
        assertTrue(adjust.toString(), adjust.stream().anyMatch(line -> line.startsWith("trackEvent awr11awr30 ")));
        assertFalse(adjust.toString(), adjust.stream().anyMatch(line -> line.startsWith("trackEvent asr11asr25 ")));
        assertTrue(logs("ThinkingData").stream().anyMatch(line -> line.startsWith("track ad_show")
                && line.contains("\"ad_position\":3") && line.contains("\"ad_type\":\"fullscreen\"")));
        // A fired rung is used up in the stored ladder.
        assertTrue(UserPrefs.getStringForKey(BuyTop.kRevenues_topList, "").contains("\"top30\":-1"));
    }
}
