// Stand-in for the Google Mobile Ads entry point: only the member the app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {

	private MobileAds() {
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		// Returns a new object on every call, unlike the real method, which hands back one shared
		// instance.
		return new RewardedVideoAd(context);
	}
}
