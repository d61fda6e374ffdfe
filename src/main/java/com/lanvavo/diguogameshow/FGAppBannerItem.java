/*
 * Holds a promoted app as a banner: the base fields plus the text lines under "descriptions".
 */
package com.lanvavo.diguogameshow;

import org.json.JSONArray;
import org.json.JSONObject;

public class FGAppBannerItem extends FGAppItem {
	public String[] descriptions;

	@Override
	void read(JSONObject json, String imageFolder) {
		super.read(json, imageFolder);
		JSONArray lines = json.optJSONArray("descriptions");
		// A missing array gives an empty array, never null, so the loop never reads a null lines.
		descriptions = new String[lines == null ? 0 : lines.length()];
		for (int i = 0; i < descriptions.length; i++) {
			descriptions[i] = lines.optString(i);
		}
	}
}
