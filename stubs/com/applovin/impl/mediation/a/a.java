// Stand-in for AppLovin MAX: a loaded ad of the unit, filled by AppLovin itself and paid at the eCPM its unit id
// carries (stubs.StandInAds). Its field a holds the adapter wrapper that the project reads by reflection.
package com.applovin.impl.mediation.a;

import com.applovin.impl.mediation.g;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

import stubs.StandInAds;

public class a implements MaxAd {
    private final g a = new g();
    private final MaxAdFormat format;
    private final String adUnitId;

    public a(MaxAdFormat format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkPlacement() {
        return adUnitId;
    }

    @Override
    public String getPlacement() {
        return null;
    }

    @Override
    public String getCreativeId() {
        return adUnitId + "-" + format.getLabel();
    }

    @Override
    public double getRevenue() {
        return StandInAds.ecpm(adUnitId) / 1000;
    }
}
