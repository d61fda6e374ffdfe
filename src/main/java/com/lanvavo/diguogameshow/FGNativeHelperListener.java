/*
 * Receives the native ad that was closed.
 */
package com.lanvavo.diguogameshow;

public interface FGNativeHelperListener {
	void onCloseNative(FGNativeAd nativeAd);
}
