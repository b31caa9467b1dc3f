// Stand-in for the Google Mobile Ads reward description handed to onRewarded.
package com.google.android.gms.ads.reward;

public interface RewardItem {

	String getType();

	int getAmount();
}
