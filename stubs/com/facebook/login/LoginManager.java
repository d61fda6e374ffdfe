// Stand-in for the Facebook SDK: login. Sign-in is not rebuilt here: every login answers cancelled on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

import stubs.StandInAds;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i("Facebook", "logIn " + permissions);
        StandInAds.post(() -> {
            if (callback != null) {
                callback.onCancel();
            }
        });
    }

    /**
     * Only logs, while the real SDK also clears the current access token and profile.
     */
    public void logOut() {
        Log.i("Facebook", "logOut");
    }
}
