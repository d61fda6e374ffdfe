/*
 * Looks up an app metadata value by key through the ad mediation utilities.
 */
package com.tinypiece.android.common.app;

import android.content.Context;

import com.ixnotia.admediation.common.DGAdUtils;

public class FAppUtil {
    public static String getMetaData(Context context, String key) {
        return DGAdUtils.getMetaData(context, key);
    }
}
