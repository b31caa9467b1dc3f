/*
 * Plays one design full screen. It rebuilds the InputDataConfig from the "OBJ" JSON extra, shows
 * it in a LedDisplayView added to llMain, and keeps the screen on. Once startAutoFit finishes, the
 * callback applies the items, colours, text size, border, background and frame, then binds the
 * activity. An interstitial ad is also loaded, under the same preference and AdManager checks as
 * the list's banner.
 */
package com.jaltelor.leddisplay;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jaltelor.leddisplay.entities.GsonHelper;
import com.jaltelor.leddisplay.entities.InputDataConfig;
import com.jaltelor.leddisplay.util.AdManager;

public class RunActivity extends Activity {

	private LedDisplayView ledView;
	private InputDataConfig inputConfig;
	private LinearLayout container;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the display's animation when the activity goes away.
		ledView.stopAnimation();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_run);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		container = findViewById(R.id.llMain);
		String configJson = getIntent().getStringExtra("OBJ");
		// The same GsonHelper that serialized the design in the list's play action parses it back
		// here.
		inputConfig = GsonHelper.getInstance().fromJson(configJson, InputDataConfig.class);
		ledView = new LedDisplayView(this, 1);
		ledView.setInputDataConfig(inputConfig);
		// The callback is set before addView and startAutoFit so that it is in place when fitting
		// completes.
		ledView.setCallback(new LedDisplayView.OnFinishListener() {
			@Override
			public void onFinished() {
				// reload view
				ledView.setListData(inputConfig.getInputDataList());
				ledView.reloadItems();
				ledView.setBackgroundColor(inputConfig.getBackgroundColor());

				ledView.setItemTextColor(inputConfig.getTextColor());
				ledView.updateTextSize();
				ledView.updateBorder();
				ledView.updateBackground();
				ledView.updateFrame();
				ledView.bindActivity(RunActivity.this);
			}
		});
		container.addView(ledView);
		ledView.startAutoFit();
		loadInterstitialAd();
	}
	private InterstitialAd interstitialAd;
	private void loadInterstitialAd() {
		try {
			// The interstitial is requested only when "ISREMOVEAD" is false and
			// AdManager.isAdsEnded() returns false. Any exception is only logged.
			boolean isRemoveAds = PrefsManager.getInstance().getBoolean("ISREMOVEAD", false);
			if (!isRemoveAds && !AdManager.isAdsEnded()) {
				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
				AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_1").addTestDevice("YOUR_TEST_DEVICE_ID_2").build();
				interstitialAd.loadAd(adRequest);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
