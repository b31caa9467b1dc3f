/*
 * Hosts the editor and the interstitial ad. onCreate asks AdManager for the ads configuration and
 * loads one interstitial only if ads are allowed at that moment. Menu actions reach the editor
 * fragment by its id. showAdThen takes its odds from the stored RANDOMTOADSSSS value. buyRemoveAds
 * rebuilds the screen after a purchase, so isAdAllowed sees the flag BillingHelper stored.
 */
package com.jaltelor.leddisplay;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jaltelor.leddisplay.billing.BillingHelper;
import com.jaltelor.leddisplay.bottomsheet.GiftChoiceDialog;
import com.jaltelor.leddisplay.util.AdManager;

import java.util.Random;

/**
 * The start: the design editor (MainActivityFragment). Its action bar plays the design full
 * screen and opens the gift dialog.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Always called back, whether an ad was shown or not.
     */
    public interface AdCallback {
        void onFinished(boolean isLoaded);
    }

    /**
     * Null when ads were not allowed in onCreate; showAdThenCallback checks for null before any
     * use.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdManager.fetchAppManager(this, getPackageName(), true);
        if (isAdAllowed()) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_1").build());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_play) {
            ((MainActivityFragment) getSupportFragmentManager().findFragmentById(R.id.fragment)).playDesign();
            return true;
        }
        if (item.getItemId() == R.id.action_gift) {
            new GiftChoiceDialog(this).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A bought item reopens the editor, which then shows the store link instead of the offer.
     */
    public void buyRemoveAds() throws BillingHelper.IabException {
        try {
            if (BillingHelper.purchaseRemoveAds(this)) {
                // recreate runs onCreate again, which now skips loading the interstitial because
                // ISREMOVEAD is set.
                recreate();
            }
        } catch (BillingHelper.IabException e) {
            Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_SHORT).show();
            // The toast is shown here, and the exception still reaches the caller. A cancelled
            // purchase returns false and shows nothing.
            throw e;
        }
    }

    public void showAdThen(AdCallback callback) {
        // With the default 1, nextInt(1) is always 0, so a loaded ad shows on every call.
        showAdThenCallback(callback, PrefsManager.getInstance().getInt("RANDOMTOADSSSS", 1));
    }

    /**
     * Shows the interstitial about once in random calls, when ads are allowed and one has loaded,
     * and calls back when it closes; otherwise calls back at once.
     */
    public void showAdThenCallback(final AdCallback callback, int random) {
        // The checks stop at the first false, so nextInt runs only when an ad could show; random
        // must then be positive, or nextInt throws. With random 3, nextInt returns 0, 1 or 2, and
        // only 0 shows the ad: one call in three.
        if (interstitialAd != null && interstitialAd.isLoaded() && isAdAllowed() && new Random().nextInt(random) == 0) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    callback.onFinished(true);
                }
            });
            interstitialAd.show();
        } else {
            callback.onFinished(false);
        }
    }

    private boolean isAdAllowed() {
        return !PrefsManager.getInstance().getBoolean("ISREMOVEAD", false)
                && PrefsManager.getInstance().getBoolean("ISSHOWADS", true) && !AdManager.isAdsEnded();
    }
}
