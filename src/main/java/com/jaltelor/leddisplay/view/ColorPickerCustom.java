/*
 * A holo ColorPicker wheel that also passes each touch action to an optional ICallbackTouch, so a
 * screen can act when a drag ends rather than on every colour change.
 */
package com.jaltelor.leddisplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.larswerkman.holocolorpicker.ColorPicker;

public class ColorPickerCustom extends ColorPicker {

    /**
     * Optional; while it is null the wheel alone handles touches.
     */
    private ICallbackTouch callbackTouch;

    public ColorPickerCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbackTouch(ICallbackTouch callbackTouch) {
        this.callbackTouch = callbackTouch;
    }

    /**
     * Reports every touch action to the optional callback after the wheel has processed it, as
     * SVBarCustom does for the bar.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (callbackTouch != null) {
            callbackTouch.onTouch(event.getAction());
        }
        // The wheel's own answer is returned, so the callback never changes whether the event is
        // consumed.
        return handled;
    }
}
