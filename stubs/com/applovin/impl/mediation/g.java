// Stand-in for AppLovin MAX: the wrapper around a network adapter; this stand-in serves its own ads, so it wraps none.
package com.applovin.impl.mediation;

public class g {
    private Object g;
}
