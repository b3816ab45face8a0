// Stand-in for Google Mobile Ads (not served here): loading succeeds at once, and show() puts up a
// dialog with the word "Ad".
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class InterstitialAd {
	private final Context context;
	private AdListener listener;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	/**
	 * Calls onAdLoaded at once, where the real class loads asynchronously over the network.
	 */
	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onAdLoaded();
		}
	}

	public void show() {
		Dialog dialog = new Dialog(context);
		TextView text = new TextView(context);
		text.setText("Ad");
		dialog.setContentView(text);
		dialog.show();
	}
}
