// Stand-in for Google Mobile Ads: the value of one paid event.
package com.google.android.gms.ads;

public class AdValue {
    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;

    public AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    /** An impression of a unit, paid at the eCPM its id carries (stubs.StandInAds). */
    public static AdValue forImpression(String unitId) {
        return new AdValue(1, "USD", Math.round(stubs.StandInAds.ecpm(unitId) * 1000));
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
