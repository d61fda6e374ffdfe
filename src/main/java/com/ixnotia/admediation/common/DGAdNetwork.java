/*
 * Lazily creates a single Volley RequestQueue on the first getInstance call; later calls ignore
 * their context argument.
 */
package com.ixnotia.admediation.common;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue of the mediation, on the application context (DGAdUtils' when none is
 * given).
 */
public class DGAdNetwork {
    private static DGAdNetwork sInstance;
    private final RequestQueue mRequestQueue;

    private DGAdNetwork(Context context) {
        // Using the application context keeps the long-lived queue from holding on to an Activity.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized DGAdNetwork getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DGAdNetwork(context != null ? context : DGAdUtils.getContext());
        }
        return sInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Volley runs the request on its own threads and delivers the result on the main thread.
        mRequestQueue.add(request);
    }
}
