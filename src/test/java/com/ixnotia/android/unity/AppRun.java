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
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The messages the game got, as "method(payload)". */
    public static List<String> game() {
        return logs("Unity").stream().filter(line -> line.startsWith("UnitySendMessage UnityMessenger."))
                .map(line -> line.substring("UnitySendMessage UnityMessenger.".length())).collect(Collectors.toList());
    }

    /** Waits until the game got a message starting with the given text. */
    public static boolean gameHears(String start) throws InterruptedException {
        return idleUntil(() -> game().stream().anyMatch(message -> message.startsWith(start)));
    }

    /** The banner views under a view, in layout order. */
    public static List<DGAdBannerView> banners(View view) {
        List<DGAdBannerView> banners = new ArrayList<>();
        if (view instanceof DGAdBannerView) {
            banners.add((DGAdBannerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                banners.addAll(banners(((ViewGroup) view).getChildAt(i)));
            }
        }
        return banners;
    }

    public static boolean logged(String tag, String start) throws InterruptedException {
        return idleUntil(() -> logs(tag).stream().anyMatch(line -> line.startsWith(start)));
    }
}
