/*
 * Checks the game's settings store against the shared preferences file behind it. Plain integer
 * and double values are written, along with a daily counter and a daily flag. The test then moves
 * the stored daily reset time into the past: after that, daily reads give their defaults while
 * plain reads still return what was written. Utils gets the application before any UserPrefs call.
 * The test also reads the preferences file directly to see how values are kept.
 */
package com.melteno.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dralerix.melteno.template.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The game's settings store: plain values stay, daily values are cleared once midnight has passed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the test wires the parts it needs, not GlobalApplication
public class UserPrefsTest {

    @Test
    public void dailyValuesResetAfterMidnightWhilePlainValuesStay() {
        Application app = RuntimeEnvironment.getApplication();
        Utils.setContext(app);
        UserPrefs.setIntegerForKey("victory_count", 12);
        UserPrefs.setDoubleForKey("ad_revenue", 0.125);
        // Two daily adds of 1 from an empty start give the 2 asserted below.
        UserPrefs.addIntegerForKeyDaily("app_opens", 1);
        UserPrefs.addIntegerForKeyDaily("app_opens", 1);
        UserPrefs.setBoolForKeyDaily("com.melteno.adjust.event.daily_open", true);
        assertEquals(2, UserPrefs.getIntegerForKeyDaily("app_opens", 0));
        assertTrue(UserPrefs.getBoolForKeyDaily("com.melteno.adjust.event.daily_open", false));
        // The double is read back with getString and parsed, so it is kept as text, not as a float
        // or long preference.
        assertEquals(0.125, Double.parseDouble(app.getSharedPreferences("com.zenbevio.melteno.UserPrefs", Context.MODE_PRIVATE)
                .getString("ad_revenue", "")), 0);

        // The next midnight is the stored reset time; move it to a moment that has passed.
        long reset = app.getSharedPreferences("com.zenbevio.melteno.UserPrefs", Context.MODE_PRIVATE)
                .getLong("com.zenbevio.melteno.UserPrefs.daily.reset", 0);
        // The reset time is exactly 86,400,000 ms, which is 24 hours, after
        // Utils.getStandardZeroTime().
        assertEquals(Utils.getStandardZeroTime() + 86400000L, reset);
        // commit() writes synchronously, so the next daily read already sees a reset time one
        // millisecond in the past.
        app.getSharedPreferences("com.zenbevio.melteno.UserPrefs", Context.MODE_PRIVATE).edit()
                .putLong("com.zenbevio.melteno.UserPrefs.daily.reset", System.currentTimeMillis() - 1).commit();

        // This read finds the reset time passed, so the daily counter gives its default 0 instead
        // of 2.
        assertEquals(0, UserPrefs.getIntegerForKeyDaily("app_opens", 0));
        assertEquals(false, UserPrefs.getBoolForKeyDaily("com.melteno.adjust.event.daily_open", false));
        // The plain values survive the daily clear unchanged.
        assertEquals(12, UserPrefs.getIntegerForKey("victory_count", 0));
        assertEquals(0.125, UserPrefs.getDoubleForKey("ad_revenue", 0), 0);
    }
}
