// Stand-in for the EasyPermissions runtime-permission helper: only the members the app calls,
// done through the support library's ContextCompat and ActivityCompat.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class EasyPermissions {

	private EasyPermissions() {
	}

	/** True only when every one of perms is granted to context. */
	public static boolean hasPermissions(Context context, String... perms) {
		// A null context gives false here, unlike EasyPermissions, which throws
		// IllegalArgumentException.
		if (context == null) {
			return false;
		}
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks for perms; the result goes to host's onRequestPermissionsResult with requestCode.
	 * The rationale is not shown by this stand-in.
	 */
	public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
		ActivityCompat.requestPermissions(host, perms, requestCode);
	}
}
