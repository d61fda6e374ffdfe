// Stand-in for the Play services auth client: completes a task from a callback's status and bundle.
package com.google.android.gms.internal.auth;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzab {
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void access$30500(Status status, Bundle bundle, TaskCompletionSource source) {
        if (status.isSuccess()) {
            source.trySetResult(bundle);
        } else {
            source.trySetException(new IllegalStateException("status " + status.getStatusCode()));
        }
    }
}
