/*
 * Scrolls a text strip sideways across a container, like an LED sign, and makes the strip and an
 * optional border blink, all driven by an InputDataConfig that is read again on every frame.
 * start() posts frameTask to handler. Each run posts the actual work to scrollView's queue, which
 * shifts the strip's left margin, wraps it around, updates visibility from the two blink counters
 * and then schedules frameTask again after getFrameDelay(). stop() removes the pending task and
 * clears running, which ends the chain. scrollView must sit in a layout that gives it
 * FrameLayout.LayoutParams, because each frame casts to that type.
 */
package com.jaltelor.leddisplay;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltelor.leddisplay.entities.InputDataConfig;

public class MarqueeAnimator {

    /**
     * Sets the bounds of the scroll: the strip wraps at this view's width.
     */
    private View container;
    private View scrollView;
    /**
     * Only checked for null; a null context ends the frame chain at the next run, since that run
     * returns before anything is rescheduled.
     */
    private Context context;
    /**
     * Replaced by setConfig; frames read it through this field, so the next frame uses the new
     * one.
     */
    private InputDataConfig config;
    private int speed;
    private ImageView borderView;
    private Runnable frameTask;

    /**
     * Counts frames since the strip last changed visibility, or since the double-blink cycle
     * restarted. It also counts while blinking is off, so the first frame after switching blink
     * mode may toggle or reset at once.
     */
    private int scrollBlinkCounter;
    /**
     * Same counting for the border, kept separate so the strip and the border blink at independent
     * rates.
     */
    private int borderBlinkCounter;

    /**
     * Keeps start() from creating a second chain and tells the last frame whether to schedule
     * another.
     */
    private boolean running;


    public MarqueeAnimator(LinearLayout scrollView, View container, Context context, InputDataConfig config, ImageView borderView) {

        this.container = container;
        this.config = config;
        this.scrollView = scrollView;
        this.context = context;
        this.borderView = borderView;
        speed = 30;
    }


    /**
     * The synchronized running check turns a repeated start() into a no-op while the animation
     * runs.
     */
    public synchronized void start() {

        if (running) {
            return;
        }
        running = true;
        frameTask = new Runnable() {

            @Override
            public void run() {

                try {
                    if (context == null) {
                        return;
                    }

                    // The work is posted to scrollView so that it runs on the UI thread, where the
                    // layout params and widths are read and changed.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {

                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
                            // Direction 0 moves left and any other value moves right. Each frame
                            // moves 40 + 2 × speech pixels: speech 5 gives 50 px, so at the 200 ms
                            // default delay the strip travels 250 px per second.
                            if (config.getDirection() == 0) {
                                params.leftMargin -= 40 + (config.getSpeech() * 2);
                                // Once the strip's right edge passes the container's left edge,
                                // the strip restarts just past the right edge. E.g. with a strip
                                // 300 wide and a container 1000 wide, a margin of -310 jumps to
                                // 1000.
                                if (params.leftMargin < 0 - scrollView.getWidth()) {
                                    params.leftMargin = container.getWidth();
                                }
                            } else {
                                params.leftMargin += (config.getSpeech() * 2) + 40;
                                // Mirror case: once past the right edge, the strip restarts fully
                                // hidden on the left at margin minus its width.
                                if (params.leftMargin > container.getWidth()) {
                                    params.leftMargin = 0 - scrollView.getWidth();
                                }
                            }
                            scrollBlinkCounter++;

                            // Setting the params again makes the layout pick up the changed
                            // margin.
                            scrollView.setLayoutParams(params);

                            // Blink mode 0 keeps the strip shown, and modes 1, 2 and 3 are handled
                            // below. Any other value leaves visibility as it is.
                            if (config.getBlink() != 0) {
                                // Mode 1 toggles when the counter reaches 3 in either state, so
                                // the strip is shown about 3 frames and hidden about 3, roughly
                                // 600 ms each way at 200 ms per frame.
                                if (config.getBlink() == 1) {
                                    // normal
                                    if (scrollView.getVisibility() == View.VISIBLE) {
                                        if (scrollBlinkCounter >= 3) {
                                            scrollView.setVisibility(View.INVISIBLE);
                                            scrollBlinkCounter = 0;
                                        }
                                    } else {
                                        if (scrollBlinkCounter >= 3) {
                                            scrollView.setVisibility(View.VISIBLE);
                                            scrollBlinkCounter = 0;
                                        }
                                    }
                                } else if (config.getBlink() == 2) {
                                    //slow
                                    if (scrollView.getVisibility() == View.VISIBLE) {
                                        if (scrollBlinkCounter >= 10) {
                                            scrollView.setVisibility(View.INVISIBLE);
                                            scrollBlinkCounter = 0;
                                        }
                                    } else {
                                        if (scrollBlinkCounter >= 3) {
                                            scrollView.setVisibility(View.VISIBLE);
                                            scrollBlinkCounter = 0;
                                        }
                                    }
                                } else if (config.getBlink() == 3) {
                                    //double blink
                                    if (scrollBlinkCounter == 3 || scrollBlinkCounter == 5) {
                                        if (scrollView.getVisibility() == View.VISIBLE) {
                                            scrollView.setVisibility(View.INVISIBLE);
                                        }
                                    } else {
                                        scrollView.setVisibility(View.VISIBLE);
                                    }
                                    if (scrollBlinkCounter >= 25) {
                                        scrollBlinkCounter = 0;
                                    }
                                }
                            } else {
                                scrollView.setVisibility(View.VISIBLE);
                            }

                            // The border counter advances even when borderView is null or border
                            // blinking is off.
                            borderBlinkCounter++;
                            if (borderView != null) {
                                // Border blinking applies only while the border is enabled. Its
                                // modes mirror the strip's, except that double blink hides the
                                // border on frames 3 and 6.
                                if (config.isDisplayBorder() && config.getBorderBlink() != 0) {
                                    if (config.getBorderBlink() == 1) {
                                        // border blink
                                        if (borderView.getVisibility() == View.VISIBLE) {
                                            if (borderBlinkCounter >= 3) {
                                                borderView.setVisibility(View.INVISIBLE);
                                                borderBlinkCounter = 0;
                                            }
                                        } else {
                                            if (borderBlinkCounter >= 3) {
                                                borderView.setVisibility(View.VISIBLE);
                                                borderBlinkCounter = 0;
                                            }
                                        }
                                    } else if (config.getBorderBlink() == 2) {
                                        // border slow
                                        if (borderView.getVisibility() == View.VISIBLE) {
                                            if (borderBlinkCounter >= 10) {
                                                borderView.setVisibility(View.INVISIBLE);
                                                borderBlinkCounter = 0;
                                            }
                                        } else {
                                            if (borderBlinkCounter >= 3) {
                                                borderView.setVisibility(View.VISIBLE);
                                                borderBlinkCounter = 0;
                                            }
                                        }
                                    } else if (config.getBorderBlink() == 3) {
                                        //border double blink
                                        if (borderBlinkCounter == 3 || borderBlinkCounter == 6) {
                                            if (borderView.getVisibility() == View.VISIBLE) {
                                                borderView.setVisibility(View.INVISIBLE);
                                            }
                                        } else {
                                            borderView.setVisibility(View.VISIBLE);
                                        }
                                        if (borderBlinkCounter >= 25) {
                                            borderBlinkCounter = 0;
                                        }
                                    }
                                } else {
                                    // Without border blinking, the border is shown if enabled and
                                    // otherwise set to GONE so it takes no space. Visibility is
                                    // changed only when it differs.
                                    if (config.isDisplayBorder()) {
                                        if (borderView.getVisibility() != View.VISIBLE) {
                                            borderView.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if (borderView.getVisibility() != View.GONE) {
                                            borderView.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }

                            // Once running is false, no further frame is posted. The next frame
                            // is frameTask, which stop() removes, so a stop followed by a start
                            // leaves one chain. A frame already queued may still run once after
                            // stop().
                            if (running) {
                                handler.postDelayed(frameTask, getFrameDelay());
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.post(frameTask);
    }


    /**
     * Maps the config's frame-rate code to milliseconds: 0→100, 1→150, 2→200, 3→300, 4→500,
     * 5→1000. Any other code keeps the 200 default. It is read on each reschedule, so a change
     * applies from the next frame.
     */
    private long getFrameDelay() {

        long delay = 200;
        switch (config.getTimeUpdateFrame()) {
            case 0:
                delay = 100;
                break;
            case 1:
                delay = 150;
                break;
            case 2:
                break;
            case 3:
                delay = 300;
                break;
            case 4:
                delay = 500;
                break;
            case 5:
                delay = 1000;
                break;
            default:
                break;

        }

        return delay;
    }


    /**
     * Points the running animation at another design, as when the editor replaces its design.
     */
    public void setConfig(InputDataConfig config) {
        this.config = config;
    }

    /**
     * Clears only handler's queue. Work already posted to scrollView is not removed; the running
     * check stops it from scheduling more. Exceptions are logged rather than thrown.
     */
    public void stop() {

        try {
            handler.removeCallbacks(frameTask);
            running = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the no-argument constructor, so it uses the Looper of the thread that
     * constructs the animator. That thread must have a Looper, as the main thread does.
     */
    final Handler handler = new Handler();

}
