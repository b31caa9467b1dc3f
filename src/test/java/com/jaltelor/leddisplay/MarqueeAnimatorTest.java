/*
 * Checks the frame loop that MarqueeAnimator runs on the main looper, with a 100 px text strip
 * inside a 400 px container and a border image over it. Each test builds a fresh layout and
 * animator through start(), which stops any earlier animator first, and then advances the paused
 * main looper with idleFor to step one frame at a time. The strip's left margin gives the scroll
 * position, and visibility strings record text and border blinking frame by frame. Helper config
 * sets frame index 0, which the last test shows is 100 ms between frames.
 */
package com.jaltelor.leddisplay;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltelor.leddisplay.entities.InputDataConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarqueeAnimatorTest {

    private Activity activity;
    private LinearLayout scroll;
    private ImageView border;
    private MarqueeAnimator animator;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A 400 px wide LED with a 100 px wide text strip; returns after the first frame. */
    private void start(InputDataConfig config) {
        // Stopping the old animator keeps its frames from moving views of the previous layout
        // while the new one runs.
        if (animator != null) {
            animator.stop();
        }
        FrameLayout container = new FrameLayout(activity);
        scroll = new LinearLayout(activity);
        border = new ImageView(activity);
        container.addView(scroll, new FrameLayout.LayoutParams(100, 50));
        container.addView(border, new FrameLayout.LayoutParams(400, 100));
        activity.setContentView(container, new ViewGroup.LayoutParams(400, 100));
        // Idling lays the container out, so the animator sees its 400 px width when it starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(400, container.getWidth());
        animator = new MarqueeAnimator(scroll, container, activity, config, border);
        animator.start();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static InputDataConfig config(int direction, int speech, int blink, int borderBlink, boolean displayBorder) {
        InputDataConfig config = new InputDataConfig();
        config.setDirection(direction);
        config.setSpeech(speech);
        config.setBlink(blink);
        config.setBorderBlink(borderBlink);
        config.setDisplayBorder(displayBorder);
        // Frame index 0 gives 100 ms between frames, which margins() and shown() rely on when they
        // idle 100 ms per frame.
        config.setTimeUpdateFrame(0);
        return config;
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The strip's left margin is where it stands in the container, moved by the animator each
     * frame.
     */
    private int margin() {
        return ((FrameLayout.LayoutParams) scroll.getLayoutParams()).leftMargin;
    }

    /** The margins after the first frame and each of the next frames - 1 (100 ms apart). */
    private String margins(int frames) {
        StringBuilder out = new StringBuilder().append(margin());
        for (int i = 1; i < frames; i++) {
            idle(100);
            out.append(' ').append(margin());
        }
        return out.toString();
    }

    /** V or - for the view's visibility after each of the frames (the first one already run). */
    private String shown(View view, int frames) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < frames; i++) {
            if (i > 0) {
                idle(100);
            }
            // GONE is recorded as 'G', and any other hidden state as '-'.
            out.append(view.getVisibility() == View.VISIBLE ? 'V' : view.getVisibility() == View.GONE ? 'G' : '-');
        }
        return out.toString();
    }

    @Test
    public void stepsBy40PlusTwiceSpeechAndWrapsAtBothEdges() {
        // Speech 5 gives a step of 40 + 2 * 5 = 50: the margin goes 0 to -50 to -100, and since
        // the next step would pass the strip's full width of -100 it wraps to the container width
        // 400, then 350.
        start(config(0, 5, 0, 0, false));
        assertEquals("-50 -100 400 350", margins(4));
        start(config(1, 0, 0, 0, false));
        // Direction 1 moves right by 40 with speech 0; at 400 the next step would pass the
        // container's edge, so it wraps to -100, the strip's width off the left side.
        assertEquals("40 80 120 160 200 240 280 320 360 400 -100 -60", margins(12));
        // A stop and a start between two frames leave one frame chain.
        animator.stop();
        animator.start();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopped at -60, restarted: one step per 100 ms (-20, 20, 60) shows a single chain; two
        // chains would move 80 per frame.
        assertEquals("-20 20 60", margins(3));
    }

    @Test
    public void textBlinkModesCountFrames() {
        start(config(0, 0, 1, 0, false));
        // Each blink mode gives its own repeating pattern of shown and hidden frames, counted from
        // the first frame.
        assertEquals("VV---VVV---V", shown(scroll, 12));
        start(config(0, 0, 2, 0, false));
        assertEquals("VVVVVVVVV---VVVVVVVVVV--", shown(scroll, 24));
        start(config(0, 0, 3, 0, false));
        assertEquals("VV-V-VVVVVVVVVVVVVVVVVVVVVV-V-", shown(scroll, 30));
    }

    @Test
    public void borderBlinksOnlyWhenShownAndIsGoneWhenOff() {
        start(config(0, 0, 0, 1, true));
        // The border blinks in the same patterns as the text, but only when displayBorder is set.
        assertEquals("VV---VVV--", shown(border, 10));
        start(config(0, 0, 0, 2, true));
        assertEquals("VVVVVVVVV---VVVVVVVVV", shown(border, 21));
        start(config(0, 0, 0, 3, true));
        assertEquals("VV-VV-VVVVVVVVVVVVVVVVVVVVV-VV-", shown(border, 31));
        start(config(0, 0, 0, 0, true));
        // Mode 0 keeps the border visible on every frame.
        assertEquals("VVV", shown(border, 3));
        start(config(0, 0, 0, 1, false));
        // With displayBorder off the border is GONE whatever its blink mode.
        assertEquals("GGG", shown(border, 3));
    }

    @Test
    public void frameDelayFollowsItsIndex() {
        // Frame indexes 0 to 5 map to these delays in milliseconds.
        long[] delays = {100, 150, 200, 300, 500, 1000};
        for (int i = 0; i < delays.length; i++) {
            InputDataConfig config = config(0, 0, 0, 0, false);
            config.setTimeUpdateFrame(i);
            start(config);
            // The first frame has already stepped by 40; the next step must come exactly at the
            // delay, not 1 ms before it.
            assertEquals(-40, margin());
            idle(delays[i] - 1);
            assertEquals("index " + i, -40, margin());
            idle(1);
            assertEquals("index " + i, -80, margin());
        }
    }
}
