// Stand-in for Google Mobile Ads (not served here): callbacks do nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
