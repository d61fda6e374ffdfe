package com.melteno.common.util;

import com.dralerix.melteno.template.Utils;

public final class DateUtil {

    /**
     * The private constructor keeps this a holder of static helpers only.
     */
    private DateUtil() {
    }

    /**
     * Epoch milliseconds of today's local midnight, as Utils computes it.
     */
    public static long getStandardZeroTime() {
        return Utils.getStandardZeroTime();
    }
}
