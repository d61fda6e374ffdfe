/*
 * Starts ThinkingData the way the application would: Utils first gets the context and an app open
 * is counted. The test then checks the init state, the super properties and the lines logged under
 * the ThinkingData tag. Until the user opts in, the sampling result makes isInitialized and
 * isUserEnabled both equal isOn. After userEnable(true), the tracker is initialised whatever the
 * draw was. Login, track, user_add and the attribution calls are then checked in the log.
 */
package com.melteno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.adjust.sdk.AdjustAttribution;
import com.dralerix.melteno.template.Utils;
import com.zenbevio.melteno.UnitySta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * ThinkingData as GlobalApplication starts it and the game calls it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the test wires the parts it needs, not GlobalApplication
public class TATest {

    /**
     * Collects only the messages under the ThinkingData tag, in log order.
     */
    private static List<String> thinkingData() {
        return ShadowLog.getLogsForTag("ThinkingData").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void startsOnceSampledAndTracksEventsPropertiesAndTheAttribution() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.setContext(app);
        // The open counted here is what daily_open_times reports as 1 in the super properties
        // below.
        UnitySta.onAppOpen();
        TA.init(app);
        // The sampling draw (50% in appconfig.json) is made once per install; a lost draw is kept
        // as the user being off.
        assertEquals(TA.isOn(), TA.isInitialized());
        assertEquals(TA.isOn(), TA.isUserEnabled());

        // Opting in must initialise even when the sampling draw was lost.
        TA.userEnable(true);
        assertTrue(TA.isInitialized());
        List<String> logs = thinkingData();
        // Initialisation logs a line starting with the shared instance's appId.
        assertTrue(logs.toString(), logs.stream().anyMatch(line -> line.startsWith("sharedInstance appId=")));
        String superProperties = TA.getSuperProperties().toString();
        assertTrue(superProperties, superProperties.contains("\"daily_open_times\":1"));
        assertTrue(superProperties, superProperties.contains("\"#bundle_id\""));

        TA.login("p-100");
        TA.track("level_up", "{\"level\":3}");
        TA.userAdd("{\"total_revenue\":1.99}");
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Google Ads";
        attribution.adgroup = "group-7";
        TA.trackAttribution(attribution);
        // The same attribution is tracked twice, but exactly one user_set line with its network
        // and ad group is logged.
        TA.trackAttribution(attribution);

        logs = thinkingData();
        assertTrue(logs.toString(), logs.contains("login p-100"));
        assertTrue(logs.toString(), logs.stream().anyMatch(line -> line.startsWith("track level_up {\"level\":3")));
        assertTrue(logs.toString(), logs.contains("user_add {\"total_revenue\":1.99}"));
        assertEquals(logs.toString(), 1, logs.stream().filter(line -> line.startsWith("user_set")
                && line.contains("\"ad_network\":\"Google Ads\"") && line.contains("\"ad_group\":\"group-7\"")).count());
    }
}
