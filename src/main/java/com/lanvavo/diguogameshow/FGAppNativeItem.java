package com.lanvavo.diguogameshow;

import org.json.JSONObject;

public class FGAppNativeItem extends FGAppItem {
	public String button;
	public String description;

	@Override
	void read(JSONObject json, String imageFolder) {
		super.read(json, imageFolder);
		// Missing keys give empty strings, as in the base fields.
		button = json.optString("button");
		description = json.optString("description");
	}

	/**
	 * The app the SDK promotes in native ads now, or null.
	 */
	public static FGAppNativeItem getItem() {
		return MeltenoGameShow.getNativeItem();
	}
}
