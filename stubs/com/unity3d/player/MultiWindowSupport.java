// Stand-in for the Unity engine: multi-window state. A window is resizable when the activity is in multi-window mode;
// the mode saved at pause tells whether it turned on since.
package com.unity3d.player;

import android.app.Activity;

import java.util.WeakHashMap;

public final class MultiWindowSupport {
    private static final WeakHashMap<Activity, Boolean> savedMode = new WeakHashMap<>();

    private MultiWindowSupport() {
    }

    public static boolean getAllowResizableWindow(Activity activity) {
        return activity.isInMultiWindowMode();
    }

    public static boolean isMultiWindowModeChangedToTrue(Activity activity) {
        Boolean saved = savedMode.get(activity);
        return saved != null && !saved && activity.isInMultiWindowMode();
    }

    public static void saveMultiWindowMode(Activity activity) {
        savedMode.put(activity, activity.isInMultiWindowMode());
    }
}
