/*
 * Callbacks for seven ad formats (interstitial, more, start interstitial, alert, native, stickee
 * and banner), each with a display and a click call, plus hide, close, refresh, cache and error
 * calls. MeltenoGameShowResponder holds one implementation in a static field and forwards
 * didHideNative only when one is set.
 */
package com.lanvavo.diguogameshow;

/**
 * What the self-promo SDK tells the host app; calls may come off the UI thread.
 */
public interface MeltenoGameShowDelegate {
	void didDisplayInterstitial(String token, FGAppItem item);

	void didCloseInterstitial();

	void didClickInterstitial(String token, FGAppItem item);

	void didReciveError(String event, String key, String description);

	void didDisplayMore(String token);

	void didClickMore(String token);

	void didRefreshMore(long valid, long all);

	void didDisplayStartInterstitial(String token);

	void didClickStartInterstitial(String token);

	void didCacheAlertData();

	void didDisplayAlert(String token);

	void didClickAlert(String token);

	void didDisplayNative(String token);

	void didClickNative(String token);

	void didHideNative(String token);

	void didDisplayStickee(String token);

	void didClickStickee(String placement);

	void didDisplayBanner(String token, FGAppItem item);

	void didClickBanner(String token, FGAppItem item);

	void didHideBanner(String token);

	/**
	 * These two return a boolean answer; every other method here returns nothing.
	 */
	boolean shouldDisplayInterstitial();

	boolean shouldDisplayMore();
}
