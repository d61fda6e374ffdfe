/*
 * Adapts a zzj callback to a Task: zzb hands the received Status and Bundle, together with the
 * stored TaskCompletionSource, to zzab.access$30500.
 */
package com.google.android.gms.internal.auth;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzaa extends zzj {
    final TaskCompletionSource zza;

    zzaa(zzab outer, TaskCompletionSource taskCompletionSource) {
        super();
        this.zza = taskCompletionSource;
    }

    @Override // com.google.android.gms.internal.auth.zzj
    public final void zzb(Status status, Bundle bundle) {
        zzab.access$30500(status, bundle, this.zza);
    }
}
