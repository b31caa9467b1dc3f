/*
 * Plays a rewarded video ad as soon as it loads and, when a reward is granted, stores an ad-free
 * end time in preferences. onCreate shows the main view and starts loading, and
 * onRewardedVideoAdLoaded plays the ad only while isActive holds. When the video closes,
 * rewardEarned decides between a retry dialog and the reward view that shows the end time. A
 * failed load offers retry or exit. Each retry builds a fresh ad instance and listener and
 * reloads, but only when a network is reported.
 */
package com.jaltelor.leddisplay;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.jaltelor.leddisplay.util.AppUtils;

import java.util.Calendar;

public class RewardedActivity extends Activity implements RewardedVideoAdListener {

	private RewardedVideoAd rewardedAd;
	/**
	 * True from onCreate until onDestroy. It keeps a load that finishes late from playing an ad
	 * for a destroyed activity.
	 */
	private boolean isActive;
	/**
	 * Set by onRewarded and read when the ad closes. It is never reset, so after one reward every
	 * later close goes to the reward view.
	 */
	private boolean rewardEarned;
	private View mainView;
	private View rewardView;
	private TextView rewardText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rewarded);
		try {

			isActive = true;
			mainView = findViewById(R.id.rlMain);
			rewardView = findViewById(R.id.llRs);
			rewardText = findViewById(R.id.tvRS);
			mainView.setVisibility(View.VISIBLE);
			rewardView.setVisibility(View.GONE);
			findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});

			rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
			rewardedAd.setRewardedVideoAdListener(this);
			loadRewardedAd();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during setup closes the activity.
			finish();
		}
	}
	private void loadRewardedAd() {
		rewardedAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
				new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_1").build());
	}

	// Required Reward Video Ads callbacks.
	@Override
	public void onRewardedVideoAdLoaded() {
		if (rewardedAd.isLoaded() && isActive) {
			rewardedAd.show();
		}
	}

	@Override
	public void onRewardedVideoStarted() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onRewardedVideoAdClosed() {
		try {
			// The dialog cannot be cancelled and does not dismiss itself. Choosing "yes" with no
			// network only shows a toast and leaves the dialog open.
			if (!rewardEarned) {
				new MaterialDialog.Builder(this).title(R.string.left_video_ad_title).content(R.string.left_video_ad)
						.positiveText(R.string.yes).autoDismiss(false).cancelable(false).negativeText(R.string.no).onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						try {
							if (isNetworkAvailable()) {
								mainView.setVisibility(View.VISIBLE);
								rewardView.setVisibility(View.GONE);
								rewardedAd = MobileAds.getRewardedVideoAdInstance(RewardedActivity.this);
								rewardedAd.setRewardedVideoAdListener(RewardedActivity.this);
								loadRewardedAd();
								dialog.dismiss();
							} else {
								Toast.makeText(RewardedActivity.this, getString(R.string.no_internet_ad), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}


					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
						finish();
					}
				}).show();
			} else {
				// After a reward, the main view is swapped for the reward view, and tapping it
				// closes the activity.
				mainView.setVisibility(View.GONE);
				rewardView.setVisibility(View.VISIBLE);
				rewardView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRewarded(RewardItem reward) {
		try {
			rewardEarned = true;
			Calendar cal = Calendar.getInstance();
			// The reward lasts 10 hours: a reward at 13:30 stores an end time of 23:30 under
			// "EndAds" as "yyyy/MM/dd HH:mm" text, with "IsEndAds" set to true.
			cal.add(Calendar.HOUR, 10);
			PrefsManager.getInstance().putString("EndAds", AppUtils.formatDate(cal.getTime(), "yyyy/MM/dd HH:mm"));
			PrefsManager.getInstance().putBoolean("IsEndAds", true);
			rewardText.setText(String.format(getString(R.string.success_video_des), AppUtils.formatDate(cal.getTime(), "yyyy/MM/dd HH:mm")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		try {
			Calendar cal = Calendar.getInstance();
			// Leaving the app from the ad grants 24 hours and writes the same keys, so it
			// overwrites any earlier end time. It does not set rewardEarned.
			cal.add(Calendar.HOUR, 24);
			PrefsManager.getInstance().putString("EndAds", AppUtils.formatDate(cal.getTime(), "yyyy/MM/dd HH:mm"));
			PrefsManager.getInstance().putBoolean("IsEndAds", true);
			rewardText.setText(String.format(getString(R.string.success_video_des), AppUtils.formatDate(cal.getTime(), "yyyy/MM/dd HH:mm")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRewardedVideoAdOpened() { }



	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		try {
			// Shown on any load error code. "Try again" reloads only when a network is reported,
			// and "exit" closes the activity.
			new MaterialDialog.Builder(this).title(R.string.error_ad).content(R.string.error_video_ad).cancelable(false)
					.positiveText(R.string.try_again).autoDismiss(false).negativeText(R.string.exit).onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {
					try {
						if (isNetworkAvailable()) {
							mainView.setVisibility(View.VISIBLE);
							rewardView.setVisibility(View.GONE);
							rewardedAd = MobileAds.getRewardedVideoAdInstance(RewardedActivity.this);
							rewardedAd.setRewardedVideoAdListener(RewardedActivity.this);
							loadRewardedAd();
							dialog.dismiss();
						} else {
							Toast.makeText(RewardedActivity.this, getString(R.string.no_internet_ad), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}


				}
			}).onNegative(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {
					dialog.dismiss();
					finish();
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// The device counts as online whenever getActiveNetworkInfo returns a non-null value.
		return activeNetworkInfo != null;
	}

	@Override
	public void onResume() {
		// Passes the activity's lifecycle on to the rewarded ad so its playback follows resume,
		// pause and destroy.
		rewardedAd.resume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		rewardedAd.pause(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// isActive is cleared before the ad is destroyed, so a load callback that arrives
		// afterwards will not call show().
		isActive = false;
		rewardedAd.destroy(this);
		super.onDestroy();
	}
}
