/*
 * Static front for remote configuration values whose real source is plugged in through setImpl.
 * Until an implementation is set, fetch reports failure (false, false) to a non-null listener, and
 * the getters return false, 0.0, 0 or an empty string.
 */
package com.zenbevio.melteno;

import android.app.Activity;

import com.dralerix.melteno.template.Utils;

public class RemoteConfig {
    /**
     * The fallback path in fetch passes false for both flags.
     */
    public interface OnCompleteListener {
        void onComplete(boolean success, boolean wasAdded);
    }

    public interface Impl {
        void fetch(final Activity self, OnCompleteListener listener);

        boolean getBoolean(String key);

        double getDouble(String key);

        long getLong(String key);

        String getString(String key);
    }

    private static Impl _impl;

    public static void setImpl(Impl value) {
        _impl = value;
    }

    /**
     * The _impl check runs inside the runnable given to Utils.run, not at the moment fetch is
     * called.
     */
    public static void fetch(final Activity activity, final OnCompleteListener listener) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (_impl != null) {
                    _impl.fetch(activity, listener);
                } else {
                    if (listener != null) {
                        listener.onComplete(false, false);
                    }
                }
            }
        });
    }

    public static boolean getBoolean(String key) {
        if (_impl != null) {
            return _impl.getBoolean(key);
        }
        return false;
    }

    public static double getDouble(String key) {
        if (_impl != null) {
            return _impl.getDouble(key);
        }
        return 0.0;
    }

    public static long getLong(String key) {
        if (_impl != null) {
            return _impl.getLong(key);
        }
        return 0;
    }

    public static String getString(String key) {
        if (_impl != null) {
            return _impl.getString(key);
        }
        return "";
    }
}
