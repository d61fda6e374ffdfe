/*
 * Receives the native ad that a helper reports as closed.
 */
package com.ixnotia.admediation;

public interface DGAdNativeHelperListener {
    void onCloseNative(DGAdNativeHelper.NativeAd nativeAd);
}
