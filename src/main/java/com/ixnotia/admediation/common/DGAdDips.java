/*
 * Converts between dips and pixels using the context's current display density.
 */
package com.ixnotia.admediation.common;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DGAdDips {
    private DGAdDips() {
    }

    public static float dipsToFloatPixels(float dips, Context context) {
        // At density 2.0, 16 dips give 32.0 pixels.
        return dips * context.getResources().getDisplayMetrics().density;
    }

    public static int screenWidthAsIntDips(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast truncates: 1080 px at density 2.625 is 411.43 dips, returned as 411.
        return (int) (metrics.widthPixels / metrics.density);
    }

    public static int screenHeightAsIntDips(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.heightPixels / metrics.density);
    }
}
