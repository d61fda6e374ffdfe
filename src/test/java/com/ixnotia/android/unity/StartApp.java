package com.ixnotia.android.unity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in Robolectric as Android does: GlobalApplication (from the manifest), then the
 * launcher activity through create, start and resume, then 30 seconds of its main looper. Prints
 * what reached the engine stand-in. The activity is never destroyed: onDestroy ends the process.
 * Run with: mvn -o -q test -Dtest=StartApp -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws InterruptedException {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Thirty steps of one second of looper time each. The sleep gives background threads time
        // to post results before the next step, so a task posted 2.5 s in runs in step 3.
        for (int second = 0; second < 30; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        System.out.println("---- what reached the engine (tag Unity) ----");
        // Output only: the test passes unless the start throws.
        ShadowLog.getLogsForTag("Unity").forEach(item -> System.out.println(item.msg));
    }
}
