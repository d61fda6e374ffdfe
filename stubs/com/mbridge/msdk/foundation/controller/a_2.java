// Stand-in for the Mintegral SDK controller: the one instance that holds the context the SDK was
// started with. Nothing in this app starts Mintegral, so it holds none.
package com.mbridge.msdk.foundation.controller;

import android.content.Context;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private Context context;

    public static a_2 e() {
        return INSTANCE;
    }

    public Context g() {
        return context;
    }
}
