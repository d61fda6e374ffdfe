package com.melteno.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class Util {

    private Util() {
    }

    /**
     * Rounds half up to the given number of decimal places.
     */
    public static double reserve(double value, int places) {
        // valueOf uses the double's shortest decimal text, so reserve(2.675, 2) gives 2.68, not
        // 2.67.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
