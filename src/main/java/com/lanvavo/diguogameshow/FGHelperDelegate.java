package com.lanvavo.diguogameshow;

/**
 * What the SDK asks of the host app.
 */
public interface FGHelperDelegate {
	int getPlatform();

	boolean isAmazon();

	boolean isAndroid();

	/**
	 * Lets the SDK hand work to the game's own thread.
	 */
	void runOnGameThread(Runnable runnable);

	String getAdjustId();

	void saveAssetsFileToSD(String fileName);
}
