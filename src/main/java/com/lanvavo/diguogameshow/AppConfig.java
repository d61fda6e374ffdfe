/*
 * Supplies app settings from a JSON object and passes config queries to native getters. getCache
 * loads the object once and keeps it in a static field for later calls. It prefers a copy in the
 * app's files directory and otherwise uses the bundled asset. The Context-taking readers ask
 * native code first and read the static JSON only before MeltenoGameShow reports init.
 * onCacheAppConfig passes a cache result to the single listener set with setListener, and drops it
 * when none is set.
 */
package com.lanvavo.diguogameshow;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads app settings from a JSON cache for the static helpers, and routes native config calls. The
 * typed getGameFunctionSetting helpers use the native getters once MeltenoGameShow is inited, and
 * fall back to the parsed file before that.
 */
public class AppConfig {
	/**
	 * Parsed settings. It stays null until a read gives valid JSON, so each getCache call reads
	 * the file again until one succeeds.
	 */
	private static JSONObject sCache;
	private static AppConfigListener sListener;

	public static native String getCBInterstitialLocation();

	public static native boolean getIsStartInterstitial();

	public static native boolean getIsRewardVideo();

	public static native boolean getIsMoreGame();

	public static native boolean getIsRatingPage();

	public static native float getStaTARate();

	public static native void cacheAppConfig();

	public static native String getCustomCBDataBundleId();

	public static native String getCustomCBDataName();

	public static native String getCustomCBDataStoreURL();

	public static native String getCustomCBDataLocalImagePath();

	public static native int getCustomCBDataTheId();

	public static native float getCBInterstitialRate();

	public static native float getCBVideoRate();

	public static native void setCurrentCustomCBShowed();

	public static native float getHBannerShowTime();

	public static native boolean getIsStickee();

	public static native boolean getIsGameWall();

	public static native boolean getIsChargingBoost();

	public static native boolean getIsFriendGame();

	public static native boolean getIsLocalCBInterstititial();

	public static native boolean getIsCBVideoFirst();

	public static native String getGameFunctionSettingString(String key, String dft);

	public static native boolean getGameFunctionSettingBool(String key, boolean dft);

	public static native float getGameFunctionSettingFloat(String key, float dft);

	/**
	 * These short overloads use false, null and 0 as defaults and go straight to native code.
	 * Unlike getGameFunctionSetting(Context, ...), they never fall back to the cached file.
	 */
	public static boolean getGameFunctionSettingBool(String key) {
		return getGameFunctionSettingBool(key, false);
	}

	public static String getGameFunctionSettingString(String key) {
		return getGameFunctionSettingString(key, null);
	}

	public static float getGameFunctionSettingFloat(String key) {
		return getGameFunctionSettingFloat(key, 0.0F);
	}

	public static void onCacheAppConfig(boolean isOK) {
		if (sListener != null) {
			sListener.onCacheAppConfig(isOK);
		}
	}

	/**
	 * Empty file data or a JSONException leaves sCache null and returns null. The caller must
	 * handle a null result.
	 */
	public static JSONObject getCache(Context actx) {
		if (sCache == null) {
			String localPath = actx.getFilesDir().getAbsolutePath() + "/appconfig.json";
			File file = new File(localPath);
			String cData = null;
			if (file.exists()) {
				cData = FGHelper.getFileData(file);
			} else {
				cData = FGHelper.getAssetFileData(actx, "Configs/JSON/appconfig.json");
			}
			if (!TextUtils.isEmpty(cData)) {
				JSONObject jobj = null;
				try {
					jobj = new JSONObject(cData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (null != jobj) {
					sCache = jobj;
				}
			}
		}
		return sCache;
	}

	public static void setListener(AppConfigListener aListener) {
		sListener = aListener;
	}

	/**
	 * Returns true only when sta_ta_countries is present and contains the country after both are
	 * upper-cased. A missing sta_ta flag does not block this, but sta_ta false does. The check is
	 * a substring test, so "US,GB" with country "gb" gives true.
	 */
	public static boolean isTAOn(Context actx, String country) {
		JSONObject jobj = getCache(actx);
		if (null == jobj) {
			return false;
		}
		if (jobj.has("sta_ta")) {
			boolean isTAOpen = jobj.optBoolean("sta_ta", true);
			if (!isTAOpen) {
				return false;
			}
		}
		if (jobj.has("sta_ta_countries")) {
			String taCountries = jobj.optString("sta_ta_countries", null);
			if (TextUtils.isEmpty(taCountries)) {
				return false;
			}
			taCountries = taCountries.toUpperCase();
			String dCountry = country.toUpperCase();
			if (taCountries.contains(dCountry)) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Before init, reads sta_ta_rate from the cache. It gives 100 both when the key is missing and
	 * when no cache could be loaded.
	 */
	public static float getTARate(Context actx) {
		if (MeltenoGameShow.isInited()) {
			return AppConfig.getStaTARate();
		}
		JSONObject jobj = getCache(actx);
		if (null != jobj) {
			return (float) jobj.optDouble("sta_ta_rate", 100);
		}
		return 100;
	}

	/**
	 * Looks the key up inside the game_function_setting object. A missing cache, a missing or
	 * non-object section, or a missing key all yield dftValue.
	 */
	public static boolean getGameFunctionSetting(Context actx, String key, boolean dftValue) {
		if (MeltenoGameShow.isInited()) {
			return AppConfig.getGameFunctionSettingBool(key, dftValue);
		}
		JSONObject jobj = getCache(actx);
		if (null == jobj) {
			return dftValue;
		}
		if (jobj.has("game_function_setting")) {
			JSONObject subObj = jobj.optJSONObject("game_function_setting");
			if (null != subObj) {
				return subObj.optBoolean(key, dftValue);
			}
		}
		return dftValue;
	}

	public static String getGameFunctionSetting(Context actx, String key, String dftValue) {
		if (MeltenoGameShow.isInited()) {
			return AppConfig.getGameFunctionSettingString(key, dftValue);
		}
		JSONObject jobj = getCache(actx);
		if (null == jobj) {
			return dftValue;
		}
		if (jobj.has("game_function_setting")) {
			JSONObject subObj = jobj.optJSONObject("game_function_setting");
			if (null != subObj) {
				return subObj.optString(key, dftValue);
			}
		}
		return dftValue;
	}

	public static float getGameFunctionSetting(Context actx, String key, float dftValue) {
		if (MeltenoGameShow.isInited()) {
			return AppConfig.getGameFunctionSettingFloat(key, dftValue);
		}
		JSONObject jobj = getCache(actx);
		if (null == jobj) {
			return dftValue;
		}
		if (jobj.has("game_function_setting")) {
			JSONObject subObj = jobj.optJSONObject("game_function_setting");
			if (null != subObj) {
				// optDouble widens the float default and returns it for a missing or non-numeric
				// value. The cast back to float can lose precision, so 0.1 in the file becomes
				// 0.1f.
				double ret = subObj.optDouble(key, dftValue);
				return (float) ret;
			}
		}
		return dftValue;
	}

	/**
	 * Receives the result passed to onCacheAppConfig, with isOK unchanged.
	 */
	public interface AppConfigListener {
		void onCacheAppConfig(boolean isOK);
	}
}
