/*
 * Edits one LED-style scrolling display design, held in an InputDataConfig. The design is restored
 * from preferences or built fresh. Every control changes that config and then tells the
 * LedDisplayView preview which part to redraw. Each InputItemView row owns one InputData in the
 * config's list, and its listener callbacks keep three things in step: the row layout, the config
 * list and the preview. A whole design can be replaced from a list-screen result or an EventBus
 * event, and both paths rebind the preview and every control. A second flow runs the "show on"
 * overlay service, which needs overlay permission and a design stored under LED_SHOW_ON.
 */
package com.jaltelor.leddisplay;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jaltelor.leddisplay.adapter.FontListAdapter;
import com.jaltelor.leddisplay.billing.BillingHelper;
import com.jaltelor.leddisplay.bottomsheet.FontPickerSheet;
import com.jaltelor.leddisplay.bottomsheet.ShareSheet;
import com.jaltelor.leddisplay.entities.EventSelectedDesign;
import com.jaltelor.leddisplay.entities.GsonHelper;
import com.jaltelor.leddisplay.entities.InputData;
import com.jaltelor.leddisplay.entities.InputDataConfig;
import com.jaltelor.leddisplay.entities.OptionMenu;
import com.jaltelor.leddisplay.util.AdManager;
import com.jaltelor.leddisplay.util.AppHelper;
import com.jaltelor.leddisplay.util.AppUtils;
import com.jaltelor.leddisplay.util.AssetUtils;
import com.jaltelor.leddisplay.util.FieldCopier;
import com.jaltelor.leddisplay.util.MiuiUtils;
import com.jaltelor.leddisplay.util.SavedListRepository;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import es.dmoral.toasty.Toasty;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Registers with EventBus near the end of the show-on setup in onViewCreated and unregisters in
 * onDestroyView. As a result, onSelectDesign reaches the fragment only while its view hierarchy
 * exists.
 */
public class MainActivityFragment extends Fragment {
    /**
     * The preview is built in code and added to mainLayout, not inflated. Control handlers call
     * one of its update methods right after changing inputConfig, so it redraws only the aspect
     * that changed.
     */
    private LedDisplayView previewView;
    private LinearLayout mainLayout;
    /**
     * This is the one design being edited. resetConfig, onActivityResult and onSelectDesign
     * replace it outright. The anonymous listeners read this field when they run, not a captured
     * copy, so they always act on the current design.
     */
    private InputDataConfig inputConfig;
    private Switch borderSwitch;
    private View optionBorderLayout;
    private View backgroundColorView;
    private View borderColorView;
    private View textColorView;
    private LinearLayout inputListLayout;
    private TextView blinkNoneText, blink1Text, blink2Text, blink3Text;
    private TextView directionLeftText, directionRightText;
    private TextView borderStyle1Text, borderStyle2Text, borderStyle3Text;
    private TextView borderBlinkNoneText, borderBlink1Text, borderBlink2Text, borderBlink3Text;
    private Spinner delaySpinner;
    private TextView backgroundText, currentFontText;
    /**
     * The row that gets the image path when a result with request code 101 arrives. It is set when
     * an image item is created, or by setSelectedItemView.
     */
    private InputItemView selectedItemView;
    private View textSizeUpView, textSizeDownView;
    /**
     * Passed to EasyPermissions when storage permission is requested before picking a background
     * image.
     */
    private int permissionRequestCode = 2114;

    private ImageView boldImage, underlineImage, italicImage, strikeImage;
    private Switch hideFrameSwitch;
    private Switch showOnSwitch;
    private TextView pickShowOnText;
    private View imageSizeUpView, imageSizeDownView;

    private View templateView;
    private View newHintView;
    private View settingShowView;
    /**
     * Set by openTemplateList. Once true, saving a design no longer starts the flash animation on
     * templateView.
     */
    private boolean listOpened;
    /**
     * Request code for the design list. onActivityResult matches it to load a design returned as
     * JSON under "OBJ".
     */
    private int listRequestCode = 20101;
    /**
     * Read from a boolean resource. When true, the speed buttons step by 4 instead of 2.
     */
    private boolean isTablet;
    /**
     * True when the fragment opens with no items. The first text item created afterwards plays a
     * bounce animation and clears this flag.
     */
    private boolean firstItemPending;
    private View noBackgroundText, newItemView;
    private View pickFontView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated. Without it, the bus would keep calling
        // onSelectDesign on a fragment whose views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        newHintView = view.findViewById(R.id.ivNew);
        showOnSwitch = view.findViewById(R.id.swtShowOn);
        settingShowView = view.findViewById(R.id.ivSettingShow);
        settingShowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingShowOn();
            }
        });
        pickShowOnText = view.findViewById(R.id.tvPickShowOn);
        pickShowOnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is opened with TYPE 1 and request code 1213. On RESULT_OK,
                // onActivityResult turns the show-on switch on and starts the service.
                Intent intent = new Intent(getContext(), MainListActivity.class);
                intent.putExtra("TYPE", 1);
                startActivityForResult(intent, 1213);
            }
        });

        // The "FIRSTT_SHOW_ON_PHONE" key stays false until showFirstShowOnHint runs. Until then
        // the badge view is visible and shakes.
        boolean isFirstShowOn = PrefsManager.getInstance().getBoolean("FIRSTT_SHOW_ON_PHONE", false);
        if (!isFirstShowOn) {
            newHintView.setVisibility(View.VISIBLE);
            newHintView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the animation starts after layout has given the view a size. It
                    // repeats 1000 times at 1000 ms each, so in practice it runs until the view is
                    // hidden.
                    YoYo.with(Techniques.Tada).repeat(1000).duration(1000).playOn(newHintView);
                }
            });
        }

        // Show-on counts as enabled only when the SHOW_ON_PHONE flag is set and LED_SHOW_ON holds
        // a non-empty design string. A flag with no stored design is treated as off.
        boolean isShowOnPhone = PrefsManager.getInstance().getBoolean("SHOW_ON_PHONE", false);
        if (isShowOnPhone) {
            String showOnConfig = PrefsManager.getInstance().getString("LED_SHOW_ON");
            if (showOnConfig == null || showOnConfig.length() == 0) {
                isShowOnPhone = false;
            }
        }
        // Passing true here also restarts the overlay service and may show the first-time dialog,
        // so opening the screen can start the service.
        setShowOnState(isShowOnPhone);
        showOnSwitch.setChecked(isShowOnPhone);
        showOnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked is read after the click has toggled the switch. One of three branches
                // follows: the MIUI overlay check (skipped once NotCheckMiu is stored), the API
                // 23+ overlay permission check, or the stored-design check.
                boolean isChecked = showOnSwitch.isChecked();
                //if xiaomi phone
                if (!PrefsManager.getInstance().getBoolean("NotCheckMiu", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && MiuiUtils.isMiui() && !MiuiUtils.hasMiuiOverlayPermission(getActivity())) {
                    // The switch is forced off before the dialog. The MIUI settings screen reports
                    // back through overlayRequestCode, whose result handler decides whether to
                    // start the service.
                    showOnSwitch.setChecked(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getContext().getString(R.string.xiaomi)).setNegativeButton(R.string.setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // If the MIUI permission intent cannot be built or started,
                                // NotCheckMiu is stored as true. Later clicks then skip the MIUI
                                // branch and fall through to the standard overlay check.
                                Intent intent = MiuiUtils.getMiuiPermissionIntent(getActivity(), getContext().getPackageName());
                                startActivityForResult(intent, overlayRequestCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                                PrefsManager.getInstance().putBoolean("NotCheckMiu", true);
                            }

                        }
                    }).setCancelable(true);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
                    // Without overlay permission, the switch is turned back off and any running
                    // service is stopped before the system overlay settings screen for this
                    // package opens.
                    showOnSwitch.setChecked(false);
                    getActivity().stopService(new Intent(getActivity(), ShowLedService.class));
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(intent, overlayRequestCode);
                } else {
                    // Permission is in place here. Whether the switch can turn on now depends only
                    // on whether a design is already stored for show-on.
                    String showOnConfig = PrefsManager.getInstance().getString("LED_SHOW_ON");
                    if (showOnConfig == null || showOnConfig.length() <= 0) {
                        showOnSwitch.setChecked(false);
                        setShowOnState(false);
                        PrefsManager.getInstance().putBoolean("SHOW_ON_PHONE", false);
                        // If saved designs exist, the user picks one from the list (TYPE 1, code
                        // 1213). The result handler then stores the choice and turns the switch
                        // on.
                        List<InputDataConfig> listShowOn = SavedListRepository.getInstance().loadList();
                        if (listShowOn != null && listShowOn.size() > 0) {
                            Intent intent = new Intent(getContext(), MainListActivity.class);
                            intent.putExtra("TYPE", 1);
                            startActivityForResult(intent, 1213);
                        } else if (inputConfig != null && inputConfig.getInputDataList() != null && inputConfig.getInputDataList().size() > 0) {
                            // With no saved designs but a non-empty current design, the user is
                            // asked to use it. On agree, its JSON is stored under LED_SHOW_ON and
                            // show-on is switched on. Cancel leaves it off.
                            new MaterialDialog.Builder(getContext()).content(R.string.confirm_pick_current_show_on).positiveText(R.string.agree).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    showOnSwitch.setChecked(true);
                                    PrefsManager.getInstance().putBoolean("SHOW_ON_PHONE", true);
                                    PrefsManager.getInstance().putString("LED_SHOW_ON", GsonHelper.getInstance().toJson(inputConfig));
                                    setShowOnState(true);
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                }
                            }).show();

                        } else {
                            // There is nothing to show. The dialog only informs the user, and the
                            // switch stays off.
                            new MaterialDialog.Builder(getContext()).content(R.string.confirm_no_pick_current_show_on).positiveText(R.string.agree).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                }
                            }).show();
                        }
                    } else {
                        // A design is already stored, so the new switch state is simply persisted
                        // and applied. This starts or stops the service.
                        PrefsManager.getInstance().putBoolean("SHOW_ON_PHONE", isChecked);
                        setShowOnState(isChecked);
                    }
                }
            }
        });

        isTablet = getResources().getBoolean(R.bool.isTab);
        EventBus.getDefault().register(this);
        // The default design gets a fresh UUID and TimeUpdateFrame 1, which also serves as the
        // delay spinner's index below.
        inputConfig = new InputDataConfig();
        inputConfig.setId(UUID.randomUUID().toString());
        inputConfig.setTimeUpdateFrame(1);
        // A design saved under Current_Config by saveCurrentConfig replaces the default. If
        // parsing throws, the default built above is kept.
        String inputConfigJson = PrefsManager.getInstance().getString("Current_Config");
        if (inputConfigJson != null && inputConfigJson.length() > 0) {
            try {
                inputConfig = GsonHelper.getInstance().fromJson(inputConfigJson, InputDataConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Gson's fromJson can return null, for example for the JSON literal null, so the default
        // is rebuilt here. The code below assumes inputConfig is non-null.
        if (inputConfig == null) {
            inputConfig = new InputDataConfig();
            inputConfig.setId(UUID.randomUUID().toString());
            inputConfig.setTimeUpdateFrame(1);
        }
        backgroundText = view.findViewById(R.id.tvBackground);
        noBackgroundText = view.findViewById(R.id.tvNoBackground);
        noBackgroundText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the image redraws the preview with no image, and refreshBackgroundLabel
                // hides this button again.
                inputConfig.setBackgroundImage(null);
                previewView.updateBackground();
                refreshBackgroundLabel();
            }
        });
        refreshBackgroundLabel();
        templateView = view.findViewById(R.id.tvChoiseTemplate);
        templateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Inside MainActivity, the list opens only from the ad callback. It opens
                    // whether or not an ad loaded, because isLoaded is ignored.
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showAdThen(new MainActivity.AdCallback() {
                            @Override
                            public void onFinished(boolean isLoaded) {
                                openTemplateList();
                            }
                        });

                    } else {
                        openTemplateList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        optionBorderLayout = view.findViewById(R.id.llOptionBorder);

        view.findViewById(R.id.tvBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both storage permissions must be held before the gallery opens; otherwise
                    // they are requested, using permissionRequestCode.
                    String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Request code 10121 routes the picked image to the background branch of
                        // onActivityResult.
                        startActivityForResult(pickPhoto, 10121);
                    } else {
                        // The permission result goes to the activity that was passed in. Nothing
                        // in this fragment reopens the gallery after a grant, so the user taps
                        // again.
                        EasyPermissions.requestPermissions(getActivity(), getString(R.string.permission_storage), permissionRequestCode, perms);
                    }
                } catch (Exception ex) {
                }
            }
        });
        view.findViewById(R.id.llSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only designs with at least one item are saved. An empty design gets an error
                    // toast instead.
                    if (inputConfig.getInputDataList() != null && inputConfig.getInputDataList().size() > 0) {
                        // Stored twice: as the current design, restored on the next onViewCreated,
                        // and as a new entry in the saved-design list.
                        saveCurrentConfig();
                        SavedListRepository.getInstance().save(inputConfig);
                        if (!listOpened) {
                            // The template button flashes 50 times at 2000 ms to point at the
                            // saved list, until openTemplateList stops it.
                            saveAnimation = YoYo.with(Techniques.Flash).repeat(50).duration(2000).playOn(templateView);
                        }
                        Toasty.success(getActivity(), getString(R.string.save_success), Toast.LENGTH_SHORT, true).show();
                        try {
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).showAdThenCallback(new MainActivity.AdCallback() {
                                    @Override
                                    public void onFinished(boolean isLoaded) {

                                    }
                                }, 3);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toasty.error(getActivity(), getString(R.string.error_save_design), Toast.LENGTH_SHORT, true).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.error_unknow, Toast.LENGTH_SHORT).show();
                }
            }
        });
        view.findViewById(R.id.llShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputConfig.getInputDataList() != null && inputConfig.getInputDataList().size() > 0) {
                    ShareSheet shareSheet = new ShareSheet();
                    // The share sheet receives the whole design as Gson JSON, the same format that
                    // onActivityResult and onSelectDesign parse.
                    shareSheet.setEncodedText(GsonHelper.getInstance().toJson(inputConfig));
                    shareSheet.show(getChildFragmentManager(), shareSheet.getTag());
                    // Gives about a one-in-three chance of an ad; see maybeShowAd.
                    maybeShowAd(3);
                } else {
                    Toast.makeText(getActivity(), R.string.error_share_design, Toast.LENGTH_SHORT).show();
                }
            }
        });
        borderSwitch = view.findViewById(R.id.swtBorder);
        // The state is set before the listener is attached, so the initial load does not fire
        // onCheckedChanged.
        borderSwitch.setChecked(inputConfig.isDisplayBorder());
        borderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // refreshBorder calls borderSwitch.setChecked with the value it already has. A
                // CompoundButton only notifies on an actual change, so this does not loop back
                // into the listener.
                inputConfig.setDisplayBorder(isChecked);
                previewView.updateBorder();
                refreshBorder();
            }
        });
        hideFrameSwitch = view.findViewById(R.id.swtHideFrame);
        // Same order as the border switch: state first, then the listener, so restoring the design
        // does not count as a user change.
        hideFrameSwitch.setChecked(inputConfig.isHideFrame());
        hideFrameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                inputConfig.setHideFrame(isChecked);
                previewView.updateFrame();
                refreshBorder();
            }
        });
        view.findViewById(R.id.tvCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a non-empty design, Agree saves it to the list before resetting and Cancel
                // discards it. Both remove Current_Config so a restart does not bring the old
                // design back. An empty design resets without asking.
                if (inputConfig.getInputDataList() != null && inputConfig.getInputDataList().size() > 0) {
                    new MaterialDialog.Builder(getContext()).content(R.string.confirm_save_before_new).positiveText(R.string.agree).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            PrefsManager.getInstance().remove("Current_Config");
                            SavedListRepository.getInstance().save(inputConfig);
                            resetConfig();
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            PrefsManager.getInstance().remove("Current_Config");
                            resetConfig();
                        }
                    }).show();

                } else {
                    resetConfig();
                }
            }
        });

        currentFontText = view.findViewById(R.id.tvCurrentFont);
        pickFontView = view.findViewById(R.id.tvPickFont);
        pickFontView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A new sheet is built on each tap. Its listener dismisses it after handling
                    // any choice.
                    final FontPickerSheet fontPickerSheet = new FontPickerSheet();
                    fontPickerSheet.setLabel(getString(R.string.app_name));
                    fontPickerSheet.setListener(new FontListAdapter.OnFontSelectListener() {
                        @Override
                        public void onItemClick(OptionMenu item) {
                            try {
                                // A non-empty source is a font path. It becomes the design font
                                // and is copied onto text items (type 0) whose isEdit() is false.
                                // Other items keep their own font.
                                if (item != null && item.getSource() != null && item.getSource().length() > 0) {
                                    inputConfig.setFont(item.getSource());
                                    if (inputConfig != null && inputConfig.getInputDataList() != null) {
                                        for (InputData data : inputConfig.getInputDataList()) {
                                            if (data.getType() == 0 && !data.isEdit()) {
                                                data.setFont(inputConfig.getFont());
                                            }
                                        }
                                    }
                                    previewView.updateTextStyle();
                                    currentFontText.setText(AssetUtils.getFileName(item.getSource()));
                                } else if (item != null && item.getType() == 4) {
                                    inputConfig.setFont(null);
                                    currentFontText.setText(R.string.font_default);
                                    previewView.updateTextStyle();
                                }
                                // The sheet closes even when the chosen item matched neither
                                // branch. In that case nothing changes.
                                fontPickerSheet.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    fontPickerSheet.show(getChildFragmentManager(), fontPickerSheet.getTag());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        updateFontLabel();

        boldImage = view.findViewById(R.id.imgBold);
        italicImage = view.findViewById(R.id.imgItalic);
        underlineImage = view.findViewById(R.id.imgUnderline);
        strikeImage = view.findViewById(R.id.imgStrike);

        boldImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each style toggle follows the same three steps: flip the flag in the config,
                // update the icon highlight from the new value, then restyle the preview text.
                inputConfig.setBold(!inputConfig.isBold());
                setStyleHighlight(boldImage, inputConfig.isBold());
                previewView.updateTextStyle();
            }
        });
        strikeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputConfig.setStrike(!inputConfig.isStrike());
                setStyleHighlight(strikeImage, inputConfig.isStrike());
                previewView.updateTextStyle();
            }
        });
        italicImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputConfig.setItaly(!inputConfig.isItaly());
                setStyleHighlight(italicImage, inputConfig.isItaly());
                previewView.updateTextStyle();
            }
        });
        underlineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputConfig.setUnder(!inputConfig.isUnder());
                setStyleHighlight(underlineImage, inputConfig.isUnder());
                previewView.updateTextStyle();
            }
        });

        mainLayout = view.findViewById(R.id.llMain);
        // previewView has its config set before the finish callback is attached. The callback
        // later reads inputConfig's list, so the config must already be assigned.
        previewView = new LedDisplayView(getContext(), 0);
        previewView.setInputDataConfig(inputConfig);
        // Runs once the preview reports it has finished. It loads the item list, applies every
        // whole-design setting (colors, size, style, border, background), then binds the activity.
        previewView.setCallback(new LedDisplayView.OnFinishListener() {
            @Override
            public void onFinished() {
                previewView.setListData(inputConfig.getInputDataList());
                previewView.reloadItems();
                refreshPreview();
                previewView.updateBorder();
                previewView.updateBackground();
                previewView.bindActivity(getActivity());
            }
        });
        // The view is added to the layout before updateFrame and startAutoFit run, so both act on
        // an attached view.
        mainLayout.addView(previewView);
        previewView.updateFrame();
        previewView.startAutoFit();
        inputListLayout = view.findViewById(R.id.llInput);
        newItemView = view.findViewById(R.id.llNew);
        textSizeDownView = view.findViewById(R.id.tvDownSize);
        textSizeUpView = view.findViewById(R.id.tvUpSize);
        imageSizeUpView = view.findViewById(R.id.tvUpSizeImg);
        imageSizeDownView = view.findViewById(R.id.tvDownSizeImg);
        blinkNoneText = view.findViewById(R.id.tvBlinkNone);
        blinkNoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text blink modes are 0 to 3. Only the config and the label highlight change
                // here; the preview is not told.
                inputConfig.setBlink(0);
                refreshBlinkTexts();

            }
        });
        blink1Text = view.findViewById(R.id.tvBlink1);
        blink1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputConfig.setBlink(1);
                refreshBlinkTexts();
            }
        });
        blink2Text = view.findViewById(R.id.tvBlink2);
        blink2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputConfig.setBlink(2);
                refreshBlinkTexts();
            }
        });
        blink3Text = view.findViewById(R.id.tvBlink3);
        blink3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputConfig.setBlink(3);
                refreshBlinkTexts();
            }
        });
        directionLeftText = view.findViewById(R.id.tvLeft);
        directionLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direction 0 is left and 1 is right. refreshDirectionTexts recognises only these
                // two values.
                inputConfig.setDirection(0);
                refreshDirectionTexts();
            }
        });
        directionRightText = view.findViewById(R.id.tvRight);
        directionRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputConfig.setDirection(1);
                refreshDirectionTexts();
            }
        });
        borderStyle1Text = view.findViewById(R.id.tvStyle1);
        borderStyle1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Border styles are 0 to 2. The preview redraws first, then refreshBorderStyle
                // highlights the chosen label.
                inputConfig.setBorderStyle(0);
                previewView.updateBorder();
                refreshBorderStyle();
            }
        });
        borderStyle2Text = view.findViewById(R.id.tvStyle2);
        borderStyle2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputConfig.setBorderStyle(1);
                previewView.updateBorder();
                refreshBorderStyle();
            }
        });
        borderStyle3Text = view.findViewById(R.id.tvStyle3);
        borderStyle3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputConfig.setBorderStyle(2);
                previewView.updateBorder();
                refreshBorderStyle();
            }
        });
        borderColorView = view.findViewById(R.id.vBoderColor);
        borderColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The picker opens on the current border color. onColorChanged only previews
                    // on the swatch. onColorPicked commits to the config and preview. onCancel
                    // sets the swatch to the color the dialog passes back.
                    ColorPickerDialog dialog = new ColorPickerDialog(getActivity(), inputConfig.getColorBorder());
                    dialog.setListener(new ColorPickerDialog.ColorPickerListener() {
                        @Override
                        public void onColorChanged(int color) {
                            try {
                                borderColorView.setBackgroundColor(color);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onColorPicked(int color) {
                            try {
                                borderColorView.setBackgroundColor(color);
                                inputConfig.setColorBorder(color);
                                previewView.updateBorderColor();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel(int color) {
                            try {
                                borderColorView.setBackgroundColor(color);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        borderBlinkNoneText = view.findViewById(R.id.tvBlinkBorderNone);
        borderBlinkNoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Border blink modes are 0 to 3. The four handlers differ only in the value and
                // the order of the redraw and relabel calls.
                inputConfig.setBorderBlink(0);
                refreshBorderBlink();
                previewView.updateBorder();
            }
        });
        borderBlink1Text = view.findViewById(R.id.tvBlinkBorder1);
        borderBlink1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputConfig.setBorderBlink(1);
                previewView.updateBorder();
                refreshBorderBlink();
            }
        });
        borderBlink2Text = view.findViewById(R.id.tvBlinkBorder2);
        borderBlink2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputConfig.setBorderBlink(2);
                previewView.updateBorder();
                refreshBorderBlink();
            }
        });
        borderBlink3Text = view.findViewById(R.id.tvBlinkBorder3);
        borderBlink3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputConfig.setBorderBlink(3);
                previewView.updateBorder();
                refreshBorderBlink();
            }
        });
        // Shows or hides the border options block to match the loaded design, and highlights its
        // current style and blink.
        refreshBorder();
        textSizeUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text size is an offset of zero or less, moved in steps of 10. Going up adds 10
                // and clamps at 0: -25 becomes -15, -5 becomes 0 (5 clamped). Any value at or
                // above 0 snaps to 0.
                if (inputConfig.getTextSize() < 0) {
                    int newSize = inputConfig.getTextSize() + 10;
                    if (newSize > 0) {
                        newSize = 0;
                    }
                    inputConfig.setTextSize(newSize);
                    previewView.updateTextSize();
                } else {
                    inputConfig.setTextSize(0);
                    previewView.updateTextSize();
                }
            }
        });
        textSizeDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going down subtracts 10 while the size is above -60. From 0 that gives -10
                // through -60 in six taps, and then the button stops changing anything.
                if (inputConfig.getTextSize() > -60) {
                    inputConfig.setTextSize(inputConfig.getTextSize() - 10);
                    previewView.updateTextSize();
                }
            }
        });
        imageSizeUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image size follows the same rules as text size: an offset of zero or less in
                // steps of 10, with up clamped at 0.
                if (inputConfig.getImageSize() < 0) {
                    int newSize = inputConfig.getImageSize() + 10;
                    if (newSize > 0) {
                        newSize = 0;
                    }
                    inputConfig.setImageSize(newSize);
                    previewView.updateImageSize();
                } else {
                    inputConfig.setImageSize(0);
                    previewView.updateImageSize();
                }
            }
        });
        imageSizeDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputConfig.getImageSize() > -60) {
                    inputConfig.setImageSize(inputConfig.getImageSize() - 10);
                    previewView.updateImageSize();
                }
            }
        });
        view.findViewById(R.id.tvUpSpeech).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speed rises by 4 on tablets and 2 on phones, only while it is below 80. The step
                // is not clamped, so 79 becomes 81 on a phone or 83 on a tablet.
                if (inputConfig.getSpeech() < 80) {
                    if (isTablet) {
                        inputConfig.setSpeech(inputConfig.getSpeech() + 4);
                    } else {
                        inputConfig.setSpeech(inputConfig.getSpeech() + 2);
                    }
                    previewView.updateSpeed();
                }
            }
        });
        view.findViewById(R.id.tvDownSpeech).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speed falls by the same step and is clamped at -20. For example, on a tablet -18
                // becomes -22, which is clamped to -20.
                if (inputConfig.getSpeech() > -20) {
                    int newSpeed = 0;
                    if (isTablet) {
                        newSpeed = inputConfig.getSpeech() - 4;
                    } else {
                        newSpeed = inputConfig.getSpeech() - 2;
                    }
                    if (newSpeed < -20) {
                        newSpeed = -20;
                    }
                    inputConfig.setSpeech(newSpeed);
                    previewView.updateTextSize();
                    previewView.updateSpeed();
                }
            }
        });
        // Both swatches start with the design's colors. The pickers below open on the same values.
        backgroundColorView = view.findViewById(R.id.vBackgroundColor);
        backgroundColorView.setBackgroundColor(inputConfig.getBackgroundColor());
        textColorView = view.findViewById(R.id.vTextColor);
        textColorView.setBackgroundColor(inputConfig.getTextColor());
        textColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ColorPickerDialog dialog = new ColorPickerDialog(getActivity(), inputConfig.getTextColor());
                    dialog.setListener(new ColorPickerDialog.ColorPickerListener() {
                        @Override
                        public void onColorChanged(int color) {
                            try {
                                textColorView.setBackgroundColor(color);
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onColorPicked(int color) {
                            // The design color is committed, then pushed to items. Text items
                            // whose isEdit() is false get it through refreshEditState, and image
                            // items flagged isOrnament get it through updateImageText. All other
                            // items keep their own color.
                            try {
                                inputConfig.setTextColor(color);
                                for (InputData data : inputConfig.getInputDataList()) {
                                    if (data.getType() == 0 && !data.isEdit()) {
                                        data.setTextColor(inputConfig.getTextColor());
                                        data.getDisplayView().refreshEditState();
                                    } else if (data.getType() == 1 && data.isOrnament()) {
                                        data.setTextColor(inputConfig.getTextColor());
                                        data.getDisplayView().updateImageText();
                                    }
                                }
                                textColorView.setBackgroundColor(color);
                                previewView.setItemTextColor(color);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel(int color) {
                            try {
                                textColorView.setBackgroundColor(color);
                            } catch (Exception ex) {
                            }
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        backgroundColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ColorPickerDialog dialog = new ColorPickerDialog(getActivity(), inputConfig.getBackgroundColor());
                    dialog.setListener(new ColorPickerDialog.ColorPickerListener() {
                        @Override
                        public void onColorChanged(int color) {
                            try {
                                backgroundColorView.setBackgroundColor(color);
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onColorPicked(int color) {
                            try {
                                // Every item's display view redraws its background as well as the
                                // preview itself, so items and frame match.
                                inputConfig.setBackgroundColor(color);
                                for (InputData data : inputConfig.getInputDataList()) {
                                    data.getDisplayView().updateBackground();
                                }
                                backgroundColorView.setBackgroundColor(color);
                                previewView.setBackgroundColor(color);
                                previewView.setItemBackgroundColor(color);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel(int color) {
                            try {
                                backgroundColorView.setBackgroundColor(color);
                            } catch (Exception ex) {
                            }
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            // With an empty design, the add button bounces 50 times at 2000 ms, posted to run
            // after layout. The button's click handler stops it.
            if (inputConfig == null || inputConfig.getInputDataList() == null || inputConfig.getInputDataList().size() == 0) {
                firstItemPending = true;
                newItemView.post(new Runnable() {
                    @Override
                    public void run() {
                        bounceAnimation = YoYo.with(Techniques.Bounce).repeat(50).duration(2000).playOn(newItemView);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        view.findViewById(R.id.tvNoSpeech).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets speed straight to -20, the lower bound used by the down button, and
                // restarts the preview animation.
                inputConfig.setSpeech(-20);
                previewView.restartAnimation();
            }
        });

        newItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (bounceAnimation != null) {
                        bounceAnimation.stop(true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Offers the new_action entries with the first one preselected. Position 0 creates
                // a text item; any other position creates an image item.
                new MaterialDialog.Builder(getActivity()).items(R.array.new_action).itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View listItemView, int position, CharSequence text) {
                        if (position == 0) {
                            final InputItemView itemView = new InputItemView(getContext());
                            itemView.setMainActivityFragment(MainActivityFragment.this);
                            itemView.setInputConfig(inputConfig);
                            InputData data = new InputData();
                            try {
                                // The new item first copies the design's fields, so it starts with
                                // the current style. If copying throws, the item keeps its
                                // defaults. Id, color and size are then set explicitly either way.
                                FieldCopier.copyFields(data, inputConfig);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            data.setId(UUID.randomUUID().toString());
                            data.setTextColor(inputConfig.getTextColor());
                            data.setTextSize(inputConfig.getTextSize());
                            // The row is bound and put into edit mode before the data joins the
                            // config list and the row joins the layout.
                            itemView.bindAndEdit(data);
                            inputConfig.getInputDataList().add(data);
                            inputListLayout.addView(itemView);
                            if (firstItemPending) {
                                firstItemPending = false;
                                itemView.startBounceAnimation();
                            }
                            itemView.setCallBack(new InputItemView.Listener() {
                                @Override
                                public void onChanged() {
                                    // Items enter the preview only when their row reports a
                                    // change, not when they are created, so an untouched new item
                                    // is not drawn.
                                    previewView.addItem(itemView.getInputData());
                                    previewView.reloadItems();
                                }

                                @Override
                                public void onDelete(InputItemView deletedView) {
                                    inputListLayout.removeView(deletedView);
                                    // A delete removes the data from all three places: the row
                                    // layout, the config list and the preview. This keeps them
                                    // consistent for later saves.
                                    inputConfig.getInputDataList().remove(deletedView.getInputData());
                                    previewView.removeItem(itemView.getInputData());
                                    previewView.reloadItems();
                                }

                                @Override
                                public void onStyleChanged(InputItemView changedView) {
                                    previewView.reloadItems();
                                }

                                @Override
                                public void onColorChanged(InputItemView changedView, String itemId) {
                                    previewView.setTextColorById(itemId);
                                }

                                @Override
                                public void onFontChanged(InputItemView changedView, String itemId) {
                                    previewView.applyStyleById(itemId);
                                }
                            });
                        } else {
                            final InputItemView itemView = new InputItemView(getContext());
                            itemView.setInputConfig(inputConfig);
                            itemView.setMainActivityFragment(MainActivityFragment.this);
                            InputData data = new InputData();
                            data.setId(UUID.randomUUID().toString());
                            // Type 1 marks an image item. loadInputItems binds any type other than
                            // 0 with bindImageContent.
                            data.setType(1);
                            data.setTextColor(inputConfig.getTextColor());
                            data.setTextSize(inputConfig.getTextSize());
                            itemView.bindImage(data, MainActivityFragment.this);
                            inputConfig.getInputDataList().add(data);
                            inputListLayout.addView(itemView);
                            // The new image row becomes the target for the image-pick result with
                            // request code 101 in onActivityResult.
                            selectedItemView = itemView;
                            itemView.setCallBack(new InputItemView.Listener() {
                                @Override
                                public void onChanged() {
                                    previewView.addItem(itemView.getInputData());
                                    previewView.reloadItems();
                                }

                                @Override
                                public void onDelete(InputItemView deletedView) {
                                    inputListLayout.removeView(deletedView);
                                    inputConfig.getInputDataList().remove(deletedView.getInputData());
                                    previewView.removeItem(itemView.getInputData());
                                    previewView.reloadItems();
                                }

                                @Override
                                public void onStyleChanged(InputItemView changedView) {
                                }

                                @Override
                                public void onColorChanged(InputItemView changedView, String itemId) {
                                }

                                @Override
                                public void onFontChanged(InputItemView changedView, String itemId) {
                                }
                            });
                        }
                        return true;
                    }
                }).positiveText(R.string.choose).show();
            }
        });
        // Builds rows and preview items for whatever design was restored above. The list layout is
        // still empty at this point.
        loadInputItems();
        view.findViewById(R.id.llRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppHelper.openDeveloperPage(getActivity());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        View removeAdsView = view.findViewById(R.id.llMore);
        removeAdsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The remove-ads purchase is left to MainActivity. Billing errors and any
                    // other failure are only logged.
                    Activity activity = getActivity();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).buyRemoveAds();
                    }
                } catch (BillingHelper.IabException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        delaySpinner = view.findViewById(R.id.spnDelay);
        // The spinner index is stored directly as timeUpdateFrame, so the spinner's item order
        // decides what each stored value means.
        delaySpinner.setSelection(inputConfig.getTimeUpdateFrame());
        delaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                inputConfig.setTimeUpdateFrame(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        try {
            // Once IsBilling1 is stored, the remove-ads entry is hidden and replaced by a link to
            // the app's store page.
            boolean removeAdsBought = PrefsManager.getInstance().getBoolean("IsBilling1", false);
            if (removeAdsBought) {
                View storePageView = view.findViewById(R.id.tvRate2);
                removeAdsView.setVisibility(View.GONE);
                storePageView.setVisibility(View.VISIBLE);
                storePageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.openStorePage(getActivity(), getActivity().getPackageName());
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stopping saveAnimation and setting listOpened here means later saves no longer flash the
     * template button.
     */
    public void openTemplateList() {
        startActivityForResult(new Intent(getActivity(), MainListActivity.class), listRequestCode);
        if (saveAnimation != null) {
            saveAnimation.stop();
        }
        listOpened = true;
    }

    /**
     * Runs once. It stores the key as true, hides the badge and shows a dialog that cannot be
     * cancelled and offers to open show-on settings.
     */
    public void showFirstShowOnHint() {
        boolean isFirstShowOn = PrefsManager.getInstance().getBoolean("FIRSTT_SHOW_ON_PHONE", false);
        if (!isFirstShowOn) {
            PrefsManager.getInstance().putBoolean("FIRSTT_SHOW_ON_PHONE", true);
            newHintView.setVisibility(View.GONE);
            new MaterialDialog.Builder(getContext()).cancelable(false).content(R.string.confirm_first_on_show_on).positiveText(R.string.move_it).positiveColor(getResources().getColor(R.color.colorAccent)).negativeColor(getResources().getColor(R.color.colorPrimary)).negativeText(R.string.ignore).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    openSettingShowOn();
                }
            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {

                }
            }).show();
        }
    }

    /**
     * Started through the context with NEW_TASK and CLEAR_TOP. Its result never comes back to
     * onActivityResult, and failures are only logged.
     */
    public void openSettingShowOn() {
        try {
            Intent intent = new Intent(getContext(), SettingShowOnActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getContext().startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passing true shows the first-time hint, restarts the service and shows both show-on
     * controls. Passing false stops the service and hides the settings icon. The pick text then
     * reappears unless the badge is still visible.
     */
    public void setShowOnState(boolean isShow) {
        if (isShow) {
            showFirstShowOnHint();
            restartShowService();
            settingShowView.setVisibility(View.VISIBLE);
            pickShowOnText.setVisibility(View.VISIBLE);
            newHintView.setVisibility(View.GONE);
        } else {
            try {
                getActivity().stopService(new Intent(getActivity(), ShowLedService.class));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            pickShowOnText.setVisibility(View.GONE);
            settingShowView.setVisibility(View.GONE);
            if (newHintView.getVisibility() == View.VISIBLE) {
                settingShowView.setVisibility(View.GONE);
            } else {
                pickShowOnText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The service is stopped first so it restarts with the current LED_SHOW_ON design. On API 23+
     * without overlay permission, the settings screen opens instead, and the overlayRequestCode
     * result handler starts the service later.
     */
    public void restartShowService() {
        getActivity().stopService(new Intent(getActivity(), ShowLedService.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, overlayRequestCode);
            } else {
                getActivity().startService(new Intent(getActivity(), ShowLedService.class));
            }

        } else {
            getActivity().startService(new Intent(getActivity(), ShowLedService.class));
        }
    }

    /**
     * Only a MainActivity host can show the ad. The callback is empty, so nothing waits on it.
     */
    public void showAd() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showAdThen(new MainActivity.AdCallback() {
                @Override
                public void onFinished(boolean isLoaded) {
                }
            });
        }
    }


    /**
     * Shared by the MIUI, system overlay and restart paths. onActivityResult handles it outside
     * the RESULT_OK check and decides by calling Settings.canDrawOverlays.
     */
    public static int overlayRequestCode = 5469;

    /**
     * The condition reduces to: ISREMOVEAD not stored and ISSHOWADS true (the default).
     * nextInt(random) returns 0 to random-1 and only 1 shows an ad, so the chance is 1/random.
     * With 1 it never shows, and 0 or less throws IllegalArgumentException.
     */
    public void maybeShowAd(int random) {
        boolean isBought = PrefsManager.getInstance().getBoolean("ISREMOVEAD", false);
        if ((isBought || PrefsManager.getInstance().getBoolean("ISSHOWADS", true)) && !isBought) {
            if (!AdManager.isAdsEnded()) {
                Random rand = new Random();
                int n = rand.nextInt(random);
                if (n == 1) {
                    showAd();
                }
            }
        }
    }

    /**
     * Handles to the running animations, kept so the new-item and template handlers can stop them.
     */
    private YoYo.YoYoString bounceAnimation;
    private YoYo.YoYoString saveAnimation;


    /**
     * Shows the font path's file name as given by AssetUtils, or the default-font label when the
     * path is null or empty.
     */
    public void updateFontLabel() {
        if (inputConfig.getFont() != null && inputConfig.getFont().length() > 0) {
            currentFontText.setText(AssetUtils.getFileName(inputConfig.getFont()));
        } else {
            currentFontText.setText(getContext().getString(R.string.font_default));
        }
    }

    /**
     * Written under Current_Config, the key that onViewCreated reads back at startup and that the
     * create flow removes.
     */
    public void saveCurrentConfig() {
        if (inputConfig != null) {
            PrefsManager.getInstance().putString("Current_Config", GsonHelper.getInstance().toJson(inputConfig));
        }
    }

    /**
     * Calling setChecked here keeps the switch in line with the config after a design is loaded or
     * reset. The style, blink and color controls refresh only when the border is on.
     */
    private void refreshBorder() {
        if (inputConfig.isDisplayBorder()) {
            refreshBorderStyle();
            refreshBorderBlink();
            borderColorView.setBackgroundColor(inputConfig.getColorBorder());
            optionBorderLayout.setVisibility(View.VISIBLE);
            borderSwitch.setChecked(true);
        } else {
            optionBorderLayout.setVisibility(View.GONE);
            borderSwitch.setChecked(false);
        }
    }

    private void refreshBorderStyle() {
        // Highlights the selected style label and greys the other two. A value outside 0 to 2
        // leaves all three colors as they were.
        switch (inputConfig.getBorderStyle()) {
            case 0:
                borderStyle1Text.setTextColor(getResources().getColor(R.color.colorPrimary));
                borderStyle2Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                borderStyle3Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                break;
            case 1:
                borderStyle2Text.setTextColor(getResources().getColor(R.color.colorPrimary));
                borderStyle3Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                borderStyle1Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                break;
            case 2:
                borderStyle3Text.setTextColor(getResources().getColor(R.color.colorPrimary));
                borderStyle1Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                borderStyle2Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                break;
        }
    }

    private void refreshBorderBlink() {
        // Same scheme for border blink values 0 to 3. Any other value leaves the labels unchanged.
        switch (inputConfig.getBorderBlink()) {
            case 0:
                borderBlinkNoneText.setTextColor(getResources().getColor(R.color.colorPrimary));
                borderBlink1Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                borderBlink2Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                borderBlink3Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                break;
            case 1:
                borderBlink1Text.setTextColor(getResources().getColor(R.color.colorPrimary));
                borderBlinkNoneText.setTextColor(getResources().getColor(R.color.color_dark_2));
                borderBlink2Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                borderBlink3Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                break;
            case 2:
                borderBlink2Text.setTextColor(getResources().getColor(R.color.colorPrimary));
                borderBlinkNoneText.setTextColor(getResources().getColor(R.color.color_dark_2));
                borderBlink3Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                borderBlink1Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                break;
            case 3:
                borderBlink3Text.setTextColor(getResources().getColor(R.color.colorPrimary));
                borderBlinkNoneText.setTextColor(getResources().getColor(R.color.color_dark_2));
                borderBlink2Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                borderBlink1Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                break;
        }
    }

    /**
     * Pushes the whole-design settings (background, text color, size and style) into the preview.
     * It is used after a design is bound.
     */
    private void refreshPreview() {
        previewView.setBackgroundColor(inputConfig.getBackgroundColor());
        previewView.setItemTextColor(inputConfig.getTextColor());
        previewView.updateTextSize();
        previewView.updateTextStyle();
    }

    private void refreshBlinkTexts() {
        // The default branch covers 0 and any unrecognised value, so None is highlighted whenever
        // the stored blink is not 1, 2 or 3.
        switch (inputConfig.getBlink()) {
            default:
                blinkNoneText.setTextColor(getResources().getColor(R.color.colorPrimary));
                blink1Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                blink2Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                blink3Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                break;
            case 1:
                blink1Text.setTextColor(getResources().getColor(R.color.colorPrimary));
                blink2Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                blinkNoneText.setTextColor(getResources().getColor(R.color.color_dark_2));
                blink3Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                break;
            case 2:
                blink2Text.setTextColor(getResources().getColor(R.color.colorPrimary));
                blink1Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                blinkNoneText.setTextColor(getResources().getColor(R.color.color_dark_2));
                blink3Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                break;
            case 3:
                blink3Text.setTextColor(getResources().getColor(R.color.colorPrimary));
                blink2Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                blink1Text.setTextColor(getResources().getColor(R.color.color_dark_2));
                blinkNoneText.setTextColor(getResources().getColor(R.color.color_dark_2));
                break;
        }
    }

    private void resetConfig() {
        try {
            // The new design keeps the previous text and background colors, or gray and black when
            // no config exists. It gets a fresh UUID and frame index 1.
            int textColor = Color.GRAY;
            int backgroundColor = Color.BLACK;
            if (inputConfig != null) {
                textColor = inputConfig.getTextColor();
                backgroundColor = inputConfig.getBackgroundColor();
            }
            inputConfig = new InputDataConfig();
            inputConfig.setId(UUID.randomUUID().toString());
            inputConfig.setTextColor(textColor);
            inputConfig.setBackgroundColor(backgroundColor);
            inputConfig.setTimeUpdateFrame(1);
            delaySpinner.setSelection(inputConfig.getTimeUpdateFrame());
            // The preview and its animation manager each take the new config object, then the list
            // and every control are rebound from it.
            previewView.setInputDataConfig(inputConfig);
            previewView.getAmationManager().setConfig(inputConfig);
            previewView.setListData(inputConfig.getInputDataList());
            previewView.reloadItems();
            previewView.updateBackground();
            previewView.updateFrame();
            refreshBorder();
            refreshBlinkTexts();
            refreshBackgroundLabel();
            hideFrameSwitch.setChecked(inputConfig.isHideFrame());
            textColorView.setBackgroundColor(inputConfig.getTextColor());
            backgroundColorView.setBackgroundColor(inputConfig.getBackgroundColor());
            // Old rows are dropped because they hold item data from the replaced design. The new
            // design starts with no items.
            inputListLayout.removeAllViews();
            updateFontLabel();
            refreshStyleToggles();
            refreshDirectionTexts();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The selected state uses the bg_item_selected drawable; otherwise the background is
     * transparent.
     */
    private void setStyleHighlight(ImageView imgIcon, boolean isHighlight) {
        if (isHighlight) {
            imgIcon.setBackgroundResource(R.drawable.bg_item_selected);
        } else {
            imgIcon.setBackgroundResource(android.R.color.transparent);
        }
    }


    /**
     * Callers must clear inputListLayout first, because each call adds one new row and one preview
     * item for every entry in the list. onActivityResult and onSelectDesign do this; onViewCreated
     * starts with an empty layout.
     */
    private void loadInputItems() {
        for (InputData data : inputConfig.getInputDataList()) {
            final InputItemView itemView = new InputItemView(getContext());
            itemView.setMainActivityFragment(this);
            itemView.setInputConfig(inputConfig);
            // Type 0 is bound as text. Every other type is bound as image content.
            if (data.getType() == 0) {
                itemView.bindData(data);
            } else {
                itemView.bindImageContent(data);
            }

            itemView.setCallBack(new InputItemView.Listener() {
                @Override
                public void onChanged() {
                    previewView.addItem(itemView.getInputData());
                    previewView.reloadItems();
                }

                @Override
                public void onDelete(InputItemView deletedView) {
                    try {
                        inputListLayout.removeView(deletedView);
                        inputConfig.getInputDataList().remove(deletedView.getInputData());
                        previewView.removeItem(itemView.getInputData());
                        previewView.reloadItems();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onStyleChanged(InputItemView changedView) {
                    // Restored rows react to a style change by restyling the whole preview. New
                    // text rows call reloadItems instead.
                    previewView.updateTextStyle();
                }

                @Override
                public void onColorChanged(InputItemView changedView, String itemId) {
                    previewView.setTextColorById(itemId);
                }

                @Override
                public void onFontChanged(InputItemView changedView, String itemId) {
                    previewView.applyStyleById(itemId);
                }
            });
            inputListLayout.addView(itemView);
            previewView.addItem(data);
        }
        refreshStyleToggles();
        refreshDirectionTexts();
        refreshBlinkTexts();
    }

    private void refreshStyleToggles() {
        setStyleHighlight(boldImage, inputConfig.isBold());
        setStyleHighlight(italicImage, inputConfig.isItaly());
        setStyleHighlight(underlineImage, inputConfig.isUnder());
        setStyleHighlight(strikeImage, inputConfig.isStrike());
    }

    private void refreshDirectionTexts() {
        // Left and right are highlighted against color_dark. Any value other than 0 or 1 leaves
        // both labels unchanged.
        switch (inputConfig.getDirection()) {
            case 0:
                directionLeftText.setTextColor(getResources().getColor(R.color.colorPrimary));
                directionRightText.setTextColor(getResources().getColor(R.color.color_dark));
                break;
            case 1:
                directionRightText.setTextColor(getResources().getColor(R.color.colorPrimary));
                directionLeftText.setTextColor(getResources().getColor(R.color.color_dark));
                break;
        }
    }

    private String getImagePath(Intent intent) {
        Uri selectedImage = intent.getData();
        String picturePath = "";
        String type = intent.getType();
        if (type == null) {
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
            try {
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                picturePath = c.getString(columnIndex);
            } finally {
                c.close();
            }
        }
        return picturePath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // Only successful results are dispatched by request code. The overlay code is handled
            // after this block, whatever the result code.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 101) {
                    String imageUrl = "file://" + getImagePath(intent);
                    if (selectedItemView != null) {
                        selectedItemView.setImageUrl(imageUrl);
                    }
                } else if (requestCode == listRequestCode) {
                    // The list returns the chosen design as JSON under "OBJ". A missing extra, a
                    // parse failure or a null id leaves the current design untouched.
                    InputDataConfig loadedConfig = null;
                    try {
                        String configJson = intent.getStringExtra("OBJ");
                        if (configJson != null) {
                            loadedConfig = GsonHelper.getInstance().fromJson(configJson, InputDataConfig.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (loadedConfig != null && loadedConfig.getId() != null) {
                        inputConfig = loadedConfig;
                        previewView.setInputDataConfig(inputConfig);
                        previewView.getAmationManager().setConfig(this.inputConfig);
                        previewView.setListData(this.inputConfig.getInputDataList());
                        previewView.reloadItems();
                        previewView.updateBackground();
                        previewView.restartAnimation();
                        textColorView.setBackgroundColor(inputConfig.getTextColor());
                        backgroundColorView.setBackgroundColor(inputConfig.getBackgroundColor());
                        updateFontLabel();
                        refreshBorder();
                        delaySpinner.setSelection(inputConfig.getTimeUpdateFrame());
                        hideFrameSwitch.setChecked(inputConfig.isHideFrame());
                        refreshBlinkTexts();
                        refreshBackgroundLabel();
                        // Existing rows are removed before loadInputItems so rows are not
                        // duplicated for the new design.
                        inputListLayout.removeAllViews();
                        loadInputItems();
                    }
                } else if (requestCode == 10121) {
                    // Request code 10121 sets the design's background image from the picked file,
                    // then redraws and relabels.
                    String imageUrl = "file://" + getImagePath(intent);
                    inputConfig.setBackgroundImage(imageUrl);
                    previewView.updateBackground();
                    refreshBackgroundLabel();
                } else if (requestCode == 1213) {
                    // A design picked for show-on removes the SIZE_DEFAULT_SHOW_2 preference, then
                    // turns show-on on and starts the service through setShowOnState.
                    PrefsManager.getInstance().remove("SIZE_DEFAULT_SHOW_2");
                    showOnSwitch.setChecked(true);
                    PrefsManager.getInstance().putBoolean("SHOW_ON_PHONE", true);
                    setShowOnState(true);
                }
                // After any successful result there is about a one-in-four chance of an ad.
                maybeShowAd(4);
            }
            // The service is always stopped here. It restarts only when overlay permission is now
            // held and the same rule as at startup passes: the flag is set and a non-empty
            // LED_SHOW_ON exists.
            if (requestCode == overlayRequestCode) {
                try {
                    getActivity().stopService(new Intent(getActivity(), ShowLedService.class));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(getActivity())) {

                        boolean isShow = PrefsManager.getInstance().getBoolean("SHOW_ON_PHONE", false);
                        if (isShow) {
                            String showOnConfig = PrefsManager.getInstance().getString("LED_SHOW_ON");
                            if (showOnConfig == null || showOnConfig.length() == 0) {
                                isShow = false;
                            }
                        }
                        if (isShow) {
                            getActivity().startService(new Intent(getActivity(), ShowLedService.class));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void refreshBackgroundLabel() {
        try {
            // With an image set, the label shows its file name and the clear button appears.
            // Otherwise the pick prompt shows and the clear button is hidden.
            if (inputConfig.getBackgroundImage() != null && inputConfig.getBackgroundImage().length() > 0) {
                backgroundText.setText(AssetUtils.getFileName(inputConfig.getBackgroundImage()));
                noBackgroundText.setVisibility(View.VISIBLE);
            } else {
                backgroundText.setText(R.string.pick_background);
                noBackgroundText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sets which row a later image result with request code 101 updates.
     */
    public void setSelectedItemView(InputItemView selectedItemView) {
        this.selectedItemView = selectedItemView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectDesign(EventSelectedDesign event) {
        try {
            InputDataConfig loadedConfig = null;
            try {
                String configJson = event.getInputDataConfig();
                if (configJson != null) {
                    loadedConfig = GsonHelper.getInstance().fromJson(configJson, InputDataConfig.class);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (loadedConfig != null && loadedConfig.getId() != null) {
                inputConfig = loadedConfig;
                previewView.getAmationManager().setConfig(this.inputConfig);
                previewView.setInputDataConfig(inputConfig);
                previewView.setListData(this.inputConfig.getInputDataList());
                previewView.reloadItems();
                previewView.updateBackground();
                previewView.updateFrame();
                previewView.restartAnimation();
                textColorView.setBackgroundColor(inputConfig.getTextColor());
                backgroundColorView.setBackgroundColor(inputConfig.getBackgroundColor());
                updateFontLabel();
                refreshBorder();
                delaySpinner.setSelection(inputConfig.getTimeUpdateFrame());
                hideFrameSwitch.setChecked(inputConfig.isHideFrame());
                refreshBlinkTexts();
                refreshPreview();
                refreshBackgroundLabel();
                inputListLayout.removeAllViews();
                loadInputItems();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playDesign() {
        // The design is saved before RunActivity starts with its JSON under "OBJ". The activity
        // starts even for an empty design; the warning toast then appears on top.
        Intent intent = new Intent(getActivity(), RunActivity.class);
        saveCurrentConfig();
        intent.putExtra("OBJ", GsonHelper.getInstance().toJson(inputConfig));
        startActivity(intent);
        try {
            if (!(inputConfig.getInputDataList() != null && inputConfig.getInputDataList().size() > 0)) {
                Toasty.warning(getActivity(), getString(R.string.not_yet_design), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
