/*
 * Minimal request contract: start a load, or invalidate the request to release it.
 */
package com.ixnotia.admediation;

public interface IAdRequest {
    void loadAd();

    void invalidate();
}
