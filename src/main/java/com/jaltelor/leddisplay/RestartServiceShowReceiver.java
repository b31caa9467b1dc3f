/*
 * Starts ShowLedService on any broadcast it receives unless AppHelper reports it already running.
 * The intent's action is never checked, and exceptions are only logged.
 */
package com.jaltelor.leddisplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltelor.leddisplay.util.AppHelper;

public class RestartServiceShowReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (!AppHelper.isServiceRunning(context, ShowLedService.class)) {
				context.startService(new Intent(context.getApplicationContext(), ShowLedService.class));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
