// Stand-in for Firebase Remote Config. No config server can be reached here, so a fetch fails as it does
// offline, nothing is ever activated, and every key reads its static default.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.trySetResult(null);
        return source.getTask();
    }

    public Task<Boolean> fetchAndActivate() {
        Log.i("Firebase", "fetchAndActivate: no config server reachable");
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        source.trySetException(new IOException("The config server cannot be reached"));
        return source.getTask();
    }

    public boolean getBoolean(String key) {
        return false;
    }

    public double getDouble(String key) {
        return 0;
    }

    public long getLong(String key) {
        return 0;
    }

    public String getString(String key) {
        return "";
    }
}
