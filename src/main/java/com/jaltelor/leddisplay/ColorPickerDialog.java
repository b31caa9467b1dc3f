/*
 * Shows a colour wheel and a linked bar in a custom dialog and reports the chosen colour through
 * ColorPickerListener. Each constructor calls setup, which inflates the layout, wires the pickers
 * and the Close and Pick buttons, and hands the view to an AlertDialog.Builder. show() then
 * displays the builder's dialog rather than this one, and both buttons dismiss that dialog. While
 * the wheel moves, each colour change goes to onColorChanged. Pick reports the wheel's current
 * colour and Close reports the colour the dialog was opened with. Every callback reads the
 * listener when it fires, so setListener may come before or after show().
 */
package com.jaltelor.leddisplay;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jaltelor.leddisplay.view.ColorPickerCustom;
import com.jaltelor.leddisplay.view.ICallbackTouch;
import com.jaltelor.leddisplay.view.SVBarCustom;

public class ColorPickerDialog extends AlertDialog {
    /**
     * Holds the themed builder that setup fills with the inflated view; show() does nothing while
     * it is null.
     */
    AlertDialog.Builder builder;
    /**
     * Set by show() to the dialog the builder created; the Close and Pick handlers dismiss this
     * one, not the ColorPickerDialog object itself.
     */
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private ColorPickerCustom colorPicker;
    private SVBarCustom svBar;
    private int initialColor;
    private ColorPickerListener listener;

    /**
     * Same as the three-argument constructor with see-through touch feedback turned on.
     */
    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        setup(context, initialColor, true);
    }

    public ColorPickerDialog(Context context, int initialColor, boolean retreiveTouchColor) {
        super(context);
        setup(context, initialColor, retreiveTouchColor);
    }

    /**
     * Must run before show(), since it gives the builder its view. setupPickers runs before the
     * three TextViews are looked up; this works because its touch callbacks read those fields only
     * when a touch arrives, by which time they are assigned.
     */
    public void setup(Context context, final int initialColor, final boolean retreiveTouchColor) {

        this.initialColor = initialColor;
        builder = new AlertDialog.Builder(context, R.style.Theme_Dialog2);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_color_picker, null, false);
        view.setBackgroundColor(Color.WHITE);
        setupPickers(view, retreiveTouchColor);
        titleView = view.findViewById(R.id.tvDialogTitle);
        closeButton = view.findViewById(R.id.tvClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the colour passed to setup, so a listener that previewed intermediate
                // colours through onColorChanged can restore the original.
                if (dialog != null) dialog.dismiss();
                if (listener != null) {
                    listener.onCancel(initialColor);
                }
            }
        });
        pickButton = view.findViewById(R.id.tvPick);
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the wheel's colour at click time; with no touch at all this is still
                // initialColor, as set in setupPickers.
                if (dialog != null) dialog.dismiss();
                if (listener != null) {
                    listener.onColorPicked(colorPicker.getColor());
                }
            }
        });

        builder.setView(view);
    }


    @Override
    public void show() {
        // Builder.show() creates and shows a new AlertDialog; the result is kept so the Close and
        // Pick handlers can dismiss it.
        if (builder != null) {
            dialog = builder.show();
        }
    }

    public void setListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    private TextView pickButton;
    private TextView closeButton;
    private TextView titleView;

    /**
     * Finds the wheel and the bar in the inflated view, links them and starts both at
     * initialColor; touch feedback is attached only when retreiveTouchColor is true.
     */
    private void setupPickers(final View view, final boolean retreiveTouchColor) {
        colorPicker = view.findViewById(R.id.colorPicker);
        svBar = view.findViewById(R.id.svBar);

        if (retreiveTouchColor) {
            // While touching, the dialog becomes see-through so the picked color is visible behind it
            colorPicker.setCallbackTouch(new ICallbackTouch() {
                @Override
                public void onTouch(int event) {
                    switch (event) {
                        // Finger lifted: restore the white panel and the primary-coloured text.
                        // Each lookup sits in a try block, so a failure is only logged and the
                        // touch handling carries on.
                        case MotionEvent.ACTION_UP:
                            try {
                                pickButton.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                                closeButton.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                                titleView.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                                view.setBackgroundColor(Color.WHITE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Finger down: the panel clears and the title becomes transparent, while
                        // the buttons stay readable in white over whatever shows behind. Other
                        // touch event codes fall through the switch unchanged.
                        case MotionEvent.ACTION_DOWN:
                            try {
                                view.setBackgroundColor(Color.TRANSPARENT);
                                pickButton.setTextColor(getContext().getResources().getColor(R.color.white));
                                closeButton.setTextColor(getContext().getResources().getColor(R.color.white));
                                titleView.setTextColor(getContext().getResources().getColor(android.R.color.transparent));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });

            // Same handling for the bar, so dragging either control gives the same effect.
            svBar.setCallbackTouch(new ICallbackTouch() {
                @Override
                public void onTouch(int event) {
                    switch (event) {
                        case MotionEvent.ACTION_UP:
                            try {
                                pickButton.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                                closeButton.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                                titleView.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                                view.setBackgroundColor(Color.WHITE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case MotionEvent.ACTION_DOWN:
                            try {
                                view.setBackgroundColor(Color.TRANSPARENT);
                                pickButton.setTextColor(getContext().getResources().getColor(R.color.white));
                                closeButton.setTextColor(getContext().getResources().getColor(R.color.white));
                                titleView.setTextColor(getContext().getResources().getColor(android.R.color.transparent));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }

            });
        }

        // Wheel and bar both start at initialColor, so the first change event reflects a move away
        // from it. The bar is attached first and the wheel's colour set last, so Pick without a
        // touch keeps initialColor, even one the bar cannot hold (grey).
        colorPicker.addSVBar(svBar);
        svBar.setColor(initialColor);
        colorPicker.setOldCenterColor(initialColor);
        colorPicker.setColor(initialColor);


        // Registered only after the initial colours are set. During construction listener is still
        // null in any case, because setListener can only be called on the finished object.
        colorPicker.setOnColorChangedListener(new com.larswerkman.holocolorpicker.ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                try {
                    // In see-through mode each change also clears the background, and the next
                    // ACTION_UP restores it. The two try blocks are separate, so a failed
                    // background update still lets the listener hear the change.
                    if (retreiveTouchColor) {
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    notifyColorChanged(color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing when no listener is set.
     */
    private void notifyColorChanged(int selectedColor) {
        if (listener != null) {
            listener.onColorChanged(selectedColor);
        }
    }

    /**
     * onColorChanged fires for each wheel change while the dialog is open. onColorPicked fires
     * once, on Pick, with the wheel colour. onCancel fires once, on Close, with the colour the
     * dialog started with.
     */
    public interface ColorPickerListener {
        void onColorChanged(int selectedColor);

        void onColorPicked(int selectedColor);

        void onCancel(int originalColor);
    }
}
