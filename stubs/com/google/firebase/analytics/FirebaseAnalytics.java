// Stand-in for Firebase Analytics: logs each event and user property it is sent (tag "Firebase").
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final Map<String, String> userProperties = new HashMap<>();
    private String userId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Events only go to logcat here, unchecked; real Analytics validates names and uploads them.
     */
    public void logEvent(String name, Bundle params) {
        Log.i("Firebase", "logEvent " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
        Log.i("Firebase", "setUserProperty " + name + "=" + value);
    }

    public void setUserId(String id) {
        userId = id;
        Log.i("Firebase", "setUserId " + id);
    }
}
