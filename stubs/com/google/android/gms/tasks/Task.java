// Stand-in for Play services' Task: the outcome of an asynchronous call. Listeners hear it on the
// main looper once it is complete.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);

    public abstract boolean isSuccessful();

    /** The result of a successful task; a failed one throws its exception wrapped. */
    public abstract TResult getResult();
}
