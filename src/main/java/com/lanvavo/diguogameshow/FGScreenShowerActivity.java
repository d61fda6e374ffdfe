/*
 * Builds the interstitial from the intent's token. It inflates the interstitial layout and sets it
 * up with the cached interstitial item and a listener bound to that token, then shows it.
 */
package com.lanvavo.diguogameshow;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;

/**
 * Hosts the self-promo interstitial; closing the view finishes it.
 */
public class FGScreenShowerActivity extends Activity {
	/**
	 * The intent extra key under which showInterstitial passes the game token.
	 */
	static final String EXTRA_TOKEN = "token";
	private FGScreenShowerView mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = (FGScreenShowerView) LayoutInflater.from(this).inflate(R.layout.interstitial, null);
		mView.setup(this, MeltenoGameShow.getInterstitialItem(),
				MeltenoGameShow.interstitialListener(getIntent().getStringExtra(EXTRA_TOKEN)));
		mView.show();
	}

	@Override
	protected void onDestroy() {
		// The view drops its listener here, so no delegate callback fires after the activity is
		// gone.
		mView.onDestroy();
		super.onDestroy();
	}
}
