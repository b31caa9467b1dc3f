/*
 * Tests "show on phone": the editor's swtShowOn switch, ShowLedService's floating overlay, the
 * SettingShowOnActivity screen and the boot broadcast. State moves through PrefsManager keys:
 * SHOW_ON_PHONE turns the feature on, LED_SHOW_ON holds the design JSON the service plays, and
 * per-option keys shape the overlay. Services are created by hand with Robolectric's
 * ServiceController, and their windows are read from the shadow WindowManager. When a settings
 * change makes the activity stop and start the service, restarted() checks those requests and then
 * does the restart itself, so the overlay can be checked against the new settings.
 */
package com.jaltelor.leddisplay;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaltelor.leddisplay.entities.GsonHelper;
import com.jaltelor.leddisplay.entities.InputData;
import com.jaltelor.leddisplay.entities.InputDataConfig;
import com.jaltelor.leddisplay.util.SavedListRepository;
import com.jaltelor.leddisplay.view.LedViewOptionWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Show on phone: the editor's switch, the floating display, its settings screen and
 * the boot receiver.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.jaltelor.leddisplay.view")
public class ShowOnPhoneTest {

    private static final String SERVICE = ShowLedService.class.getName();
    /**
     * Services and the activities they start use the application context, so their started and
     * stopped intents are read from the application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PrefsManager prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        prefs = PrefsManager.getInstance();
        // The ads URL is written before any activity is built, so it is in place when they start.
        prefs.putString("ADS_SERVER_URL", "http://127.0.0.1:1");
        // The overlay permission is granted by default; one test revokes it to reach the
        // settings-screen path.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void editorSwitchNeedsADesignAndPicksFromSavedList() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Switch swt = activity.findViewById(R.id.swtShowOn);

        // No design at all: only a notice, the switch stays off.
        swt.performClick();
        // With no current design and no saved ones the switch only shows a notice, stays off and
        // writes nothing.
        assertEquals(app.getString(R.string.confirm_no_pick_current_show_on),
                ((MaterialDialog) TestSupport.latestDialog()).getContentView().getText().toString());
        assertFalse(swt.isChecked());
        assertFalse(prefs.getBoolean("SHOW_ON_PHONE", false));

        // Saved designs: pick mode of the list.
        SavedListRepository.getInstance().save(config("SAVED"));
        swt.performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(MainListActivity.class.getName(), name(pick.intent));
        // Pick mode of the list is TYPE 1.
        assertEquals(1, pick.intent.getIntExtra("TYPE", 0));
        // The mask keeps the low 16 bits: the support library's fragments pass their own request
        // code in those bits and use the upper bits for the fragment.
        assertEquals(1213, pick.requestCode & 0xffff);
        assertFalse(swt.isChecked());
        // The list's pick stores LED_SHOW_ON and answers RESULT_OK: show-on turns on.
        prefs.putString("LED_SHOW_ON", json(config("SAVED")));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertTrue(swt.isChecked());
        assertTrue(prefs.getBoolean("SHOW_ON_PHONE", false));
        assertEquals(SERVICE, name(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void editorSwitchAsksOverlayPermissionThenCurrentDesignAndOffStops() {
        prefs.putString("Current_Config", json(config("CURRENT")));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Switch swt = activity.findViewById(R.id.swtShowOn);

        // Without the overlay permission the settings screen is asked for.
        ShadowSettings.setCanDrawOverlays(false);
        // With the permission revoked, the click starts the overlay permission screen for a result
        // and leaves the switch off.
        swt.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadow.getNextStartedActivityForResult().intent.getAction());
        assertFalse(swt.isChecked());

        ShadowSettings.setCanDrawOverlays(true);
        swt.performClick();
        MaterialDialog ask = TestSupport.latestDialog();
        assertEquals(app.getString(R.string.confirm_pick_current_show_on), ask.getContentView().getText().toString());
        // Accepting the current design copies it into LED_SHOW_ON, turns the switch on and starts
        // the service.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(swt.isChecked());
        assertTrue(prefs.getBoolean("SHOW_ON_PHONE", false));
        assertEquals("CURRENT", GsonHelper.getInstance().fromJson(prefs.getString("LED_SHOW_ON"), InputDataConfig.class)
                .getInputDataList().get(0).getContent());
        assertEquals(SERVICE, name(shadowOf(app).getNextStartedService()));

        // Off stops the service (the stops of the restart on the way in are dropped first).
        while (shadowOf(app).getNextStoppedService() != null) {
            continue;
        }
        swt.performClick();
        assertFalse(prefs.getBoolean("SHOW_ON_PHONE", true));
        assertEquals(SERVICE, name(shadowOf(app).getNextStoppedService()));
    }

    @Test
    public void floatingDisplayDragsCollapsesExpandsAndOpensSettingsAndPlayer() {
        // An imported design with an untinted ornament.
        InputDataConfig design = config("FLOAT");
        // The download flag makes the overlay show ivDownload, like a row for an imported design.
        design.setDownload(true);
        design.getInputDataList().add(TestSupport.untintedOrnament());
        ServiceController<ShowLedService> service = startService(design);
        View led = overlay();
        ViewGroup shown = led.findViewById(R.id.layoutRun);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("FLOAT", ((TextView) shown.getChildAt(0)).getText().toString());
        assertNull(((ImageView) shown.getChildAt(1)).getColorFilter());
        assertEquals(View.VISIBLE, led.findViewById(R.id.ivDownload).getVisibility());

        // A drag moves the window; only one held for 300 ms saves the position.
        View touch = led.findViewById(R.id.viewTouch);
        // A short drag of 10 px moves the window by 10 but saves nothing, so FLOAT_X still reads
        // its default of -1.
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 200));
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 110, 210));
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 110, 210));
        assertEquals(10, ((WindowManager.LayoutParams) led.getLayoutParams()).x);
        assertEquals(-1, prefs.getInt("FLOAT_X", -1));
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 200));
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 130, 250));
        // Holding for 300 ms before lifting makes the drag save its position: x and y move by 30
        // and 50 from 10 and 10, to 40 and 60, and are stored under FLOAT_X and FLOAT_Y.
        TestSupport.settle(300);
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 130, 250));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) led.getLayoutParams();
        assertEquals(40, params.x);
        assertEquals(60, params.y);
        assertEquals(40, prefs.getInt("FLOAT_X", 0));
        assertEquals(60, prefs.getInt("FLOAT_Y", 0));

        // Hide collapses to the icon; a tap on it expands again.
        led.findViewById(R.id.llDelete).performClick();
        assertTrue(prefs.getBoolean("FLOAT_HIDE", false));
        assertEquals(View.VISIBLE, led.findViewById(R.id.ivShowLed).getVisibility());
        assertEquals(View.GONE, led.findViewById(R.id.llMainLed).getVisibility());
        View icon = led.findViewById(R.id.ivShowLed);
        icon.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        icon.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, 10));
        assertFalse(prefs.getBoolean("FLOAT_HIDE", true));
        assertEquals(View.VISIBLE, led.findViewById(R.id.llMainLed).getVisibility());

        led.findViewById(R.id.llSetting).performClick();
        assertEquals(SettingShowOnActivity.class.getName(), name(shadowOf(app).getNextStartedActivity()));
        // Play hands the overlay's design to RunActivity as JSON in "OBJ".
        led.findViewById(R.id.llPlay).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(RunActivity.class.getName(), name(play));
        assertTrue(play.getStringExtra("OBJ").contains("FLOAT"));

        service.destroy();
        // Destroying the service removes its window.
        assertTrue(windowViews().isEmpty());

        // Show-on switched off: the service stops itself and shows nothing.
        prefs.putBoolean("SHOW_ON_PHONE", false);
        // With SHOW_ON_PHONE false a start command makes the service stop itself without adding a
        // window.
        ShowLedService off = Robolectric.buildService(ShowLedService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(off).isStoppedBySelf());
        assertTrue(windowViews().isEmpty());
    }

    @Test
    public void settingsScreenWritesEachOptionAndTheOverlayFollows() {
        ServiceController<ShowLedService> service = startService(config("SET"));
        Activity activity = Robolectric.buildActivity(SettingShowOnActivity.class).setup().get();
        // The three arrays are parallel: each switch, the key it writes and the overlay button it
        // hides, matched by index.
        int[] ids = {R.id.swtShowOption, R.id.swtSetting, R.id.swtPlay, R.id.swtMove, R.id.swtClose};
        String[] keys = {"SHOW_SHOW_ON", "SETTINGG_SHOW_ON", "PLAY_SHOW_ON", "MOVE_SHOW_ON", "CLOSE_SHOW_ON"};
        int[] buttons = {R.id.llOption, R.id.llSetting, R.id.llPlay, R.id.llEdit, R.id.llDelete};
        for (int i = 0; i < ids.length; i++) {
            Switch swt = activity.findViewById(ids[i]);
            // Every option starts on; turning it off must write false, and after the restart its
            // button must be GONE.
            assertTrue(swt.isChecked());
            swt.performClick();
            assertFalse(keys[i], prefs.getBoolean(keys[i], true));
            service = restarted(service);
            assertEquals(keys[i], View.GONE, overlay().findViewById(buttons[i]).getVisibility());
            // Turning the option back on also triggers a restart, which must be consumed here so
            // the queues stay in step for the next option.
            swt.performClick();
            assertTrue(prefs.getBoolean(keys[i], false));
            service = restarted(service);
        }

        SeekBar alpha = activity.findViewById(R.id.sbAlpha);
        alpha.setProgress(8);
        // setProgress does not call onStopTrackingTouch, and that is where the value is written,
        // so the listener is called by hand.
        shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
        assertEquals(8, prefs.getInt("ALPHA_SHOW_ON", 0));
        service = restarted(service);
        // The stored alpha 8 shows as 0.8 on llMainLed, with 0.01 allowed for float error.
        assertEquals(0.8f, overlay().findViewById(R.id.llMainLed).getAlpha(), 0.01f);

        // The width at the default size, read before the change, serves as the reference for the
        // size check.
        int fullWidth = overlay().getLayoutParams().width;
        Spinner size = activity.findViewById(R.id.spnSize);
        size.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prefs.getInt("SIZE_SHOW_ON", 0));
        // The returned controller is not kept because no further restart follows.
        restarted(service);
        View led = overlay();
        // Size 2 gives half the reference width, and at that size the play button is hidden.
        assertEquals(fullWidth / 2, led.getLayoutParams().width);
        assertEquals(View.GONE, led.findViewById(R.id.llPlay).getVisibility());
    }

    @Test
    public void bootReceiverStartsServiceWhenNotRunning() {
        // Boot with no service running starts ShowLedService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SERVICE, name(shadowOf(app).getNextStartedService()));

        // Already running: nothing is started.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ShowLedService.class);
        // Listing ShowLedService as running makes the second boot broadcast start nothing.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    private ServiceController<ShowLedService> startService(InputDataConfig config) {
        // The prefs are written before create and startCommand, since the service reads them while
        // it starts.
        prefs.putBoolean("SHOW_ON_PHONE", true);
        prefs.putString("LED_SHOW_ON", json(config));
        ServiceController<ShowLedService> service = Robolectric.buildService(ShowLedService.class).create().startCommand(0, 1);
        TestSupport.settle(1000);
        return service;
    }

    /**
     * Plays the system's part of the activity's stop + start: the old service goes, a new one shows
     * the overlay from the new settings.
     */
    private ServiceController<ShowLedService> restarted(ServiceController<ShowLedService> old) {
        // The activity has only asked the system to stop and start; both requests must be next in
        // their queues, so a leftover entry from an earlier step fails here.
        assertEquals(SERVICE, name(shadowOf(app).getNextStoppedService()));
        assertEquals(SERVICE, name(shadowOf(app).getNextStartedService()));
        // The old service is destroyed before the new one is created, so its window is gone and
        // overlay() finds just one.
        old.destroy();
        ServiceController<ShowLedService> service = Robolectric.buildService(ShowLedService.class).create().startCommand(0, 1);
        TestSupport.settle(500);
        return service;
    }

    private List<View> windowViews() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow of the WindowManager lists the views currently added to windows.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private View overlay() {
        View found = null;
        for (View view : windowViews()) {
            if (view instanceof LedViewOptionWidget) {
                // Two overlay widgets at once fail the test; with none it returns null.
                assertNull("one overlay only", found);
                found = view;
            }
        }
        return found;
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0, which is enough for the
        // overlay's touch handling.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    private static InputDataConfig config(String text) {
        InputDataConfig config = new InputDataConfig();
        // Ids are built from the text, so designs made here are told apart by their text and their
        // ids are predictable.
        config.setId("id-" + text);
        config.setTextColor(Color.RED);
        InputData data = new InputData();
        data.setId("item-" + text);
        data.setContent(text);
        data.setTextColor(Color.RED);
        config.getInputDataList().add(data);
        return config;
    }

    private static String json(InputDataConfig config) {
        return GsonHelper.getInstance().toJson(config);
    }
}
