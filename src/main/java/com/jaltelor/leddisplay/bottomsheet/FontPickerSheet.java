/*
 * Shows a bottom sheet listing fonts bundled under the assets folder "fonts/vi" and font files the
 * user picked earlier, and reports the choice to an OnFontSelectListener. setupDialog builds the
 * view, wires a default entry and a storage file picker, then calls loadMenus to fill the list. A
 * picked file is checked by loading it as a Typeface. A valid file is remembered in PrefsManager
 * under "LastUrlFont", appended to the JSON list under "ListFontUser" and then passed to the
 * listener. The entries live in the static userFonts list, which every instance shares and which
 * is rebuilt only when null or empty.
 */
package com.jaltelor.leddisplay.bottomsheet;

import android.app.Dialog;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.codekidlabs.storagechooser.StorageChooser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelor.leddisplay.PrefsManager;
import com.jaltelor.leddisplay.R;
import com.jaltelor.leddisplay.adapter.FontListAdapter;
import com.jaltelor.leddisplay.entities.OptionMenu;
import com.jaltelor.leddisplay.util.AssetUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FontPickerSheet extends BottomSheetDialogFragment {

    private RecyclerView fontList;
    private FontListAdapter fontAdapter;
    /**
     * Read when setupDialog runs, because loadMenus hands it to the adapter then, so setListener
     * must be called before the sheet is shown.
     */
    private FontListAdapter.OnFontSelectListener listener;
    /**
     * Static, so it outlives a single sheet: a later sheet reuses the same entries unless the list
     * was set to null or emptied.
     */
    public static List<OptionMenu> userFonts;
    /**
     * Only used in loadUserFonts, which appends it to each saved path's text as "path - label".
     */
    private String label = "";
    /**
     * Matched as path suffixes in applyFontType, so a source such as "fonts/vi/18 Sunday.ttf" or a
     * picked "/sdcard/x/18 Sunday.ttf" both count as bundled.
     */
    private String[] bundledFontNames = {
            "1 UVF Funkydori.ttf",
            "2 FS North Land Sans.otf",
            "3 LP Allema.ttf",
            "5 BKV - Curly.otf",
            "10 Vandella.otf",
            "12 Cornish.ttf",
            "4 FS Just Awesome Regular.otf",
            "11 Unthrift.otf",
            "6 UVF Ventography_Personal_Use_Only.ttf",
            "7 QX_LatypeSerif.ttf",
            "8 QX_Banda_regular.otf",
            "9 FS Ahkio-Thin.ttf",
            "13 Every Movie Every Night.ttf",
            "14 UVF BreathePro.otf",
            "15 SP3 - Shania Script.ttf",
            "16 Sarifa.otf",
            "Bitter-Regular.ttf",
            "Bitter-Bold.ttf",
            "Museo_700.otf",
            "17 Marpesia Pro.ttf",
            "18 Sunday.ttf",
            "SnellRoundhand.ttf",
    };

    public void setLabel(String label) {
        this.label = label;
    }

    private BottomSheetBehavior.BottomSheetCallback
            sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Dragging the sheet fully down only hides its view; dismissing here also removes the
            // dialog fragment.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet_font, null);
        dialog.setContentView(contentView);
        // The inflated view's parent is the bottom-sheet container whose layout params hold the
        // BottomSheetBehavior; it only exists after setContentView, so this must come after it.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
        }
        contentView.findViewById(R.id.tvDefault).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The default entry carries a null source and type 4, unlike the file-backed
                // entries that have a path.
                OptionMenu op = new OptionMenu();
                op.setSource(null);
                op.setType(4);
                listener.onItemClick(op);
            }
        });
        fontList = contentView.findViewById(R.id.rcvFont);
        fontList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        contentView.findViewById(R.id.tvPickFont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prefills the picker with the folder of the last valid font; the value is stored
                // only when a picked file loads.
                String path = PrefsManager.getInstance().getString("LastUrlFont");
                StorageChooser picker = new StorageChooser.Builder()
                        .withActivity(getActivity())
                        .withFragmentManager(getActivity().getFragmentManager())
                        .withMemoryBar(true)
                        .allowCustomPath(true)
                        .withPredefinedPath(path)
                        .setType(StorageChooser.FILE_PICKER)
                        .build();
                // The select listener is attached right after show(), before the user can pick, so
                // no choice is missed.
                picker.show();
                picker.setOnSelectListener(new StorageChooser.OnSelectListener() {
                    @Override
                    public void onSelect(String path) {
                        try {
                            // A file that cannot be read as a font throws, yields null or, on
                            // Android 8 and later, Typeface.DEFAULT. All show the same toast and
                            // store nothing.
                            Typeface typeface = Typeface.createFromFile(path);
                            if (typeface != null && typeface != Typeface.DEFAULT) {
                                // Remembered before the listener check, so a valid pick updates
                                // the last path even with no listener set.
                                PrefsManager.getInstance().putString("LastUrlFont", path);
                                if (listener != null) {
                                    OptionMenu op = new OptionMenu();
                                    op.setSource(path);
                                    // Saving comes before userFonts is cleared, so the rebuild on
                                    // the next loadMenus reads the new path from prefs.
                                    saveUserFont(path);
                                    op.setType(3);
                                    // Clearing the shared cache forces the next loadMenus to
                                    // rebuild it with the newly saved font.
                                    userFonts = null;
                                    listener.onItemClick(op);
                                }
                            } else {
                                Toast.makeText(getContext(), getString(R.string.file_not_format), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getContext(), getString(R.string.file_not_format), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        loadMenus();
    }

    /**
     * Reads the stored JSON array of paths, adds the path unless it is already there ignoring
     * case, and writes the array back. For example, with "/sdcard/A.ttf" stored, saving
     * "/sdcard/a.ttf" changes nothing. With nothing stored, the parse gives null and a new
     * one-item list is written.
     */
    public void saveUserFont(String path) {

        Gson gson = new Gson();
        List<String> userList;
        String storedJson = PrefsManager.getInstance().getString("ListFontUser");
        Type listTypes = new TypeToken<ArrayList<String>>() {
        }.getType();

        userList = gson.fromJson(storedJson, listTypes);

        if (userList != null) {
            boolean hasExist = false;
            for (String saved : userList) {
                if (saved.equalsIgnoreCase(path)) {
                    hasExist = true;
                    break;
                }
            }
            if (!hasExist) {
                userList.add(path);
                PrefsManager.getInstance().putString("ListFontUser", gson.toJson(userList));
            }
        } else {
            userList= new ArrayList<>();
            userList.add(path);
            PrefsManager.getInstance().putString("ListFontUser", gson.toJson(userList));
        }
    }

    /**
     * Turns each saved path into a type 3 entry. Any failure while parsing or looping is caught
     * and returns whatever entries were built so far, so a bad stored value gives a short or empty
     * list rather than an error.
     */
    public List<OptionMenu> loadUserFonts() {

        Gson gson = new Gson();
        List<OptionMenu> list = new ArrayList<>();
        try {
            List<String> paths = new ArrayList<>();
            String value = PrefsManager.getInstance().getString("ListFontUser");
            if (value != null) {
                Type listType = new TypeToken<ArrayList<String>>() {
                }.getType();
                paths = gson.fromJson(value, listType);
            }

            for (String path : paths) {
                OptionMenu menuModel = new OptionMenu();
                menuModel.setSource(path);
                menuModel.setText(path + " - " + label);
                menuModel.setType(3);
                list.add(menuModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Marks an entry as type 1 when its source ends with any bundled name; other entries keep the
     * type they already have.
     */
    public void applyFontType(OptionMenu menu) {
        for (String fontName : bundledFontNames) {
            if (menu.getSource().endsWith(fontName)) {
                menu.setType(1);
            }
        }
    }

    private void loadMenus() {
        try {
            // The cache is rebuilt only when absent or empty. Saved user fonts go first and asset
            // fonts after, so the user's own files head the list.
            if (userFonts == null || userFonts.size() == 0) {
                userFonts = new ArrayList<>();
                List<String> fontPaths = new ArrayList<>();
                fontPaths.addAll(AssetUtils.listAssets("fonts/vi", true));
                userFonts.addAll(loadUserFonts());
                for (String path : fontPaths) {
                    OptionMenu optionMenu = new OptionMenu();
                    optionMenu.setSource(path);
                    optionMenu.setText(AssetUtils.getFileName(optionMenu.getSource()));
                    applyFontType(optionMenu);
                    userFonts.add(optionMenu);
                }
            }
            if (userFonts != null && userFonts.size() > 0) {
                fontAdapter = new FontListAdapter(userFonts);
                // Runs on every call, cached or fresh, so each entry shown has its file name as
                // its text and its bundled type applied before the adapter draws it.
                for (OptionMenu op : userFonts) {
                    op.setText(AssetUtils.getFileName(op.getSource()));
                    applyFontType(op);
                }
                // The adapter gets the listener held right now, so a listener set after this call
                // does not reach list taps.
                fontAdapter.setListener(listener);
                fontList.setAdapter(fontAdapter);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setListener(FontListAdapter.OnFontSelectListener listener) {
        this.listener = listener;
    }
}
