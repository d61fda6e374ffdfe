/*
 * Forwards native callbacks for ads, social login and sharing, purchases, cloud data, links,
 * permissions and account operations to the Unity side as string messages. Each method with a body
 * calls UnityPlayer.UnitySendMessage with the object name in messenger, a fixed Unity method name
 * and one string payload built from its arguments. Payloads are plain text, the words
 * "true"/"false" or "1"/"0", decimal integers, or JSON built with org.json. Many methods replace
 * null or too-short input with "", "{}" or "[]" so the receiver still gets a string of the
 * expected shape. No state is kept beyond the constant name, so the methods can be called in any
 * order. Two interstitial callbacks also report to MeltenoSta before messaging Unity.
 */
package com.fenrezo;

import com.lanvavo.diguogameshow.MeltenoSta;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityMessenger {
	/**
	 * Name of the Unity GameObject that receives every message sent from this class; renaming it
	 * here or in the scene stops all delivery. Each second argument below must match a method on
	 * that object's script.
	 */
	public static final String messenger = "UnityMessenger";

	/** 应用退出 */
	public static void onAppQuit() {
		// Signal-only messages like this one carry an empty string, so the receiver gets no data
		// with them.
		UnityPlayer.UnitySendMessage(messenger, "onAppQuit", "");
	}

	/** Ecpm回调 */
	public static void onEcpmLaunched() {
		UnityPlayer.UnitySendMessage(messenger, "onEcpmLaunched", "");
	}

	/** 通知设置查询结果 */
	public static void onQueryNotificatonSetting(boolean isOpen) {
		// The boolean goes out as the text "true" or "false". onRemoteConfigSuccess and
		// onConsentDismissWithResult send "1" or "0" instead, so each receiver must parse its own
		// format.
		UnityPlayer.UnitySendMessage(messenger, "onQueryNotificatonSetting", isOpen ? "true" : "false");
	}

	/** 将token平台包装成json字符串 */
	private static String toAdJsonString(String token, String platform) {
		// "{}" is returned only when both token and platform are null or empty. If either has
		// text, both keys are written, and a null becomes "". Example: token null and platform "p"
		// gives {"token":"","platform":"p"}, while token "" and platform "" gives {}.
		if (token == null || token.isEmpty()) {
			if (platform == null || platform.isEmpty()) {
				return "{}";
			}
		}
		JSONObject json = new JSONObject();
		try {
			json.put("token", token == null ? "" : token);
			json.put("platform", platform == null ? "" : platform);
		} catch (JSONException e) {
			// put declares the checked JSONException. If it is thrown, the object built so far is
			// still returned as a string.
			e.printStackTrace();
		}
		return json.toString();
	}

	/** 普通banner加载完成 */
	public static void onBannerLoaded(String token, String platform) {
		// Each load callback sends the token and platform pair through toAdJsonString, so all ad
		// messages share one JSON shape.
		UnityPlayer.UnitySendMessage(messenger, "onBannerLoaded", toAdJsonString(token, platform));
	}

	/** 底部banner加载完成 */
	public static void onBbannerLoaded(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onBbannerLoaded", toAdJsonString(token, platform));
	}

	/** 原生广告加载完成 */
	public static void onNativeAdLoaded(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onNativeAdLoaded", toAdJsonString(token, platform));
	}

	/** 插屏广告加载完成 */
	public static void onInterstitialLoaded(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onInterstitialLoaded", toAdJsonString(token, platform));
	}

	/** 激励视频加载完成 */
	public static void onRewardedVideoLoaded(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onRewardedVideoLoaded", toAdJsonString(token, platform));
	}

	/** 开屏广告加载完成 */
	public static void onSplashAdDidLoad(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onSplashAdDidLoad", toAdJsonString(token, platform));
	}

	/** 普通banner展示 */
	public static void onBannerShown(String id, String platform) {
		// Show, click and dismiss callbacks pass the ad id through the same helper, so on the
		// Unity side it arrives under the key "token", not "id".
		UnityPlayer.UnitySendMessage(messenger, "onBannerShown", toAdJsonString(id, platform));
	}

	/** 普通banner点击 */
	public static void onBannerClicked(String id, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onBannerClicked", toAdJsonString(id, platform));
	}

	/** 底部banner展示 */
	public static void onBbannerShown(String id, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onBbannerShown", toAdJsonString(id, platform));
	}

	/** 底部banner点击 */
	public static void onBbannerClicked(String id, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onBbannerClicked", toAdJsonString(id, platform));
	}

	/** 原生广告展示 */
	public static void onNativeAdShown(String id, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onNativeAdShown", toAdJsonString(id, platform));
	}

	/** 原生广告点击 */
	public static void onNativeAdClicked(String id, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onNativeAdClicked", toAdJsonString(id, platform));
	}

	/** 插屏广告展示 */
	public static void onInterstitialShown(String id, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onInterstitialShown", toAdJsonString(id, platform));
	}

	/** 插屏广告点击 */
	public static void onInterstitialClicked(String id, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onInterstitialClicked", toAdJsonString(id, platform));
	}

	/** 插屏广告关闭 */
	public static void onInterstitialDismissed(String id, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onInterstitialDismissed", toAdJsonString(id, platform));
	}

	/** 开屏广告展示 */
	public static void onSplashAdDidShown(String id, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onSplashAdDidShown", toAdJsonString(id, platform));
	}

	/** 开屏广告点击 */
	public static void onSplashAdDidClicked(String id, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onSplashAdDidClicked", toAdJsonString(id, platform));
	}

	/** 开屏广告关闭 */
	public static void onSplashAdDidDismissed(String id, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onSplashAdDidDismissed", toAdJsonString(id, platform));
	}

	/** 激励视频展示 */
	public static void onRewardedVideoShown(String id, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onRewardedVideoShown", toAdJsonString(id, platform));
	}

	/** 激励视频完成 */
	public static void onRewardedVideoCompleted(String id, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onRewardedVideoCompleted", toAdJsonString(id, platform));
	}

	/** 激励视频关闭 */
	public static void onRewardedVideoDismissed(String id, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onRewardedVideoDismissed", toAdJsonString(id, platform));
	}

	/** 激励视频点击 */
	public static void onRewardedVideoClicked(String id, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onRewardedVideoClicked", toAdJsonString(id, platform));
	}

	/** 视频广告关闭 */
	public static void videoDismiss(int result) {
		// The result is sent as decimal text, for example 1 becomes "1".
		UnityPlayer.UnitySendMessage(messenger, "videoDismiss", Integer.toString(result));
	}

	/** NativeX关闭 */
	public static void onNativeXDismissed(String id) {
		// A null id becomes an empty string, so Unity always gets a non-null argument from this
		// callback.
		UnityPlayer.UnitySendMessage(messenger, "onNativeXDismissed", id == null ? "" : id);
	}
	
	/** TapJoy内容准备好了 */
	public static void tapjoyContentIsReady() {
		UnityPlayer.UnitySendMessage(messenger, "tapjoyContentIsReady", "");
	}
	
	/** 增加TapJoy虚拟货币 */
	public static void addTapjoyCurrency(int v) {
		// The amount is sent as decimal text; a negative value keeps its minus sign.
		UnityPlayer.UnitySendMessage(messenger, "addTapjoyCurrency", Integer.toString(v));
	}
	
	/** Facebook登陆 */
	public static void onFBLogin(String token) {
		// Any non-null token, even an empty one, is forwarded unchanged; only null is replaced by
		// "{}".
		if (token != null) {
			UnityPlayer.UnitySendMessage(messenger, "onFBLogin", token);
		} else {
			UnityPlayer.UnitySendMessage(messenger, "onFBLogin", "{}");
		}
	}
	
	/** Facebook graph request */
	public static void onFBGraphRequest(String path, JSONObject object, FacebookRequestError error) {
		JSONObject json = new JSONObject();
		
		try {
			// The path is always written, but "result" is nested only when there is no error and
			// the object is non-null. The receiver must therefore treat a missing "result" key as
			// failure.
			json.put("path", path);
			if (error == null && object != null) {
				json.put("result", object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		UnityPlayer.UnitySendMessage(messenger, "onFBGraphRequest", json.toString());
	}
	
	/** Facebook fetch friends */
	public static void onFBFetchFriends(JSONArray array, FacebookRequestError error) {
		// The Unity method is "onFBFriends", not the Java method name. An error and a null array
		// both send "[]", so Unity cannot tell them apart from an empty friend list.
		if (error == null && array != null) {
			UnityPlayer.UnitySendMessage(messenger, "onFBFriends", array.toString());
		} else {
			UnityPlayer.UnitySendMessage(messenger, "onFBFriends", "[]");
		}
	}
	
	/**
	 * Facebook game request
	 *  */
	public static void onFBGameRequest(JSONObject object, FacebookException error) {
		// On success the result object is sent as is. Otherwise an {"err":...} object is sent.
		if (error == null && object != null) {
			UnityPlayer.UnitySendMessage(messenger, "onFBGameRequest", object.toString());
		} else {
			// "Cancel" is used only when there is no error and the object is null; with an error,
			// its toString is used. Example: error null and object null sends {"err":"Cancel"}.
			String err = "Cancel";
			if (error != null) {
				err = error.toString();
			}
			JSONObject json = new JSONObject();
			try {
				json.put("err", err);
				UnityPlayer.UnitySendMessage(messenger, "onFBGameRequest", json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				// This fallback literal keeps the {"err":...} shape, with a null value, when
				// building the error object fails.
				UnityPlayer.UnitySendMessage(messenger, "onFBGameRequest", "{\"err\":null}");
			}
		}
	}
	
	/** Facebook Share */
	public static void onFBShare(JSONObject object, FacebookException error) {
		// Follows the same success and error split as onFBGameRequest, including the "Cancel"
		// default, under the message name "onFBShare".
		if (error == null && object != null) {
			UnityPlayer.UnitySendMessage(messenger, "onFBShare", object.toString());
		} else {
			String err = "Cancel";
			if (error != null) {
				err = error.toString();
			}
			JSONObject json = new JSONObject();
			try {
				json.put("err", err);
				UnityPlayer.UnitySendMessage(messenger, "onFBShare", json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				UnityPlayer.UnitySendMessage(messenger, "onFBShare", "{\"err\":null}");
			}
		}
	}
	
	/** Facebook promotion code */
	public static void onFBPromotion(String code) {
		// The Unity method name here is "onFBPromotionCode", which differs from the Java method;
		// null becomes "".
		UnityPlayer.UnitySendMessage(messenger, "onFBPromotionCode", code == null ? "" : code);
	}
	
	/** Share result */
	public static void onUnityShareResult(boolean shared) {
		UnityPlayer.UnitySendMessage(messenger, "onUnityShareResult", shared ? "true" : "false");
	}
	
	/* ************************* IAB Check ************************* */
	/** IabSetupFinished */
	public static void onIabSetupFinished(boolean supportIab) {
		UnityPlayer.UnitySendMessage(messenger, "onIabSetupFinished", supportIab ? "true" : "false");
	}
	
	/* ************************* IAB Purchase ************************* */
	/** purchase succeeded */
	public static void onProductPurchaseSucceeded(String purchase) {
		// The message name has no "on" prefix. A null purchase becomes "{}", whereas the failed
		// and validated callbacks below send "" for null.
		UnityPlayer.UnitySendMessage(messenger, "productPurchaseSucceeded", purchase == null ? "{}" : purchase);
	}
	
	/** purchase failed */
	public static void onProductPurchaseFailed(String sku) {
		UnityPlayer.UnitySendMessage(messenger, "productPurchaseFailed", sku == null ? "" : sku);
	}
	
	/** validated */
	public static void onProductValidateSucceeded(String skuPrices) {
		UnityPlayer.UnitySendMessage(messenger, "productValidateSucceeded", skuPrices == null ? "" : skuPrices);
	}
	
	/** Subscriptions */
	public static void onSubscriptions(JSONArray jsonArray) {
		// A null array is sent as "[]", so the receiver always gets a JSON array.
		UnityPlayer.UnitySendMessage(messenger, "onSubscriptions", jsonArray != null ? jsonArray.toString() : "[]");
	}
	
	/* ************************* Cloud ************************* */
	/** sign in result */
	public static void onCloudAuth(String result) {
		// The length check treats anything no longer than two characters as no data and sends
		// "{}". This covers null, "", "[]" and "ok". Example: {"a":1}, which is 7 characters,
		// passes through unchanged. The other cloud callbacks and onNetworkInfo apply the same
		// rule.
		if (result != null && result.length() > 2) {
			UnityPlayer.UnitySendMessage(messenger, "onCloudAuth", result);
		} else {
			UnityPlayer.UnitySendMessage(messenger, "onCloudAuth", "{}");
		}
	}

	/** pull data from cloud */
	public static void onCloudPullData(String result) {
		if (result != null && result.length() > 2) {
			UnityPlayer.UnitySendMessage(messenger, "onCloudPullData", result);
		} else {
			UnityPlayer.UnitySendMessage(messenger, "onCloudPullData", "{}");
		}
	}

	/** push data to cloud */
	public static void onCloudPushData(String result) {
		if (result != null && result.length() > 2) {
			UnityPlayer.UnitySendMessage(messenger, "onCloudPushData", result);
		} else {
			UnityPlayer.UnitySendMessage(messenger, "onCloudPushData", "{}");
		}
	}

	/** pull device cloud data */
	public static void onCloudPullDeviceData(String result) {
		if (result != null && result.length() > 2) {
			UnityPlayer.UnitySendMessage(messenger, "onCloudPullDeviceData", result);
		} else {
			UnityPlayer.UnitySendMessage(messenger, "onCloudPullDeviceData", "{}");
		}
	}

	/** push device cloud data */
	public static void onCloudPushDeviceData(String result) {
		if (result != null && result.length() > 2) {
			UnityPlayer.UnitySendMessage(messenger, "onCloudPushDeviceData", result);
		} else {
			UnityPlayer.UnitySendMessage(messenger, "onCloudPushDeviceData", "{}");
		}
	}
	
	/* ************************* Network Info ************************* */
	public static void onNetworkInfo(String result) {
		if (result != null && result.length() > 2) {
			UnityPlayer.UnitySendMessage(messenger, "onNetworkInfo", result);
		} else {
			UnityPlayer.UnitySendMessage(messenger, "onNetworkInfo", "{}");
		}
	}
	
	public static void onNetworkStatusChange(boolean online) {
		
	}
	
	/** Firebase ShortLink */
	public static void onFirebaseShortUrl(String url) {
		// A null url becomes "".
		UnityPlayer.UnitySendMessage(messenger, "onFirebaseShortUrl", url == null ? "" : url);
	}
	
	/** Firebase DynamicLink */
	public static void onFirebaseDynamicLink(long matchType, String url) {
		JSONObject json = new JSONObject();
		try {
			// matchType is stored as a JSON number, so 2 is sent as {"matchType":2,...} rather
			// than a quoted string.
			json.put("matchType", matchType);
			json.put("url", url);
			UnityPlayer.UnitySendMessage(messenger, "onFirebaseDynamicLink", json.toString());
		} catch (JSONException e) {
			// If building the object fails, "{}" is sent so Unity still receives an object.
			UnityPlayer.UnitySendMessage(messenger, "onFirebaseDynamicLink", "{}");
		}
	}
	
	/** Firebase Remote Config Success */
	public static void onRemoteConfigSuccess(boolean success) {
		// The message name differs from the Java method name, and success is encoded as "1" or
		// "0", not "true"/"false".
		UnityPlayer.UnitySendMessage(messenger, "onFirebaseRemoteConfig", success ? "1" : "0");
	}
	
	/* ************************* Interstitial / More ************************* */
	public static void startInterstitialDidClose() {
		UnityPlayer.UnitySendMessage(messenger, "startInterstitialDidClose", "");
	}
	
	public static void startInterstitialDidShow(String json) {
		// MeltenoSta.onAdShow is called only for payloads longer than two characters. Unity is
		// messaged in every case, with null turned into "".
		if (json != null && json.length() > 2) {
			MeltenoSta.onAdShow(json);
		}
		UnityPlayer.UnitySendMessage(messenger, "startInterstitialDidShow", json == null ? "" : json);
	}
	
	public static void startInterstitialDidClick(String json) {
		if (json != null && json.length() > 2) {
			// Same rule as the show callback above, using MeltenoSta.onAdClick: longer payloads
			// are reported there first, then every call reaches Unity.
			MeltenoSta.onAdClick(json);
		}
		UnityPlayer.UnitySendMessage(messenger, "startInterstitialDidClick", json == null ? "" : json);
	}
	
	public static void interstitialDidShow(String json) {
		// The interstitial, stickee and more callbacks forward their text unchanged, replacing
		// only null with "".
		UnityPlayer.UnitySendMessage(messenger, "interstitialDidShow", json == null ? "" : json);
	}
	
	public static void interstitialDidClick(String json) {
		UnityPlayer.UnitySendMessage(messenger, "interstitialDidClick", json == null ? "" : json);
	}
	
	public static void interstitialDidClose(String json) {
		UnityPlayer.UnitySendMessage(messenger, "interstitialDidClose", json == null ? "" : json);
	}
	
	public static void stickeeDidShow(String json) {
		UnityPlayer.UnitySendMessage(messenger, "stickeeDidShow", json == null ? "" : json);
	}
	
	public static void stickeeDidClick(String json) {
		UnityPlayer.UnitySendMessage(messenger, "stickeeDidClick", json == null ? "" : json);
	}
	
	public static void moreDidShow(String json) {
		UnityPlayer.UnitySendMessage(messenger, "moreDidShow", json == null ? "" : json);
	}
	
	public static void moreDidClick(String json) {
		UnityPlayer.UnitySendMessage(messenger, "moreDidClick", json == null ? "" : json);
	}
	
	public static void moreDidRefresh(long size, long caches) {
		JSONObject json = new JSONObject();
		try {
			// Both counts are stored as JSON numbers. Example: size 12 and caches 3 send
			// {"size":12,"caches":3}. If building fails, "{}" is sent.
			json.put("size", size);
			json.put("caches", caches);
			UnityPlayer.UnitySendMessage(messenger, "moreDidRefresh", json.toString());
		} catch (JSONException e) {
			UnityPlayer.UnitySendMessage(messenger, "moreDidRefresh", "{}");
		}
	}
	
	/**************************Permissions / Account**********************/
	public static void onRequestPermissionsResult(String json) {
		// A null result becomes "", like the other text callbacks above.
		UnityPlayer.UnitySendMessage(messenger, "onRequestPermissionsResult", json == null ? "" : json);
	}

	public static void onConsentDismissWithResult(boolean type) {
		// true is sent as "1" and false as "0".
		UnityPlayer.UnitySendMessage(messenger, "onConsentDismissWithResult", type ? "1" : "0");
	}

	public static void onDataDidChange(String json) {
		// From here on, the account and player callbacks pass json through exactly as given, with
		// no null or length substitution, unlike the methods above.
		UnityPlayer.UnitySendMessage(messenger, "onDataDidChange", json);
	}

	public static void onDeviceLogin(String json) {
		UnityPlayer.UnitySendMessage(messenger, "onDeviceLogin", json);
	}

	public static void onFacebookLogin(String json) {
		UnityPlayer.UnitySendMessage(messenger, "onFacebookLogin", json);
	}


	public static void onBindInfo(String json) {
		UnityPlayer.UnitySendMessage(messenger, "onBindInfo", json);
	}

	public static void onDeleteAccount(String json) {
		UnityPlayer.UnitySendMessage(messenger, "onDeleteAccount", json);
	}
	public static void onCancelDeleteAccount(String json) {
		UnityPlayer.UnitySendMessage(messenger, "onCancelDeleteAccount", json);
	}

	public static void onUploadPlayer(String json) {
		UnityPlayer.UnitySendMessage(messenger, "onUploadPlayer", json);
	}


	public static void onDownloadPlayer(String json) {
		UnityPlayer.UnitySendMessage(messenger, "onDownloadPlayer", json);
	}

	public static void onDeletePlayer(String json) {
		UnityPlayer.UnitySendMessage(messenger, "onDeletePlayer", json);
	}
}
