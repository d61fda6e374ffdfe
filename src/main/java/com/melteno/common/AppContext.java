package com.melteno.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.dralerix.melteno.template.UnityFirebase;
import com.dralerix.melteno.template.Utils;

/**
 * The app context, current activity and main-thread handler for the common helpers. They are the
 * ones Utils holds, so both names reach the same state.
 */
public final class AppContext {

    /**
     * Created eagerly when the class loads.
     */
    private static final AppContext sInstance = new AppContext();
    private final AppConfig mAppConfig = new AppConfig();

    private AppContext() {
    }

    public static AppContext getInstance() {
        return sInstance;
    }

    public AppConfig getAppConfig() {
        return mAppConfig;
    }

    public Activity getActivity() {
        return Utils.getActivity();
    }

    public Handler getHandler() {
        return Utils.getHandler();
    }

    /**
     * Static, unlike getActivity and getHandler, so it needs no instance.
     */
    public static Context getContext() {
        return Utils.getContext();
    }

    public static void recordException(Throwable e) {
        UnityFirebase.recordException(e);
    }

    /**
     * Holds no state: it reads Utils on every call, so it follows any change Utils makes.
     */
    public static final class AppConfig {
        public Context getContext() {
            return Utils.getContext();
        }
    }
}
