/*
 * Holds shared helpers for the Robolectric tests: reset nulls static state left by the previous
 * test, settle pumps the main looper in 100 ms steps, design and untintedOrnament build sample
 * items, and latestDialog returns the newest dialog. Call reset before the test starts the app, so
 * the singletons are rebuilt for the new application.
 */
package com.jaltelor.leddisplay;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;

import com.android.vending.billing.StoreBilling;
import com.jaltelor.leddisplay.bottomsheet.FontPickerSheet;
import com.jaltelor.leddisplay.entities.GsonHelper;
import com.jaltelor.leddisplay.entities.InputData;
import com.jaltelor.leddisplay.entities.InputDataConfig;
import com.jaltelor.leddisplay.util.SavedListRepository;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: each test gets a new application, so the app's singletons that outlive it
 * are cleared first.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void reset() throws Exception {
        // The fields are found by name, so renaming either one makes getDeclaredField throw
        // NoSuchFieldException and fails every test that calls reset.
        clearStatic(PrefsManager.class, "instance");
        clearStatic(SavedListRepository.class, "instance");
        FontPickerSheet.userFonts = null;
        // Without this, skus marked purchased in one test would still count as bought in the next.
        StoreBilling.resetForTest();
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the posted work of the next milliseconds of the main looper, such as the text sizing
     * and the animation frames.
     */
    public static void settle(long millis) {
        // Time advances in 100 ms steps, rounded up: settle(250) idles three times, 300 ms in all,
        // and settle(0) idles none.
        for (long i = 0; i < millis; i += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * A new design holding one red text item, as JSON.
     */
    public static String design(String text) {
        InputDataConfig config = new InputDataConfig();
        config.setId(UUID.randomUUID().toString());
        config.setTimeUpdateFrame(1);
        InputData data = new InputData();
        data.setId(UUID.randomUUID().toString());
        data.setContent(text);
        data.setTextColor(Color.RED);
        config.getInputDataList().add(data);
        return GsonHelper.getInstance().toJson(config);
    }

    /**
     * An ornament item whose colour 0 means no tint.
     */
    public static InputData untintedOrnament() {
        InputData ornament = new InputData();
        ornament.setId(UUID.randomUUID().toString());
        ornament.setType(1);
        ornament.setOrnament(true);
        ornament.setContent("circle.png");
        return ornament;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T latestDialog() {
        // The cast is unchecked, so naming the wrong Dialog subclass fails with ClassCastException
        // where the caller assigns the result.
        return (T) ShadowDialog.getLatestDialog();
    }
}
