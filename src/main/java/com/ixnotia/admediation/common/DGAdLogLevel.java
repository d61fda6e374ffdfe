package com.ixnotia.admediation.common;

import android.util.Log;

/**
 * A level lets through the messages of its android.util.Log priority and above; SUPPRESS lets none
 * through.
 */
public enum DGAdLogLevel {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR),
    /**
     * Above every android.util.Log priority, so no message reaches it.
     */
    SUPPRESS(Integer.MAX_VALUE);

    /**
     * Compared with a message's Log priority, and the constants follow Log's ascending order.
     */
    final int androidLogLevel;

    DGAdLogLevel(int androidLogLevel) {
        this.androidLogLevel = androidLogLevel;
    }
}
