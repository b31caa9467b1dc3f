/*
 * Saturation/value bar from the HoloColorPicker library that also reports each touch event's
 * action code to an optional listener.
 */
package com.jaltelor.leddisplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.larswerkman.holocolorpicker.SVBar;

public class SVBarCustom extends SVBar {

    public SVBarCustom(Context context) {
        super(context);
    }

    private ICallbackTouch callbackTouch;

    public void setCallbackTouch(ICallbackTouch callbackTouch) {
        this.callbackTouch = callbackTouch;
    }

    public SVBarCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVBarCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The bar handles the event first, then the listener gets the action, and the bar's return
        // value passes through unchanged.
        boolean handled = super.onTouchEvent(event);
        if(callbackTouch != null){
            callbackTouch.onTouch(event.getAction());
        }
        return handled;
    }

}
