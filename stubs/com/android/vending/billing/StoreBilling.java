// Stand-in for the app store's in-app billing service. The store is not reachable here, so
// it answers unpaid: an item counts as bought only after a test marks it with
// markPurchasedForTest.
package com.android.vending.billing;

import android.app.Activity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class StoreBilling {

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;

	private static final Set<String> PURCHASED = Collections.synchronizedSet(new HashSet<String>());

	private StoreBilling() {
	}

	/** True only for skus marked by markPurchasedForTest. */
	private static boolean isPurchased(String sku) {
		return sku != null && PURCHASED.contains(sku);
	}

	/**
	 * RESULT_OK when the sku is already owned (marked purchased); otherwise
	 * RESULT_ITEM_UNAVAILABLE, since no store can be reached to sell it.
	 */
	public static int purchase(Activity activity, String sku) {
		return isPurchased(sku) ? RESULT_OK : RESULT_ITEM_UNAVAILABLE;
	}

	/** Marks sku as bought. For tests only: the app itself must never call this. */
	public static void markPurchasedForTest(String sku) {
		if (sku != null) {
			PURCHASED.add(sku);
		}
	}

	/** Forgets every purchase. For tests only. */
	public static void resetForTest() {
		PURCHASED.clear();
	}
}
