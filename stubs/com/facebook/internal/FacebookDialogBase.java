// Stand-in for the Facebook SDK: a dialog that the user completes in Facebook's UI. That UI and its sign-in are not
// rebuilt here: every dialog answers cancelled on the main looper.
package com.facebook.internal;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import stubs.StandInAds;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
    }

    public void show(CONTENT content) {
        Log.i("Facebook", getClass().getSimpleName() + " show " + content);
        StandInAds.post(() -> {
            if (callback != null) {
                callback.onCancel();
            }
        });
    }
}
