// Stand-in for the Play services auth callback base: receives a call's status and result bundle.
package com.google.android.gms.internal.auth;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;

abstract class zzj {
    zzj() {
    }

    public void zzb(Status status, Bundle bundle) {
    }
}
