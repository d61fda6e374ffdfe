// Stand-in for the Mintegral logger: error lines through android.util.Log.
package com.mbridge.msdk.foundation.tools;

import android.util.Log;

public class q {
    public static void a(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
