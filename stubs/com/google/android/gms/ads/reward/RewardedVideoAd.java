// Stand-in for the Google Mobile Ads rewarded video (no inventory here): loadAd never loads and
// answers onRewardedVideoAdFailedToLoad(3), posted on the main looper. After destroy, no
// callback is delivered.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

	private static final int ERROR_CODE_NO_FILL = 3;

	private RewardedVideoAdListener listener;
	private boolean destroyed;

	public RewardedVideoAd(Context context) {
	}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	/** Never loads: posts the "no fill" failure to the listener set when the answer arrives. */
	public void loadAd(String adUnitId, AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				RewardedVideoAdListener current = listener;
				if (!destroyed && current != null) {
					current.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	/** Nothing is loaded, so there is nothing to show. */
	public void show() {
	}

	/**
	 * Resume and pause do nothing here, unlike the real class, where they restart and pause the
	 * ad's work along with the activity.
	 */
	public void resume(Context context) {
	}

	public void pause(Context context) {
	}

	/** Drops the listener: no callback is delivered after this. */
	public void destroy(Context context) {
		destroyed = true;
		listener = null;
	}
}
