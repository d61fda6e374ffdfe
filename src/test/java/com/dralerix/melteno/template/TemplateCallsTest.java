/*
 * Runs the game's static Firebase and Utils helpers under Robolectric and checks what they
 * produce. Firebase calls are read back from the lines they log under the Firebase tag, and Utils
 * answers are checked directly. The first test needs only the application context; the second
 * needs a started activity for resources, assets and the files directory.
 */
package com.dralerix.melteno.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.adjust.sdk.AdjustAttribution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The game's static calls into Firebase and into Utils' settings and assets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the test wires the parts it needs, not GlobalApplication
public class TemplateCallsTest {

    /**
     * Collects the message of each line logged under the Firebase tag, in logging order, so calls
     * can be matched by their text.
     */
    private static List<String> firebase() {
        return ShadowLog.getLogsForTag("Firebase").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void firebaseGetsEventsWithTheAdRevenueUserPropertiesAndTheAttribution() {
        Utils.setContext(RuntimeEnvironment.getApplication());
        UnityFirebase.analyticsLogEvent("level_up", "{\"level\":\"7\"}");
        UnityFirebase.logRevenueEvent("day1_revenue", 0.25, "USD");
        UnityFirebase.setUserProperty("ack_group", "b");
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Google Ads";
        attribution.campaign = "spring";
        UnityFirebase.setAttribution(attribution);

        List<String> logs = firebase();
        // Bundle's text lists keys in no fixed order, so both orders are accepted; revenue=0.0
        // shows that a revenue key was added to an event whose JSON held only level.
        assertTrue(logs.toString(), logs.contains("logEvent level_up Bundle[{level=7, revenue=0.0}]")
                || logs.contains("logEvent level_up Bundle[{revenue=0.0, level=7}]"));
        assertTrue(logs.toString(), logs.stream().anyMatch(line -> line.startsWith("logEvent day1_revenue") && line.contains("value=0.25")));
        assertTrue(logs.contains("setUserProperty ack_group=b"));
        // The attribution is logged as an adjust_attr event carrying the network name.
        assertTrue(logs.toString(), logs.stream().anyMatch(line -> line.startsWith("logEvent adjust_attr") && line.contains("Google Ads")));
    }

    @Test
    public void utilsReadsTheManifestSettingsStringsAndAssets() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.setActivity(activity);
        assertEquals("google", Utils.getPlatformString());
        assertFalse(Utils.isAmazonPlatform());
        assertEquals("solitaire", Utils.getTrackAppId());
        // A value starting with @string/ is looked up as a string resource, any other value comes
        // back unchanged, and an unknown resource name gives null.
        assertEquals(activity.getString(solitaire.card.free.plus.R.string.app_name), Utils.getString("@string/app_name"));
        assertEquals("plain", Utils.getString("plain"));
        assertNull(Utils.getStringResource("no_such_string"));

        assertTrue(Utils.isAssetsExist("Configs/JSON/appconfig.json"));
        assertFalse(Utils.isAssetsExist("Configs/JSON/none.json"));
        File copy = new File(activity.getFilesDir(), "configs/appconfig.json");
        assertTrue(Utils.copyAssetsFile("Configs/JSON/appconfig.json", copy.getPath()));
        assertTrue(copy.length() > 0);

        assertTrue(Utils.isEEAUser("de"));
        assertFalse(Utils.isEEAUser("US"));
        long midnight = Utils.getStandardZeroTime();
        // Worked numbers: from one millisecond before midnight to midnight crosses a day boundary
        // and counts 1, while midnight to 86,399,999 ms later, one short of a 86,400,000 ms day,
        // counts 0.
        assertEquals(1, Utils.getDurationDays(midnight - 1, midnight));
        assertEquals(0, Utils.getDurationDays(midnight, midnight + 86399999L));
        assertFalse(DDJni.isTestOn("DEBUG"));
    }
}
