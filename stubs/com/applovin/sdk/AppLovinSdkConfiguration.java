// Stand-in for AppLovin MAX: what the SDK learned at start-up.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
    String getCountryCode();
}
