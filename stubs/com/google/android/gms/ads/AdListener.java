// Stand-in for the Google Mobile Ads listener: only the callbacks the app uses, all no-ops
// for subclasses to override.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
