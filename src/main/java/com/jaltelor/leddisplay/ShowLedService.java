/*
 * Reads the design's JSON and the show-on preferences in onStartCommand. It builds one
 * LedViewOptionWidget sized from SIZE_SHOW_ON and placed at FLOAT_X, FLOAT_Y, then adds it to the
 * window manager as an overlay. The widget is handed the same window manager and layout params it
 * was added with. onDestroy removes it, and the next start builds a fresh one.
 */
package com.jaltelor.leddisplay;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

import com.jaltelor.leddisplay.entities.GsonHelper;
import com.jaltelor.leddisplay.entities.InputDataConfig;
import com.jaltelor.leddisplay.view.LedViewOptionWidget;

/**
 * Shows the design picked for the phone (LED_SHOW_ON) over other apps while SHOW_ON_PHONE is on,
 * and stops itself otherwise.
 */
public class ShowLedService extends Service {

    private WindowManager windowManager;
    private LedViewOptionWidget ledView;

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is driven only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PrefsManager prefs = PrefsManager.getInstance();
        String json = prefs.getString("LED_SHOW_ON");
        if (!prefs.getBoolean("SHOW_ON_PHONE", false) || json == null || json.length() == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Repeated starts while the view is up keep the current view and never add a second one.
        if (ledView == null) {
            showLed(GsonHelper.getInstance().fromJson(json, InputDataConfig.class), prefs);
        }
        // START_STICKY asks the system to recreate the service after it is killed. A null intent
        // on that restart does no harm, because only preferences are read.
        return START_STICKY;
    }

    /**
     * Size setting 0 is the screen's full width, 1 three quarters, 2 half (without play).
     */
    private void showLed(InputDataConfig config, PrefsManager prefs) {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int sizeSetting = prefs.getInt("SIZE_SHOW_ON", 0);
        // Multiplying before dividing keeps integer precision: on a 1080-pixel-wide screen,
        // setting 1 gives 1080*3/4 = 810 and setting 2 gives 540.
        int width = getResources().getDisplayMetrics().widthPixels * (4 - sizeSetting) / 4;
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = prefs.getInt("FLOAT_X", 0);
        // With gravity TOP|START, x and y are pixel offsets from the top-left corner; both default
        // to 0.
        params.y = prefs.getInt("FLOAT_Y", 0);
        ledView = new LedViewOptionWidget(this, false, config);
        ledView.setWidthShow(width);
        ledView.setHeightShow(WindowManager.LayoutParams.WRAP_CONTENT);
        ledView.setSizeSetting(sizeSetting);
        ledView.setWm(windowManager);
        ledView.setParams(params);
        windowManager.addView(ledView, params);
        ledView.settingHide(prefs.getBoolean("FLOAT_HIDE", false));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ledView != null) {
            windowManager.removeView(ledView);
            ledView = null;
        }
    }
}
