package com.lanvavo.diguogameshow;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * One promoted app: where its store page is, the image it is shown with (a local file), and the
 * Adjust tracker its impressions and clicks are reported to.
 */
public class FGAppItem {
	public String tag;
	public String name;
	public String appPackage;
	public String storeURL;
	public String localImagePath;
	public String adjust_tracker;
	public String adjust_creative;

	void read(JSONObject json, String imageFolder) {
		// optString gives an empty string, not null, for a missing key.
		tag = json.optString("tag");
		name = json.optString("name");
		appPackage = json.optString("package");
		storeURL = json.optString("store_url");
		String image = json.optString("image");
		// Only the image's file name is kept, placed in imageFolder where copyAsset writes it:
		// "img/a.png" becomes imageFolder/a.png.
		localImagePath = TextUtils.isEmpty(image) ? null : new File(imageFolder, new File(image).getName()).getAbsolutePath();
		adjust_tracker = json.optString("adjust_tracker");
		adjust_creative = json.optString("adjust_creative");
	}

	/**
	 * Nothing to show: no name, or no image file.
	 */
	public boolean isEmpty() {
		// Checks the disk on every call, so an item turns empty once its image file is gone.
		return TextUtils.isEmpty(name) || TextUtils.isEmpty(localImagePath) || !new File(localImagePath).exists();
	}

	/**
	 * Something to show that leads somewhere.
	 */
	public boolean isValid() {
		return !isEmpty() && !TextUtils.isEmpty(storeURL);
	}
}
