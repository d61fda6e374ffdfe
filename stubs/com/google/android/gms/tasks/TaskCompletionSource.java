// Stand-in for Play services' TaskCompletionSource: the producer side of a task, holding its one
// outcome and handing it to the task's listeners on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import stubs.StandInAds;

public class TaskCompletionSource<TResult> {
    private final SourcedTask task = new SourcedTask();

    public Task<TResult> getTask() {
        return task;
    }

    public boolean trySetResult(TResult result) {
        return task.complete(result, null);
    }

    public boolean trySetException(Exception exception) {
        return task.complete(null, exception);
    }

    private final class SourcedTask extends Task<TResult> {
        private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
        private boolean complete;
        private TResult result;
        private Exception exception;

        synchronized boolean complete(TResult result, Exception exception) {
            if (complete) {
                return false;
            }
            this.complete = true;
            this.result = result;
            this.exception = exception;
            for (OnCompleteListener<TResult> listener : listeners) {
                StandInAds.post(() -> listener.onComplete(this));
            }
            listeners.clear();
            return true;
        }

        @Override
        public synchronized Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            if (complete) {
                StandInAds.post(() -> listener.onComplete(this));
            } else {
                listeners.add(listener);
            }
            return this;
        }

        /**
         * The activity is ignored here, so this listener can still be called later; the real Task
         * drops it once the activity stops.
         */
        @Override
        public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
            return addOnCompleteListener(listener);
        }

        @Override
        public synchronized boolean isSuccessful() {
            return complete && exception == null;
        }

        @Override
        public synchronized TResult getResult() {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            // Real Tasks throw RuntimeExecutionException here, a RuntimeException subclass; this
            // stub throws a plain RuntimeException.
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }
    }
}
