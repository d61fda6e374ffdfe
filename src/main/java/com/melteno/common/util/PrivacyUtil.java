package com.melteno.common.util;

import com.dralerix.melteno.template.Utils;

/**
 * Only delegates to Utils; the private constructor prevents instances.
 */
public final class PrivacyUtil {

    private PrivacyUtil() {
    }

    /**
     * Whether the two-letter country is in Utils' EEA list.
     */
    public static boolean isEEAUser(String isoCountry) {
        return Utils.isEEAUser(isoCountry);
    }
}
