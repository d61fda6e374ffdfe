package com.lanvavo.diguogameshow;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdUtils;

import java.io.File;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Device and helper calls of the SDK (the native side reads some of them too).
 */
public class FGHelper {
	private static final String KEY_UUID = "FGHelper_uuid";
	private static FGHelperDelegate sDelegate;
	/**
	 * Set by the app through setIDFA; takes precedence over the mediation's id in getIDFA.
	 */
	private static String sIDFA;

	public static void setDelegate(FGHelperDelegate delegate) {
		sDelegate = delegate;
	}

	/**
	 * Reads the Play services advertising id off the UI thread and answers on it; null when it
	 * cannot be read.
	 */
	public static void getGoogleAdId(final Context context, final FGOnDeviceIdsRead callback) {
		// The advertising id lookup blocks and may not run on the main thread, hence a background
		// executor, new on every call.
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				String id = null;
				try {
					id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String adId = id;
				// The callback always runs on the UI thread, whether or not the id was read.
				runOnUIThread(new Runnable() {
					@Override
					public void run() {
						callback.onGoogleAdIdRead(adId);
					}
				});
			}
		});
	}

	/**
	 * The country of the device's locale, upper case.
	 */
	public static String getCountryCode() {
		// Locale.US keeps the upper-casing independent of the device language; empty when the
		// locale has no country.
		return Locale.getDefault().getCountry().toUpperCase(Locale.US);
	}

	/**
	 * The SIM's country, else the network's, else the locale's.
	 */
	public static String getCountryCode(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			// Null or empty values fall through to the next source; "us" becomes "US".
			if (!TextUtils.isEmpty(telephony.getSimCountryIso())) {
				return telephony.getSimCountryIso().toUpperCase(Locale.US);
			}
			if (!TextUtils.isEmpty(telephony.getNetworkCountryIso())) {
				return telephony.getNetworkCountryIso().toUpperCase(Locale.US);
			}
		}
		return getCountryCode();
	}

	public static void runOnUIThread(Runnable runnable) {
		DGAdUtils.runOnUIThread(runnable);
	}

	public static void setIDFA(String idfa) {
		sIDFA = idfa;
	}

	/**
	 * The advertising id the app read, else the one the mediation last read.
	 */
	public static String getIDFA() {
		return sIDFA != null ? sIDFA : Supports.getAdvertisingId();
	}

	/**
	 * A random id made once for this install.
	 */
	public static String getUUID() {
		// The first call stores a fresh UUID; later calls return the same one until the app's data
		// is cleared.
		SharedPreferences preferences = DGAdUtils.getSharedPreferences();
		String uuid = preferences.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_UUID, uuid).apply();
		}
		return uuid;
	}

	public static String getSSAID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getUserAgent() {
		// Null when the system property is not set.
		return System.getProperty("http.agent");
	}

	public static String getFileData(File file) {
		return DGAdFileHelper.readFile(file.getAbsolutePath());
	}

	public static String getAssetFileData(Context context, String path) {
		return DGAdFileHelper.readAssetFileData(context, path);
	}

	public static int dipsToIntPixels(float dips, Context context) {
		// Truncates toward zero: 1.75 pixels becomes 1.
		return (int) DGAdDips.dipsToFloatPixels(dips, context);
	}

	public static void removeView(View view) {
		DGAdUtils.removeView(view);
	}
}
