/*
 * Wraps one StoreBilling.purchase call and turns its result code into a boolean or an exception.
 * On success it records the purchase in preferences, where MainActivity.isAdAllowed reads
 * ISREMOVEAD.
 */
package com.jaltelor.leddisplay.billing;

import android.app.Activity;

import com.android.vending.billing.StoreBilling;
import com.jaltelor.leddisplay.PrefsManager;

/**
 * Buys the remove-ads item from the store. A bought item removes ads for good.
 */
public class BillingHelper {

    public static final String SKU_REMOVE_ADS = "remove_ads";

    public static class IabException extends Exception {
        public IabException(String message) {
            super(message);
        }
    }

    /**
     * Returns true when the item is bought, false when the user cancelled; any other answer of the
     * store is an IabException.
     */
    public static boolean purchaseRemoveAds(Activity activity) throws IabException {
        int response = StoreBilling.purchase(activity, SKU_REMOVE_ADS);
        // Cancelling is checked first, so it is never reported as a failure.
        if (response == StoreBilling.RESULT_USER_CANCELED) {
            return false;
        }
        if (response != StoreBilling.RESULT_OK) {
            throw new IabException("Purchase of " + SKU_REMOVE_ADS + " failed, response " + response);
        }
        // Both flags are set only after RESULT_OK, and nothing here clears them.
        PrefsManager.getInstance().putBoolean("ISREMOVEAD", true);
        PrefsManager.getInstance().putBoolean("IsBilling1", true);
        return true;
    }
}
