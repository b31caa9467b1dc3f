/*
 * action is the raw getAction() value, so pointer index bits may be included.
 */
package com.jaltelor.leddisplay.view;

/**
 * Told of each touch action (MotionEvent.getAction()) a colour control has handled.
 */
public interface ICallbackTouch {
    void onTouch(int action);
}
