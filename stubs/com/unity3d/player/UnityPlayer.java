// Stand-in for the Unity engine: the player is a real view that renders nothing. Each message to the game and each
// lifecycle call is written as one log line (tag "Unity"), so a run shows what reached the engine.
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "Unity";

    public UnityPlayer(Context context) {
        super(context);
        Log.i(TAG, "UnityPlayer created");
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }

    public void resume() {
        Log.i(TAG, "UnityPlayer resume");
    }

    public void pause() {
        // Only logs, while the real player pauses the game here.
        Log.i(TAG, "UnityPlayer pause");
    }

    public void destroy() {
        Log.i(TAG, "UnityPlayer destroy");
        removeAllViews();
    }

    public void newIntent(Intent intent) {
        Log.i(TAG, "UnityPlayer newIntent " + intent);
    }

    public void lowMemory() {
        Log.i(TAG, "UnityPlayer lowMemory");
    }

    public void configurationChanged(Configuration configuration) {
        Log.i(TAG, "UnityPlayer configurationChanged " + configuration.orientation);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "UnityPlayer windowFocusChanged " + hasFocus);
    }

    /** The engine takes every input event it is handed. */
    public boolean injectEvent(InputEvent event) {
        Log.i(TAG, "UnityPlayer injectEvent " + event);
        return true;
    }
}
