/*
 * Receives a network info string, and country and currency codes with a success flag.
 */
package com.lanvavo.diguogameshow;

public interface MeltenoStaListener {
	void onNetworkInfo(final String info);

	void onIP(final String aCountryCode, final String aLocalCurrencyCode, final boolean isSucceed);
}
