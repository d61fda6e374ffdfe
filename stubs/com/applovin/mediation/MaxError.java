// Stand-in for AppLovin MAX: an error.
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
