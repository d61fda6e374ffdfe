// Stand-in for the Mintegral SDK controller: the one instance that holds the context the SDK was
// started with. Nothing in this app starts Mintegral, so it holds none.
package com.mbridge.msdk.foundation.controller;

import android.content.Context;

public class a {
    private static final a INSTANCE = new a();
    private Context context;

    public static a e() {
        return INSTANCE;
    }

    public Context g() {
        return context;
    }
}
