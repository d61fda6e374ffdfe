// Stand-in for Google Play services' TaskCompletionSource: the producer side of a task, holding its
// one outcome.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;

    public boolean trySetResult(TResult result) {
        if (complete) {
            return false;
        }
        this.complete = true;
        this.result = result;
        return true;
    }

    public boolean trySetException(Exception exception) {
        if (complete) {
            return false;
        }
        this.complete = true;
        this.exception = exception;
        return true;
    }
}
