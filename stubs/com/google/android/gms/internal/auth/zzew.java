// Stand-in for the protocol buffer parse exception of Play services: thrown on malformed input.
package com.google.android.gms.internal.auth;

import java.io.IOException;

class zzew extends IOException {
    zzew(String message) {
        super(message);
    }

    static zzew zzb() {
        return new zzew("Protocol message had invalid UTF-8.");
    }
}
