/*
 * Bridges cloud save calls to native code and relays results back as raw JSON strings. The native
 * methods start requests. Each static on* method passes its result to the one listener in
 * sListener on the calling thread, and drops it when no listener is set.
 */
package com.lanvavo.diguogameshow;

public class MeltenoCloud {
	private static MeltenoCloudListener sListener;

	public static native void start(final String appId);

	public static native void authFacebook(final String token, final String fbAppId);

	public static native void pullData();

	public static native void pushData(final String key, final boolean overwrite);

	public static native void pullDeviceData(final String keysJson);

	public static native boolean isTokenExpired();

	public static native boolean isAuthorized();

	public static native void pushDeviceData(final String jsonData, final String mergeRuleJson);

	public static void onCloudAuth(final String jsonUserInfo) {
		if (null != sListener) {
			sListener.onCloudAuth(jsonUserInfo);
		}
	}

	public static void onCloudPullData(final String jsonData) {
		if (null != sListener) {
			sListener.onCloudPullData(jsonData);
		}
	}

	public static void onCloudPushData(final String jsonData) {
		if (null != sListener) {
			sListener.onCloudPushData(jsonData);
		}
	}

	public static void onCloudPullDeviceData(final String jsonData) {
		if (null != sListener) {
			sListener.onCloudPullDeviceData(jsonData);
		}
	}

	public static void onCloudPushDeviceData(final String jsonData) {
		if (null != sListener) {
			sListener.onCloudPushDeviceData(jsonData);
		}
	}

	/**
	 * Replaces any earlier listener, and null stops delivery.
	 */
	public static void setListener(MeltenoCloudListener lis) {
		sListener = lis;
	}
}
