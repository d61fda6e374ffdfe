/*
 * Every check goes through checkState, so each failure takes the same route to
 * DGAdSetting.recordException with a fixed message per check.
 */
package com.ixnotia.admediation.common;

import com.ixnotia.admediation.DGAdSetting;

/**
 * A failed check is logged and reported as an exception; the caller goes on.
 */
public final class DGAdAssert {
    private DGAdAssert() {
    }

    public static void checkState(boolean expression) {
        checkState(expression, "Illegal state");
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            DGAdLog.e("DGAdAssert: %s", message);
            DGAdSetting.recordException(new IllegalStateException(message));
        }
    }

    public static void checkNotNull(Object object) {
        // Reports only the text "Unexpected null"; the object itself is not included.
        checkState(object != null, "Unexpected null");
    }

    public static void checkUiThread() {
        checkState(DGAdUtils.isInMainThread(), "Not on the UI thread");
    }
}
