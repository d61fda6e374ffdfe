package com.ixnotia.admediation;

import com.ixnotia.admediation.type.DGAdErrorCode;

/**
 * Network error codes as mediation errors.
 */
public final class ConvertError {
    private ConvertError() {
    }

    /**
     * Google Mobile Ads: 0 internal error, 1 invalid request, 2 network error, 3 no fill.
     */
    public static DGAdErrorCode fromAdmob(int code) {
        switch (code) {
            case 0:
                return DGAdErrorCode.INTERNAL_ERROR;
            case 1:
                // An invalid request is counted as an adapter configuration fault.
                return DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR;
            case 2:
                return DGAdErrorCode.NO_CONNECTION;
            case 3:
                // Only NO_FILL counts toward freezing a unit id in DGAdAdapter.
                return DGAdErrorCode.NO_FILL;
            default:
                // Any code not listed here becomes UNSPECIFIED.
                return DGAdErrorCode.UNSPECIFIED;
        }
    }

    /**
     * Audience Network: 1000 network error, 1001 no fill, 1002 load too frequently, 2000 server
     * error, 2001 internal error.
     */
    public static DGAdErrorCode fromFacebook(int code) {
        switch (code) {
            case 1000:
                return DGAdErrorCode.NO_CONNECTION;
            case 1001:
                // This no-fill counts toward freezing the unit id, like Google's code 3.
                return DGAdErrorCode.NO_FILL;
            case 1002:
                // Too frequent loads do not count as no-fills.
                return DGAdErrorCode.TOO_MANY_REQUESTS;
            case 2000:
                return DGAdErrorCode.SERVER_ERROR;
            case 2001:
                return DGAdErrorCode.INTERNAL_ERROR;
            default:
                return DGAdErrorCode.UNSPECIFIED;
        }
    }
}
