// Stand-in for the Google Mobile Ads request (an ad service with no inventory here): only the
// members the app calls. It carries the test device ids it was built with.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdRequest {

	private final List<String> testDevices;

	private AdRequest(Builder builder) {
		testDevices = Collections.unmodifiableList(new ArrayList<String>(builder.testDevices));
	}

	public static final class Builder {
		private final List<String> testDevices = new ArrayList<String>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
