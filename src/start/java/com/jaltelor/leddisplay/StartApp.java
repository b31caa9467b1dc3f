/*
 * Runs as one Robolectric test method. It writes the preferences each screen reads, starts the
 * chosen component and advances the main looper, then draws the root view into a bitmap and walks
 * the view tree for text. Activities go through setup(), so they are created, started and resumed.
 * The service gets one start command, and its overlay view is taken from the shadow window
 * manager. The local ads server starts first and its address is stored under ADS_SERVER_URL for
 * code that reads that key.
 */
package com.jaltelor.leddisplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaltelor.adserver.AdsServerStandIn;
import com.jaltelor.leddisplay.entities.GsonHelper;
import com.jaltelor.leddisplay.entities.InputDataConfig;
import com.jaltelor.leddisplay.util.SavedListRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the app's host here, and this does the host's part. It starts the
 * activity or service named by -Dstart (MainActivity by default; MainListActivity, RunActivity,
 * RewardedActivity, SettingShowOnActivity, ShowLedService) through the real manifest and classes,
 * lets it settle, saves a PNG of what it shows as target/start-NAME.png and prints the texts on
 * screen. -Dtext=... puts a design with that text where the screen reads it (the current design,
 * the saved list, the player's extra, the design shown on the phone, which turns show-on on);
 * -Dtype=1 opens the list in pick mode; -Dhide=true starts the floating display collapsed. The ads configuration server's stand-in runs on this machine for the run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String start = System.getProperty("start", "MainActivity");
        // An empty text leaves the editor with no design; every other screen gets HELLO LED unless
        // -Dtext is given.
        String text = System.getProperty("text", start.equals("MainActivity") ? "" : "HELLO LED");
        AdsServerStandIn server = new AdsServerStandIn(24, 3, true);
        PrefsManager.getInstance().putString("ADS_SERVER_URL", server.start());
        // With an empty text, design is null: show-on stays off, LED_SHOW_ON is stored as null and
        // the activity gets no design.
        String design = text.isEmpty() ? null : TestSupport.design(text);
        // Lets the overlay-permission check pass inside Robolectric.
        ShadowSettings.setCanDrawOverlays(true);
        PrefsManager.getInstance().putBoolean("SHOW_ON_PHONE", design != null);
        PrefsManager.getInstance().putString("LED_SHOW_ON", design);
        // Boolean.getBoolean reads the system property hide; only the text true turns it on.
        PrefsManager.getInstance().putBoolean("FLOAT_HIDE", Boolean.getBoolean("hide"));
        View root;
        if (start.equals("ShowLedService")) {
            Robolectric.buildService(ShowLedService.class).create().startCommand(0, 1);
            WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
            root = settleOverlay(wm);
        } else {
            if (start.equals("MainActivity")) {
                // The editor scrolls: a tall screen shows all of it in the PNG.
                RuntimeEnvironment.setQualifiers("+h900dp");
            }
            // -Dstart must name a class in this package, or Class.forName throws
            // ClassNotFoundException.
            Class<?> screen = Class.forName("com.jaltelor.leddisplay." + start);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
            if (design != null) {
                // Stored before the activity is built, so the values are in place when onCreate
                // runs.
                PrefsManager.getInstance().putString("Current_Config", design);
                SavedListRepository.getInstance().save(GsonHelper.getInstance().fromJson(design, InputDataConfig.class));
                intent.putExtra("OBJ", design);
            }
            // TYPE is always sent, 0 unless -Dtype is given; a value that is not a number throws
            // NumberFormatException.
            intent.putExtra("TYPE", Integer.parseInt(System.getProperty("type", "0")));
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
            settle();
            root = activity.getWindow().getDecorView();
        }
        File png = new File("target/start-" + start + ".png");
        save(root, png);
        System.out.println("Started " + start + ", PNG: " + png.getAbsolutePath());
        printTexts(root);
        server.stop();
    }

    /**
     * Sixty rounds of 100 ms advance the main looper by 6 seconds of clock time, so posted and
     * delayed work runs. The 10 ms sleeps, 0.6 s in all, give other threads real time to answer.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static View settleOverlay(WindowManager wm) throws InterruptedException {
        settle();
        // The service adds one view, so index 0 is it. With no design the service stops itself, no
        // view is added and get(0) throws IndexOutOfBoundsException.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
    }

    private static void save(View root, File png) throws Exception {
        // A view never laid out has width 0, and createBitmap would throw. It is first measured at
        // exactly 480 px wide and at most 800 px high.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Dark grey shows through transparent parts, so they differ from black in the PNG.
        bitmap.eraseColor(Color.DKGRAY);
        root.draw(new Canvas(bitmap));
        // Creates the target folder when missing; each run overwrites the PNG.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and contents print; the walk
        // is depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
