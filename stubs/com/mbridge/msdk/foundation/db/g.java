// Stand-in for the Mintegral database helper: one per application context, none without a context.
package com.mbridge.msdk.foundation.db;

import android.content.Context;

public class g {
    private static g instance;
    final j campaignDao = new j();

    public static synchronized g a(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new g();
        }
        return instance;
    }
}
