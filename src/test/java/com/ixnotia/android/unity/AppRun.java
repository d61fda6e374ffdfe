package com.ixnotia.android.unity;

import static com.ixnotia.admediation.MediationTestSupport.idleUntil;

import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.admediation.DGAdBannerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The app as Android starts it: GlobalApplication from the manifest, then the launcher activity
 * through create, start and resume. The activity is never destroyed: onDestroy ends the process.
 * The mediation, billing and statistics keep process-wide state, so a process starts the app once
 * for what needs a fresh start.
 */
public final class AppRun {
    public final ActivityController<UnityPlayerActivity> controller;
    public final UnityPlayerActivity activity;

    public AppRun() {
        // setup() drives create, start, resume and visible in one call. The controller is kept for
        // further lifecycle steps, but never destroy.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Returns only the message text, in logged order; tag and level are dropped.
     */
    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The messages the game got, as "method(payload)". */
    public static List<String> game() {
        // Only messages to the UnityMessenger object count. The prefix is cut so callers match on
        // method name and payload.
        return logs("Unity").stream().filter(line -> line.startsWith("UnitySendMessage UnityMessenger."))
                .map(line -> line.substring("UnitySendMessage UnityMessenger.".length())).collect(Collectors.toList());
    }

    /** Waits until the game got a message starting with the given text. */
    public static boolean gameHears(String start) throws InterruptedException {
        // The result is idleUntil's, so a message that never comes shows up as a false assertion,
        // not an exception.
        return idleUntil(() -> game().stream().anyMatch(message -> message.startsWith(start)));
    }

    /** The banner views under a view, in layout order. */
    public static List<DGAdBannerView> banners(View view) {
        return views(view, DGAdBannerView.class);
    }

    /** The views of a type under a view, in layout order. */
    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> views = new ArrayList<>();
        // A matching view is not searched further, so a match nested inside another match is not
        // listed.
        if (type.isInstance(view)) {
            views.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            // Depth first in child order, so index 0 is the first in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return views;
    }

    public static boolean logged(String tag, String start) throws InterruptedException {
        return idleUntil(() -> logs(tag).stream().anyMatch(line -> line.startsWith(start)));
    }
}
