/*
 * Wraps a Runnable posted through DGAdUtils with validity and pause state. scheduleNow arms the
 * timer; fire runs the callback and, when the timer repeats, re-arms it first. pause records the
 * time left from mFireAtMs, and resume posts again for that remainder. invalidate stops the timer
 * for good, and scheduleNow on an invalid timer does nothing.
 */
package com.ixnotia.admediation.common;

import android.os.SystemClock;

/**
 * Runs on the UI thread, first after the interval from scheduleNow, then every interval when it
 * repeats. A pause keeps the time left; a one-shot timer is no longer valid once it has fired.
 */
public class DGAdTimer {
    public interface TimerRunnable {
        void run(DGAdTimer timer);
    }

    private final TimerRunnable mRunnable;
    private final long mIntervalMs;
    private final boolean mRepeats;
    private final Object mUserInfo;
    /**
     * A single Runnable instance, so cancelRunnable removes exactly the tick that was posted.
     */
    private final Runnable mTick = this::fire;
    private boolean mValid = true;
    private boolean mPaused = false;
    /**
     * Uptime at which the pending tick is due; pause works out the time left from it.
     */
    private long mFireAtMs;
    private long mRemainingMs;

    public DGAdTimer(TimerRunnable runnable, long intervalMs, boolean repeats) {
        this(runnable, intervalMs, repeats, null);
    }

    public DGAdTimer(TimerRunnable runnable, long intervalMs, boolean repeats, Object userInfo) {
        mRunnable = runnable;
        mIntervalMs = intervalMs;
        mRepeats = repeats;
        mUserInfo = userInfo;
    }

    public void scheduleNow() {
        if (!mValid) {
            return;
        }
        // Cancels any pending tick first so that rescheduling never leaves two ticks posted; this
        // also clears a pause.
        DGAdUtils.cancelRunnable(mTick);
        mPaused = false;
        schedule(mIntervalMs);
    }

    private void schedule(long delayMs) {
        // Uses uptime, so time the device spends in deep sleep does not count.
        mFireAtMs = SystemClock.uptimeMillis() + delayMs;
        DGAdUtils.runOnUIThread(mTick, delayMs);
    }

    private void fire() {
        // Ignores a tick that was already queued when pause or invalidate ran.
        if (!mValid || mPaused) {
            return;
        }
        // Re-armed before the callback runs, so a callback that invalidates or reschedules the
        // timer overrides this.
        if (mRepeats) {
            schedule(mIntervalMs);
        } else {
            // Marked invalid before the callback runs, so inside the callback isValid is false and
            // scheduleNow cannot restart the timer.
            mValid = false;
        }
        mRunnable.run(this);
    }

    public void pause() {
        if (!mValid || mPaused) {
            return;
        }
        mPaused = true;
        DGAdUtils.cancelRunnable(mTick);
        // With a 10000 ms interval paused 3000 ms after arming, 7000 ms remain; a tick already
        // overdue gives 0, never a negative value.
        mRemainingMs = Math.max(0, mFireAtMs - SystemClock.uptimeMillis());
    }

    public void resume() {
        if (!mValid || !mPaused) {
            return;
        }
        mPaused = false;
        // Only this first run uses the leftover time; later repeats use the full interval again.
        schedule(mRemainingMs);
    }

    public void invalidate() {
        mValid = false;
        DGAdUtils.cancelRunnable(mTick);
    }

    public boolean isValid() {
        return mValid;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public Object getUserInfo() {
        return mUserInfo;
    }
}
