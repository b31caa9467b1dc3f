// Stand-in for the Toasty styled-toast library: only the members the app calls.
// Each call returns a plain android.widget.Toast of the message; the caller shows it.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public final class Toasty {

	private Toasty() {
	}

	/**
	 * withIcon is ignored here, unlike Toasty, which adds the message type's icon when it is true.
	 */
	public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
		return Toast.makeText(context, message, duration);
	}

	public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
		return Toast.makeText(context, message, duration);
	}

	public static Toast warning(Context context, CharSequence message, int duration) {
		return Toast.makeText(context, message, duration);
	}
}
