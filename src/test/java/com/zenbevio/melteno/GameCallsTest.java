package com.zenbevio.melteno;

import static com.ixnotia.android.unity.AppRun.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.adjust.sdk.AdjustConfig;
import com.dralerix.melteno.template.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The static calls the game makes into Adjust, its game events, A/B tests, configuration and
 * permissions, ending in the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the test wires the parts it needs, not GlobalApplication
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // Adjust starts once per process: its test comes first
public class GameCallsTest {
    private Application app;

    @Before
    public void setContextAsTheApplicationDoes() {
        app = RuntimeEnvironment.getApplication();
        Utils.setContext(app);
    }

    /**
     * True when any line logged under the tag starts with the given prefix.
     */
    private static boolean logged(String tag, String start) {
        return logs(tag).stream().anyMatch(line -> line.startsWith(start));
    }

    @Test
    public void a_adjustGetsTheDailyOpenEventsRevenuesAttributionAndConsentOnce() {
        UnityAdjust.onCreate(app, new AdjustConfig(app, "solitaire001", AdjustConfig.ENVIRONMENT_PRODUCTION));
        Robolectric.buildActivity(Activity.class).setup();
        // Two activities start, yet the daily open event is tracked once, not once per activity.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, logs("Adjust").stream().filter(line -> line.startsWith("trackEvent dailyo ")).count());

        UnityAdjust.adjustTrackEvent("lvl10x");
        UnityAdjust.adjustTrackEventCallback("lvl20x", "{\"level\":\"20\"}");
        UnityAdjust.onEventIapRevenue(1.99, "USD", "GPA.1");
        assertTrue(logged("Adjust", "trackEvent lvl10x revenue=0.0 USD"));
        // The callback parameters come from the JSON and are logged as a map.
        assertTrue(logs("Adjust").toString(), logged("Adjust", "trackEvent lvl20x revenue=0.0 USD params={level=20}"));
        assertTrue(logged("Adjust", "trackEvent reviap revenue=1.99 USD orderId=GPA.1"));

        // Runs the work posted to the main looper before the attribution getters are read.
        ShadowLooper.idleMainLooper();
        assertFalse(UnityAdjust.adjustGetAdid().isEmpty());
        assertEquals("Organic", UnityAdjust.adjustGetAttrNetwork());
        assertTrue(UnityAdjust.isOrganic());
        assertTrue(UnityAdjust.adjustGetAttribution().contains("\"network\":\"Organic\""));

        UnityAdjust.gatherDMA(false);
        // gatherDMA(false) sets no flag.
        assertFalse(UnityAdjust.hasDMAFlag());
        UnityAdjust.gatherDMA(true);
        UnityAdjust.gatherDMA(true);
        assertTrue(UnityAdjust.hasDMAFlag());
        // Counted once though gatherDMA(true) was called twice.
        assertEquals(1, logs("Adjust").stream().filter(line -> line.startsWith("trackThirdPartySharing")
                && line.contains("eea") && line.contains("ad_user_data")).count());
    }

    @Test
    public void gameLevelsAndTheAccountIdAreKeptAndReported() {
        List<String> heard = new ArrayList<>();
        UnityGame.setListener(new UnityGame.Listener() {
            @Override
            public void onGameLevelDidChange(int levelNumber) {
                heard.add("level " + levelNumber);
            }

            @Override
            public void onUserLevelDidChange(int levelNumber) {
                heard.add("user " + levelNumber);
            }

            @Override
            public void onGameEvent(String event) {
                heard.add("event " + event);
            }
        });
        UnityGame.onGameEvent("tutorial_done");
        UnityGame.onUserLevel(4);
        UnityGame.onPlayLevel(12, 11, "classic");
        UnityGame.onLevelEnd(12, true, 12, "classic");
        UnityGame.onExitLevel(13, 12, "classic");
        ShadowLooper.idleMainLooper();
        // onPlayLevel reports its second argument 11 and onLevelEnd reports 12. onExitLevel adds
        // nothing to the list.
        assertEquals(List.of("event tutorial_done", "user 4", "level 11", "level 12"), heard);
        assertEquals(12, UnityGame.getVictoryCount());

        UnityGame.setAccountId("p-100");
        UnityGame.setAccountId("p-200");
        // The first account id is kept; the second set neither replaces it nor sends a second
        // onDataDidChange.
        assertEquals("p-100", UnityGame.getAccountId());
        List<String> unity = logs("Unity");
        assertEquals(unity.toString(), 1, unity.stream().filter(line -> line.contains("onDataDidChange")).count());
        assertTrue(unity.toString(), unity.contains("UnitySendMessage UnityMessenger.onDataDidChange({\"key\":\"account_id\",\"data\":\"p-100\"})"));
    }

    @Test
    public void abTestCodesAreKeptAndTheGroupIsAcknowledged() {
        String[] packages = {"com.other.app", "solitaire.ABTEST_B17.extra"};
        assertEquals(2, ABTest.parseABCode(packages));
        assertEquals(17, ABTest.parseBuildCode(packages));
        assertTrue(ABTest.isUndefined());
        ABTest.setABCode(1, 5);
        ABTest.setABCode(2, 6);
        // Only the first setABCode is kept: code 1 and version 5 remain after the second call.
        assertEquals(1, ABTest.getCode());
        assertEquals(5, ABTest.getVersionCode());

        // Adjust is started again here, so this test's A/B event has somewhere to be logged.
        UnityAdjust.onCreate(app, new AdjustConfig(app, "solitaire001", AdjustConfig.ENVIRONMENT_PRODUCTION));
        ABTest.updateCode(2, 17);
        ABTest.updateCode(2, 17);
        assertEquals(2, ABTest.getCode());
        // Updating twice to the same code tracks the event once.
        assertEquals(1, logs("Adjust").stream().filter(line -> line.startsWith("trackEvent abtstb")).count());

        assertFalse(ABTest.hasAckGroup());
        ABTest.ackGroup();
        assertTrue(ABTest.hasAckGroup());
        assertTrue(logged("Firebase", "logEvent ack_group "));
        // Acknowledging the group logs a Firebase event and sets a user property of the same name.
        assertTrue(logged("Firebase", "setUserProperty ack_group="));
    }

    @Test
    public void localAndRemoteConfigsAreRead() {
        assertEquals("solitaire", LocalConfig.getStaId());
        assertEquals("support@privacy.example", LocalConfig.getFeedbackEmail());
        assertEquals("dailyo", LocalConfig.getAdjustEventToken("daily_open"));
        assertEquals("solitaire", LocalConfig.getString("MeltenoTrack_App_ID"));
        assertTrue(LocalConfig.getBoolean("com.melteno.adjust.AutoLogRevenueEnabled"));
        assertFalse(LocalConfig.getBoolean("com.melteno.adjust.currency"));
        assertFalse(LocalConfig.getTestConfigValue("debug"));

        // Before the activity hands RemoteConfig its Firebase backend, reads give defaults.
        assertEquals(0, ABTest.getRemoteCode());
        assertEquals("", ABTest.getGroup());
        // Both flags start true, so the check below shows the callback ran at once and set both to
        // false.
        boolean[] result = {true, true};
        RemoteConfig.fetch(null, (isSuccess, fromRemote) -> {
            result[0] = isSuccess;
            result[1] = fromRemote;
        });
        assertFalse(result[0] || result[1]);
    }

    @Test
    public void permissionsAreCheckedAndRequestedForThisPlatform() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.setActivity(activity);
        // Notifications are not granted by default.
        assertFalse(Permissions.hasPermission(Permissions.POST_NOTIFICATIONS));
        shadowOf(app).grantPermissions(Permissions.READ_MEDIA_IMAGES, Permissions.READ_MEDIA_VIDEO);
        // Granting the two media permissions is enough for WRITE_EXTERNAL_STORAGE to read as held
        // here.
        assertTrue(Permissions.hasPermission(Permissions.WRITE_EXTERNAL_STORAGE));

        Permissions.requestPermissions(Permissions.POST_NOTIFICATIONS + "," + Permissions.WRITE_EXTERNAL_STORAGE);
        ShadowLooper.idleMainLooper();
        // The request holds notifications plus the two media permissions in place of write
        // storage, in that order.
        assertEquals(Arrays.asList(Permissions.POST_NOTIFICATIONS, Permissions.READ_MEDIA_IMAGES, Permissions.READ_MEDIA_VIDEO),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(Permissions.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);

        Permissions.requestNotificationPermission(activity);
        Permissions.requestNotificationPermission(activity);
        // The notification request is remembered in UserPrefs under the permission's name.
        assertTrue(com.melteno.common.UserPrefs.contains(Permissions.POST_NOTIFICATIONS));
    }
}
