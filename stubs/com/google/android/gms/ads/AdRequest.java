// Stand-in for the Google Mobile Ads request (an ad service with no inventory here): only the
// members the app calls.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public Builder addTestDevice(String deviceId) {
			// Ignores deviceId, unlike the real builder, which marks that device to receive test
			// ads.
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
