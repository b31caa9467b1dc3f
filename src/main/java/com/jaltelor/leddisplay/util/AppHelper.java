/*
 * Static helpers that share no state: checking whether a given Service class has a running
 * instance, opening the developer page in the store, and listing files under an assets directory
 * of the App context, with listAssets(String) defaulting to directory-prefixed names.
 */
package com.jaltelor.leddisplay.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jaltelor.leddisplay.App;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppHelper {

    public static boolean isServiceRunning(Context context, Class<? extends Service> serviceClass){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name, so any running service of that class
            // counts.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void openDeveloperPage(Activity activity) {
        try {
            // The market: scheme needs a store app; without one, ActivityNotFoundException
            // switches to the web URL, whose own failure is not caught here.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=YOUR_DEVELOPER_ID")));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));
        }
    }

    /**
     * list assets that reside inside the assets directory
     * passed as a param, either prefixed with that directory
     * or as bare file names depending on the fullName argument
     *
     * @throws IOException
     */
    public static List<String> listAssets(String assetDir, boolean fullName) throws IOException {
        List<String> allAssetNames = new ArrayList<String>();
        String[] filesSingle = App.getAppContext().getAssets().list(assetDir);

        // Example: assetDir fonts holding a.ttf gives fonts/a.ttf when fullName is true and a.ttf
        // otherwise; an empty directory gives an empty list.
        for (String fileName : filesSingle) {
            StringBuffer filePath = new StringBuffer();
            if (fullName) {
                filePath.append(assetDir);
                filePath.append("/");
                filePath.append(fileName);
            } else {
                filePath.append(fileName);
            }
            allAssetNames.add(filePath.toString());
        }
        return allAssetNames;
    }

    public static List<String> listAssets(String assetDir) throws IOException {
        return listAssets(assetDir, true);
    }
}
