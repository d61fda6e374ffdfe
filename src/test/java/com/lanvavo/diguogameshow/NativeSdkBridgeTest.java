/*
 * Tests the Java side of the native SDK bridge under a plain Application. AppConfig is queried
 * before MeltenoGameShow starts and again after the fungame library is loaded, the show has
 * started and its config has been cached. Separate tests check that the IP query reaches the
 * MeltenoSta listener and that cloud callbacks reach the MeltenoCloud listener. The last test
 * checks that UnityMessenger calls arrive as "UnitySendMessage" lines under the log tag Unity.
 */
package com.lanvavo.diguogameshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenrezo.UnityMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The bridge to the native SDK (libfungame, loaded as the activity loads it) and the messages to the game. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the test wires the parts it needs, not GlobalApplication
public class NativeSdkBridgeTest {
    @Test
    public void appConfigAnswersFromItsJsonBeforeTheSdkStartsAndFromTheSdkAfter() {
        Application app = RuntimeEnvironment.getApplication();
        // The context is set before any AppConfig query, and isInited is still false at this
        // point.
        MeltenoGameShow.setContext(app);
        assertFalse(MeltenoGameShow.isInited());
        assertEquals(50f, AppConfig.getTARate(app), 0);
        assertTrue(AppConfig.isTAOn(app, "us"));
        // The same lookup gives true for "us" and false for "CN".
        assertFalse(AppConfig.isTAOn(app, "CN"));
        assertEquals(1f, AppConfig.getGameFunctionSetting(app, "ad_cmp_continues_times", 0f), 0);

        // start() and every later call here run with the fungame library loaded.
        System.loadLibrary("fungame");
        MeltenoGameShow.start();
        List<Boolean> cached = new ArrayList<>();
        // The listener is set before cacheAppConfig, so its callback is captured; List.of(true)
        // means exactly one call, with true.
        AppConfig.setListener(cached::add);
        MeltenoGameShow.cacheAppConfig();
        assertEquals(List.of(true), cached);
        // After caching, the TA rate still reads 50, and other settings become readable, such as a
        // banner time of 30. A key that is absent returns the default passed in.
        assertEquals(50f, AppConfig.getTARate(app), 0);
        assertEquals(30f, AppConfig.getHBannerShowTime(), 0);
        assertTrue(AppConfig.getIsLocalCBInterstititial());
        assertTrue(AppConfig.getGameFunctionSetting(app, "ad_cmp_on", false));
        assertEquals("fallback", AppConfig.getGameFunctionSettingString("missing_key", "fallback"));
    }

    @Test
    public void theIpQueryIsAnsweredToTheListenerWithCountryThenCurrency() {
        // This test loads the library itself, so it does not depend on which test ran first.
        System.loadLibrary("fungame");
        List<String> heard = new ArrayList<>();
        MeltenoSta.setListener(new MeltenoStaListener() {
            @Override
            public void onNetworkInfo(String info) {
            }

            @Override
            public void onIP(String countryCode, String currencyCode, boolean succeeded) {
                heard.add(countryCode + " " + currencyCode + " " + succeeded);
            }
        });
        MeltenoSta.queryIP();
        // The answer is delivered on the main looper, so the looper is idled before the listener's
        // record is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Country "US", currency "USD" and success true, joined by spaces. The country is also
        // kept for getCountryCode.
        assertEquals(List.of("US USD true"), heard);
        assertEquals("US", MeltenoSta.getCountryCode());
    }

    @Test
    public void cloudResultsReachTheCloudListener() {
        List<String> heard = new ArrayList<>();
        MeltenoCloud.setListener(new MeltenoCloudListener() {
            @Override
            public void onCloudAuth(String jsonUserInfo) {
                heard.add("auth " + jsonUserInfo);
            }

            @Override
            public void onCloudPushData(String jsonData) {
                heard.add("push " + jsonData);
            }

            @Override
            public void onCloudPullData(String jsonData) {
                heard.add("pull " + jsonData);
            }

            @Override
            public void onCloudPullDeviceData(String jsonData) {
                heard.add("pullDevice " + jsonData);
            }

            @Override
            public void onCloudPushDeviceData(String jsonData) {
                heard.add("pushDevice " + jsonData);
            }
        });
        // Results are forwarded at once, in call order, with no looper idle. Only the auth and
        // pull callbacks fire here.
        MeltenoCloud.onCloudAuth("{\"id\":\"7\"}");
        MeltenoCloud.onCloudPullData("{\"coins\":5}");
        assertEquals(List.of("auth {\"id\":\"7\"}", "pull {\"coins\":5}"), heard);
    }

    @Test
    public void messagesReachTheEngineWithTheirPayloads() {
        // The log is cleared first, so only these three messages are compared.
        ShadowLog.clear();
        UnityMessenger.onInterstitialShown("tok1", "adsense");
        // A null token and a null platform give an empty JSON object, "{}".
        UnityMessenger.onBannerLoaded(null, null);
        // A boolean payload is sent as plain text, not JSON.
        UnityMessenger.onQueryNotificatonSetting(true);
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            sent.add(item.msg);
        }
        assertEquals(List.of(
                "UnitySendMessage UnityMessenger.onInterstitialShown({\"token\":\"tok1\",\"platform\":\"adsense\"})",
                "UnitySendMessage UnityMessenger.onBannerLoaded({})",
                "UnitySendMessage UnityMessenger.onQueryNotificatonSetting(true)"), sent);
    }
}
