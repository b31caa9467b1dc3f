// Stand-in for the Google Mobile Ads banner view (no inventory here): a plain View that can sit
// in a layout; loadAd never loads, so no listener callback comes.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The listener is dropped here, unlike the real AdView, which calls it on ad events.
	 */
	public void setAdListener(AdListener listener) {
	}

	/** Never loads: there is no inventory here. */
	public void loadAd(AdRequest request) {
	}
}
