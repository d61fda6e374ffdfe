package com.lanvavo.diguogameshow;

/**
 * Hands the self-promo events to the delegate the host app registered, when there is one.
 */
public class MeltenoGameShowResponder {
	/**
	 * One delegate for the whole process, held statically without synchronization; null until the
	 * host sets one, and setting null silences every event.
	 */
	private static MeltenoGameShowDelegate sDelegate;

	public static void setDelegate(MeltenoGameShowDelegate delegate) {
		sDelegate = delegate;
	}

	public static MeltenoGameShowDelegate getDelegate() {
		return sDelegate;
	}

	/**
	 * With no registered delegate the event is dropped without any trace.
	 */
	public static void didHideNative(String token) {
		if (sDelegate != null) {
			sDelegate.didHideNative(token);
		}
	}
}
