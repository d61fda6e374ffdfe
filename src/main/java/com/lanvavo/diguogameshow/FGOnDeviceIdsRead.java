package com.lanvavo.diguogameshow;

/**
 * Callback of FGHelper.getGoogleAdId, which always calls it on the UI thread.
 */
public interface FGOnDeviceIdsRead {
	/**
	 * Null when the advertising id could not be read.
	 */
	void onGoogleAdIdRead(String adId);
}
