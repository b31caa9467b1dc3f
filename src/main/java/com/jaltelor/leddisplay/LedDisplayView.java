/*
 * Wraps LedViewOption for two screens. The constructor hides the parent's option and pick bars
 * and, for the player, stretches the LED to full height. The public methods forward one to one to
 * protected parent methods under the names the editor and player call. setCallback reduces the
 * parent's six-method callback to a single finish event. bindActivity must come before
 * restartAnimation, which reuses the activity it stored.
 */
package com.jaltelor.leddisplay;

import android.app.Activity;
import android.content.Context;

import com.jaltelor.leddisplay.view.LedViewOption;

/**
 * The LED of the editor's live preview (type 0) and of the full-screen player (type 1): a
 * LedViewOption without its option and pick bars, under the names its two callers use.
 */
public class LedDisplayView extends LedViewOption {

    public interface OnFinishListener {
        void onFinished();
    }

    /**
     * Kept from bindActivity so restartAnimation can start the LED again; null until bindActivity
     * runs.
     */
    private Activity activity;

    public LedDisplayView(Context context, int type) {
        super(context, type, false);
        findViewById(R.id.llOption).setVisibility(GONE);
        findViewById(R.id.llPick).setVisibility(GONE);
        if (type == 1) {
            // The player's LED fills the screen.
            findViewById(R.id.llMain).getLayoutParams().height = LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * onFinished comes once the text has been sized to the LED's height.
     */
    public void setCallback(final OnFinishListener listener) {
        // Only finishResize is forwarded and the other five events are ignored. The listener is
        // captured as given, so a null listener fails only when finishResize arrives.
        super.setCallback(new ICallback() {
            @Override
            public void onPick(LedViewOption ledView) {
            }

            @Override
            public void onEdit(LedViewOption ledView) {
            }

            @Override
            public void onDelete(LedViewOption ledView) {
            }

            @Override
            public void onPlay(LedViewOption ledView) {
            }

            @Override
            public void onShare(LedViewOption ledView) {
            }

            @Override
            public void finishResize() {
                listener.onFinished();
            }
        });
    }

    public void reloadItems() {
        reloadView();
    }

    public void setItemTextColor(int color) {
        updateTextColorDefault(color);
    }

    public void setItemBackgroundColor(int color) {
        updateBackgroundDefault(color);
    }

    public void setTextColorById(String id) {
        updateTextColor(id);
    }

    public void applyStyleById(String id) {
        updateTextFont(id);
    }

    public void updateTextSize() {
        updateTextSizeDefault();
    }

    public void updateImageSize() {
        updateImageSizeDefault();
    }

    public void updateBorder() {
        reloadBorderStyle();
    }

    public void updateBorderColor() {
        updateColorBorder();
    }

    public void updateFrame() {
        updateFrameConfig();
    }

    public void updateSpeed() {
        updateSpeech();
    }

    public void startAutoFit() {
        callResize();
    }

    public void bindActivity(Activity activity) {
        this.activity = activity;
        start(activity);
    }

    public void stopAnimation() {
        stop();
    }

    public void restartAnimation() {
        // Stopping first keeps two runs from overlapping, and start then gets the activity stored
        // by bindActivity.
        stop();
        start(activity);
    }

    /**
     * Hands out the parent's scrollAnimator itself, so whatever a caller does to it acts on this
     * LED.
     */
    public MarqueeAnimator getAmationManager() {
        return scrollAnimator;
    }
}
