/*
 * Three static helpers for MIUI's overlay permission. isMiui detects the system from its build
 * properties, hasMiuiOverlayPermission asks AppOpsManager, and getMiuiPermissionIntent builds the
 * intent for MIUI's permission editor.
 */
package com.jaltelor.leddisplay.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * MIUI asks for its own permission before an app may draw over others.
 */
public class MiuiUtils {

    /**
     * False when build.prop can't be read.
     */
    public static boolean isMiui() {
        try {
            BuildProperties properties = BuildProperties.create();
            // Either version property being present counts as MIUI.
            return properties.getProperty("ro.miui.ui.version.name") != null
                    || properties.getProperty("ro.miui.ui.version.code") != null;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean hasMiuiOverlayPermission(Activity activity) {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing; any mode other than MODE_ALLOWED,
        // MODE_DEFAULT included, gives false.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                activity.getApplicationInfo().uid, activity.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static Intent getMiuiPermissionIntent(Activity activity, String packageName) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        // An explicit component: on a device without that activity, startActivity with this intent
        // throws ActivityNotFoundException, so check isMiui first.
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", packageName);
        return intent;
    }
}
