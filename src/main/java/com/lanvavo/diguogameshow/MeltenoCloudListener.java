package com.lanvavo.diguogameshow;

/**
 * Receives cloud results as raw JSON strings, exactly as MeltenoCloud passes them on.
 */
public interface MeltenoCloudListener {
	void onCloudAuth(final String jsonUserInfo);

	void onCloudPushData(final String jsonData);

	void onCloudPullData(final String jsonData);

	void onCloudPullDeviceData(final String jsonData);

	void onCloudPushDeviceData(final String jsonData);
}
