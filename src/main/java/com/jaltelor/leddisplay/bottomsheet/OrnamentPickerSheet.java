/*
 * Shows a bottom sheet with a 4-column grid of ornament images read from the assets folder
 * "ornament", tinted with a colour the user can change. The colour is kept in one field: the
 * colour picker dialog updates it, the grid adapter is tinted with it, and it is passed with the
 * ornament's source to OrnamentCallback.onOrnamentPick. A separate entry asks for storage
 * permissions through the host fragment's activity and, once they are granted, calls onLocalPick
 * and closes the sheet. setColor, setCallback and setHost are expected before the sheet is shown.
 */
package com.jaltelor.leddisplay.bottomsheet;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.color.CircleView;
import com.jaltelor.leddisplay.ColorPickerDialog;
import com.jaltelor.leddisplay.MainActivityFragment;
import com.jaltelor.leddisplay.R;
import com.jaltelor.leddisplay.adapter.TempOrnamentAdapter;
import com.jaltelor.leddisplay.entities.OptionMenu;
import com.jaltelor.leddisplay.util.AppHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class OrnamentPickerSheet extends BottomSheetDialogFragment {

    private List<OptionMenu> ornaments;
    private TempOrnamentAdapter adapter;
    private OrnamentPickerSheet.OrnamentCallback callback;
    private RecyclerView backgroundList;
    private CircleView colorView;
    private CircleView backgroundColorView;
    private MainActivityFragment host;
    /**
     * The starting tint and the colour handed back with a pick; setColor must run before
     * setupDialog for the swatch and grid to use it.
     */
    private int color = Color.WHITE;
    /**
     * Passed to EasyPermissions, so the permission result comes back to the host activity under
     * this request code.
     */
    private int permissionRequestCode = 2114;

    private BottomSheetBehavior.BottomSheetCallback
            sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    public void setColor(int color) {
        this.color = color;
    }

    public void setCallback(OrnamentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet_ornament, null);
        TextView localBackgroundView = contentView.findViewById(R.id.tvBackgroundLocal);
        dialog.setContentView(contentView);
        // The container holding the BottomSheetBehavior is the content view's parent, which exists
        // only after setContentView.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
        }
        backgroundList = contentView.findViewById(R.id.rcvBackground);
        colorView = contentView.findViewById(R.id.viewColor);
        backgroundColorView = contentView.findViewById(R.id.viewColorBG);
        colorView.setBackgroundColor(color);
        // This second swatch always gets the same fixed colour; only the first swatch follows the
        // chosen colour.
        backgroundColorView.setBackgroundColor(Color.parseColor("#D1D9D9"));
        contentView.findViewById(R.id.llPickColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opened with the current colour, so a cancel reports that colour back and the
                    // state stays as it was.
                    ColorPickerDialog dialog = new ColorPickerDialog(getContext(), color, false);
                    dialog.setListener(new ColorPickerDialog.ColorPickerListener() {
                        @Override
                        public void onColorChanged(int selectedColor) {

                        }

                        // A cancel hands back the opening colour and a pick the new one: either
                        // is stored, painted on the swatch and tints the grid, so later picks use
                        // it.
                        @Override
                        public void onCancel(int originalColor) {
                            try {
                                color = originalColor;
                                colorView.setBackgroundColor(originalColor);
                                if (adapter != null) {
                                    adapter.setTintColor(originalColor);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e){}
                        }

                        @Override
                        public void onColorPicked(int selectedColor) {
                            try {
                                color = selectedColor;
                                colorView.setBackgroundColor(selectedColor);
                                if (adapter != null) {
                                    adapter.setTintColor(selectedColor);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e){}
                        }
                    });
                    dialog.show();
                } catch (Exception e){}
            }
        });
        backgroundList.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        //set Ornament
        ornaments = loadOrnaments();
        adapter = new TempOrnamentAdapter(ornaments);
        adapter.setTintColor(color);
        adapter.setListener(new TempOrnamentAdapter.OnOrnamentSelectListener() {
            @Override
            public void onItemClick(OptionMenu item) {
                try {
                    // If no callback was set this call throws, and the catch shows the
                    // unknown-error toast instead of crashing.
                    callback.onOrnamentPick(item.getSource(), color);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), R.string.error_unknow, Toast.LENGTH_SHORT).show();
                }
            }
        });
        backgroundList.setAdapter(adapter);

        localBackgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String perms[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    // Uses the host's activity, so setHost must have been called; otherwise the
                    // lookup throws and the catch silently ignores the tap.
                    if (EasyPermissions.hasPermissions(host.getActivity(), perms)) {
                        if (callback != null) {
                            callback.onLocalPick();
                            // The sheet closes only when a callback exists to take over; without
                            // one the tap does nothing.
                            dismiss();
                        }
                    } else {
                        EasyPermissions.requestPermissions(host.getActivity(), getString(R.string.permission_storage), permissionRequestCode, perms);
                    }
                } catch (Exception e){}
            }
        });
    }

    public void setHost(MainActivityFragment host) {
        this.host = host;
    }

    private List<OptionMenu> loadOrnaments() {
        List<OptionMenu> list = new ArrayList<>();
        try {
            for (String path : AppHelper.listAssets("ornament")) {
                OptionMenu menu = new OptionMenu();
                menu.setSource("assets://" + path);
                list.add(menu);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    public interface OrnamentCallback {
        void onLocalPick();

        void onOrnamentPick(String path, int color);
    }
}
