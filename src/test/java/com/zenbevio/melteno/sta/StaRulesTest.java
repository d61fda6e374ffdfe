/*
 * Feeds values straight into each checker, BuyAdCount, BuyTop and BuyMultiples, and reads the
 * outcome from the event listener's fired list and from the Adjust log lines. Setup turns every
 * event on with the switch at (1, 1); a test that narrows the switch does so before the checks it
 * affects. Each checker's progress is written back through its update call and read from UserPrefs
 * to check what was used up.
 */
package com.zenbevio.melteno.sta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dralerix.melteno.template.Utils;
import com.melteno.common.UserPrefs;
import com.zenbevio.melteno.UnitySta;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * When the derived ad events fire: the install and login day windows, the new-user count
 * thresholds, the revenue ladder per country and the multiples of the standard revenue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the test wires the parts it needs, not GlobalApplication
public class StaRulesTest {
    private final List<String> fired = new ArrayList<>();

    @Before
    public void listenAsTheGameDoes() {
        Utils.setContext(RuntimeEnvironment.getApplication());
        StaDefine.updateEventSwitch(1, 1);
        UnitySta.setEventListener(new UnitySta.EventListener() {
            @Override
            public void onEventDidSend(String token) {
                fired.add(token);
            }

            @Override
            public void onEventSendDidFail(String token, String message) {
                // A failed send is kept with this suffix, so the assertions tell failed sends from
                // sent ones.
                fired.add(token + " without token");
            }
        });
    }

    /**
     * Takes the second word of each Adjust log line with colons removed; before Adjust is created
     * a line reads "trackEvent <token>: Adjust not initialised", so this yields the bare token.
     */
    private static List<String> adjustEvents() {
        return ShadowLog.getLogsForTag("Adjust").stream().map(item -> item.msg.split(" ")[1].replace(":", ""))
                .collect(Collectors.toList());
    }

    @Test
    public void eventWindowsFollowTheInstallAndLoginDays() {
        StaDefine.updateEventSwitch(7, 7);
        assertTrue(StaDefine.isEventAOn() && StaDefine.isEventBOn() && StaDefine.isEventCOn());
        // (8, 8) turns A and C off but keeps B, and (15, 1) turns B off while C is back on, so C
        // does not end with the first argument.
        StaDefine.updateEventSwitch(8, 8);
        assertFalse(StaDefine.isEventAOn() || StaDefine.isEventCOn());
        assertTrue(StaDefine.isEventBOn());
        StaDefine.updateEventSwitch(15, 1);
        assertFalse(StaDefine.isEventBOn());
        assertTrue(StaDefine.isEventCOn());
    }

    @Test
    public void newUserCountsFireEachReachedThresholdOnceForTheLoginDaysReached() throws Exception {
        UnitySta.onAppOpen();
        // With counts 2, 5 and 10, A fires its thresholds 1 and 2, and the 5 and 10 thresholds
        // fire for their counts; the day-2 events such as aga12 do not fire on this first login
        // day.
        BuyAdCount.getInstance().checkEvent(2, 5, 10);
        assertTrue(fired.toString(), fired.containsAll(List.of("aga11aga1 without token", "aga11aga2 without token",
                "aza11aza5 without token", "arf11arf10 without token", "amf11amf10 without token",
                "bga11bga2 without token", "cmf11cmf10 without token")));
        assertFalse(fired.toString(), fired.contains("crf11crf10 without token"));
        assertFalse(fired.toString(), fired.stream().anyMatch(name -> name.startsWith("aga12")));

        int count = fired.size();
        BuyAdCount.getInstance().checkEvent(2, 5, 10);
        assertEquals(count, fired.size());

        // At (8, 1) A is off and B on, so the count of 3 reaches B's threshold 3 only.
        StaDefine.updateEventSwitch(8, 1);
        BuyAdCount.getInstance().checkEvent(3, 5, 10);
        assertTrue(fired.toString(), fired.contains("bga11bga3 without token"));
        assertFalse(fired.toString(), fired.contains("aga11aga3 without token"));
        BuyAdCount.getInstance().updateNewAdEventData();
        JSONObject stored = new JSONObject(UserPrefs.getStringForKey(BuyAdCount.kNewAdEvent, ""));
        assertEquals(3, stored.getJSONObject("event_A").getJSONObject("day1").getJSONArray("had").getInt(0));
        assertEquals(4, stored.getJSONObject("event_B").getJSONObject("day1").getJSONArray("had").getInt(0));
    }

    @Test
    public void theLadderFiresTheTiersOfTheUsersCountryOnceEach() throws Exception {
        System.loadLibrary("fungame");
        UserPrefs.setStringForKey(BuyTop.kRevenues_topList, new JSONObject()
                .put("US", new JSONObject("{\"day1\":{\"top30\":0.1,\"top25\":0.3},\"day2\":{\"top30\":0.15},"
                        + "\"week1\":{\"top30\":0.1,\"top22\":0.35},\"arpu\":{\"value\":0.05}}"))
                .put("FR", new JSONObject("{\"day1\":{\"top30\":0.01}}")).toString());
        StaDefine.setS3RequestSuccess(true);
        StaDefine.setCountryCodeSuccess(true);
        BuyTop top = BuyTop.getInstance();
        top.init();
        top.deserialize();

        // Day 1 at 0.2 passes day1 top30 0.1 and week1 top30 0.1 but not top25 0.3; the repeat
        // fires nothing; day 2 at 0.2 passes day2 top30 0.15; day 3 at 0.4 adds only week1 top22
        // 0.35; FR's rung never fires.
        top.checkEvent(1, 0.2);
        top.checkEvent(1, 0.2);
        top.checkEvent(2, 0.2);
        top.checkEvent(3, 0.4);
        assertEquals(List.of("asr11asr30", "awr11awr30", "asr12asr30", "awr11awr22"), adjustEvents());

        // Writing the ladder back marks each fired rung as -1 and leaves the others, here US day1
        // top25 and all of FR, as they were.
        top.updateTopList();
        JSONObject stored = new JSONObject(UserPrefs.getStringForKey(BuyTop.kRevenues_topList, ""));
        assertEquals(-1, stored.getJSONObject("US").getJSONObject("day1").getDouble("top30"), 0);
        assertEquals(0.3, stored.getJSONObject("US").getJSONObject("day1").getDouble("top25"), 0);
        assertEquals(0.01, stored.getJSONObject("FR").getJSONObject("day1").getDouble("top30"), 0);

        StaDefine.updateEventSwitch(8, 1);
        // At (8, 1) even 1.0 on day 1 fires nothing, though it passes the unfired top25 rung of
        // 0.3, so the ladder follows the switch.
        top.checkEvent(1, 1.0);
        assertEquals(4, adjustEvents().size());
    }

    @Test
    public void multiplesFireAtEachMultipleOfTheStandardRevenueOnce() throws Exception {
        BuyMultiples multiples = BuyMultiples.getInstance();
        multiples.init();
        multiples.checkEvent(1.0);
        assertTrue(fired.isEmpty());

        multiples.setStdRevenues(new JSONObject("{\"arpu\":{\"value\":0.01}}"));
        // Against the standard 0.01, a revenue of 0.025 fires aj2, aj2a2 and aj2a4 once each and
        // the second call adds nothing; each also appears as its own Adjust event.
        multiples.checkEvent(0.025);
        multiples.checkEvent(0.025);
        assertEquals(List.of("aj2", "aj2a2", "aj2a4"), fired);
        assertEquals(List.of("aj2", "aj2a2", "aj2a4"), adjustEvents());

        multiples.updateMultiplesList();
        // The stored list marks the three fired entries -1.0 and keeps the next unfired one, 2.6,
        // as it was.
        assertTrue(UserPrefs.getStringForKey(BuyMultiples.kMultiples_list, "").startsWith("-1.0,-1.0,-1.0,2.6,"));
    }
}
