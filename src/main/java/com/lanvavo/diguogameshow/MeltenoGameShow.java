/*
 * Keeps all state in statics shared across the process. setContext must come first, because
 * caching, showing and store links all go through sContext, and only an Activity context can start
 * the interstitial or a store page. start marks the SDK inited and builds three items from the
 * same promo JSON and image folder. showInterstitial launches FGScreenShowerActivity, which reads
 * the item and a token-bound listener back from here. Push tokens, attribution and pause and
 * resume go on to MeltenoSta.
 */
package com.lanvavo.diguogameshow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java front of the self-promo SDK. The promoted app is the "promo" entry of the app config
 * (AppConfig.getCache); its image, a bundled asset, is copied into the files folder before it is
 * shown. What happens to the promotion reaches the host app's delegate.
 */
public class MeltenoGameShow {
	private static final String TAG = "MeltenoGameShow";
	private static final String IMAGE_FOLDER = "promo";
	/**
	 * May be an application or an activity context; with a non-activity, getMainActivity is null,
	 * so showing and store links do nothing.
	 */
	private static Context sContext;
	private static boolean sInited = false;
	/**
	 * True by default; setInterstitialEnable is the only switch, and hasInterstitial checks it.
	 */
	private static boolean sInterstitialEnabled = true;
	private static FGAppItem sInterstitialItem;
	private static FGAppNativeItem sNativeItem;
	private static FGAppBannerItem sBannerItem;

	public static void setContext(Context context) {
		sContext = context;
	}

	/**
	 * The activity last given to setContext, or null.
	 */
	public static Activity getMainActivity() {
		return sContext instanceof Activity ? (Activity) sContext : null;
	}

	/**
	 * True once start ran; until then AppConfig answers from its JSON.
	 */
	public static boolean isInited() {
		return sInited;
	}

	public static void start() {
		// Set before caching, so isInited is true even when no promo entry is found.
		sInited = true;
		cacheInterstitial();
	}

	public static void cacheAppConfig() {
		AppConfig.cacheAppConfig();
	}

	/**
	 * Reads the promoted app and gets its image ready.
	 */
	public static void cacheInterstitial() {
		// Without a context, a config or a "promo" entry, the method returns early and any items
		// from an earlier call stay as they were.
		JSONObject config = sContext == null ? null : AppConfig.getCache(sContext);
		JSONObject promo = config == null ? null : config.optJSONObject("promo");
		if (promo == null) {
			return;
		}
		File folder = new File(sContext.getFilesDir(), IMAGE_FOLDER);
		// Copied before the items are read, so the path they compute points to the file that
		// isEmpty and isValid check for.
		copyAsset(promo.optString("image"), folder);
		// All three items read the same JSON; the native item also reads button and description,
		// and the banner item reads descriptions.
		sInterstitialItem = new FGAppItem();
		sInterstitialItem.read(promo, folder.getAbsolutePath());
		sNativeItem = new FGAppNativeItem();
		sNativeItem.read(promo, folder.getAbsolutePath());
		sBannerItem = new FGAppBannerItem();
		sBannerItem.read(promo, folder.getAbsolutePath());
	}

	private static void copyAsset(String asset, File folder) {
		if (TextUtils.isEmpty(asset)) {
			return;
		}
		// Only the file name is kept: "images/a.png" lands at promo/a.png, the same path
		// FGAppItem.read builds from the image entry.
		File target = new File(folder, new File(asset).getName());
		// An existing file is never overwritten, so a changed asset with the same name keeps the
		// old copy; if the folder cannot be made, the copy is skipped silently.
		if (target.exists() || (!folder.exists() && !folder.mkdirs())) {
			return;
		}
		try (InputStream in = sContext.getAssets().open(asset); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream and at least 1 otherwise for this non-empty buffer,
			// so "> 0" ends the loop at the end.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// Copy errors are only logged; cacheInterstitial still builds the items afterwards.
			Log.e(TAG, "cannot copy " + asset, e);
		}
	}

	public static void setInterstitialEnable(boolean enabled) {
		sInterstitialEnabled = enabled;
	}

	/**
	 * An interstitial is ready when enabled, its item can be shown, and the host app agrees.
	 */
	public static boolean hasInterstitial() {
		MeltenoGameShowDelegate delegate = MeltenoGameShowResponder.getDelegate();
		// A missing delegate counts as consent.
		return sInterstitialEnabled && sInterstitialItem != null && sInterstitialItem.isValid()
				&& (delegate == null || delegate.shouldDisplayInterstitial());
	}

	public static void showInterstitial(String token) {
		Activity activity = getMainActivity();
		// Without an Activity or a ready interstitial, nothing happens and no callback fires.
		if (activity == null || !hasInterstitial()) {
			return;
		}
		// The token travels in the intent, so the activity's listener can report it back with each
		// event.
		activity.startActivity(new Intent(activity, FGScreenShowerActivity.class)
				.putExtra(FGScreenShowerActivity.EXTRA_TOKEN, token));
	}

	static FGAppItem getInterstitialItem() {
		return sInterstitialItem;
	}

	/**
	 * The listener reads sInterstitialItem when each event fires, not when the listener is made,
	 * so a cacheInterstitial in between changes which item is reported.
	 */
	static FGScreenShowerBaseView.CallbackListener interstitialListener(final String token) {
		return new FGScreenShowerBaseView.CallbackListener() {
			@Override
			public void onDisplay() {
				MeltenoGameShowDelegate delegate = MeltenoGameShowResponder.getDelegate();
				if (delegate != null) {
					delegate.didDisplayInterstitial(token, sInterstitialItem);
				}
			}

			@Override
			public void onClick() {
				// The store page opens before the delegate hears of the click.
				openStore(sInterstitialItem.storeURL);
				MeltenoGameShowDelegate delegate = MeltenoGameShowResponder.getDelegate();
				if (delegate != null) {
					delegate.didClickInterstitial(token, sInterstitialItem);
				}
			}

			@Override
			public void onClose() {
				MeltenoGameShowDelegate delegate = MeltenoGameShowResponder.getDelegate();
				if (delegate != null) {
					delegate.didCloseInterstitial();
				}
			}
		};
	}

	/**
	 * The promoted app as a banner item, or null before cacheInterstitial found one.
	 */
	public static FGAppBannerItem getBannerItem() {
		return sBannerItem;
	}

	static FGAppNativeItem getNativeItem() {
		return sNativeItem;
	}

	public static boolean hasNative() {
		// A native item needs only a name and an existing image, not a store URL, unlike the
		// isValid check in hasInterstitial.
		return sNativeItem != null && !sNativeItem.isEmpty();
	}

	/**
	 * Hands a value to the native SDK: "token" is the push token, "network" the attribution network.
	 */
	public static void pending(String key, String value) {
		// Any key other than "token" goes out as a one-field JSON object: pending("network",
		// "organic") sends {"network":"organic"}.
		if ("token".equals(key)) {
			MeltenoSta.uploadRemotePushToken(value);
		} else {
			try {
				MeltenoSta.onAttributionChanged(new JSONObject().put(key, value).toString());
			} catch (JSONException e) {
				Log.e(TAG, "pending " + key, e);
			}
		}
	}

	public static void onPause() {
		MeltenoSta.pause();
	}

	public static void onResume() {
		MeltenoSta.resume();
	}

	public static void setBannerIsClicked() {
		Activity activity = getMainActivity();
		// The item comes from the FGBannerView for the main activity, not from sBannerItem;
		// without an activity, no store opens and the delegate gets a null item.
		FGAppBannerItem item = activity == null ? null : FGBannerView.getInstance(activity).getItem();
		openStore(item == null ? null : item.storeURL);
		MeltenoGameShowDelegate delegate = MeltenoGameShowResponder.getDelegate();
		if (delegate != null) {
			// Banner clicks carry no token, so null is passed in its place.
			delegate.didClickBanner(null, item);
		}
	}

	public static void setNativeIsPresented(String tag, String appPackage, String storeURL, String token) {
		MeltenoGameShowDelegate delegate = MeltenoGameShowResponder.getDelegate();
		if (delegate != null) {
			delegate.didDisplayNative(token);
		}
	}

	public static void setNativeIsClicked(String tag, String appPackage, String storeURL, String token) {
		// The store opens first, then the delegate is told, as for interstitial clicks.
		openStore(storeURL);
		MeltenoGameShowDelegate delegate = MeltenoGameShowResponder.getDelegate();
		if (delegate != null) {
			delegate.didClickNative(token);
		}
	}

	private static void openStore(String storeURL) {
		Activity activity = getMainActivity();
		// With no activity or an empty URL, nothing opens and no error is raised.
		if (activity == null || TextUtils.isEmpty(storeURL)) {
			return;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeURL)));
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no app opens " + storeURL, e);
		}
	}
}
