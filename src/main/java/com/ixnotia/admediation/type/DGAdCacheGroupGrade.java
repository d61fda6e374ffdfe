/*
 * Cache group grades as separate bit flags that can be combined into a mask; Default is 0, so
 * isHit is never true for it.
 */
package com.ixnotia.admediation.type;

public enum DGAdCacheGroupGrade {
    Default(0L),
    High(1L),
    Middle(1L << 1),
    Low(1L << 2);

    private final long mValue;

    DGAdCacheGroupGrade(long val) {
        mValue = val;
    }

    public long getValue() {
        return mValue;
    }

    public boolean isHit(final long mask) {
        // For example, a mask of 5 hits High (1) and Low (4) but not Middle (2).
        return (mask & mValue) != 0;
    }

    public static DGAdCacheGroupGrade parse(long val) {
        // Only an exact single flag matches; 3 or any unknown value gives Default.
        if (val == High.getValue()) {
            return High;
        } else if (val == Middle.getValue()) {
            return Middle;
        } else if (val == Low.getValue()) {
            return Low;
        }

        return Default;
    }

    public static long allValues() {
        // Gives 7, the mask with every non-default grade set.
        return High.getValue() | Middle.getValue() | Low.getValue();
    }

}
