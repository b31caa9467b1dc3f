/*
 * Shows and edits one input entry, either a text item (type 0) or an image item (type 1), inside a
 * layout inflated from view_input_display. The constructor wires every click handler once, and a
 * bind method then attaches an InputData, registers this view on it through setDisplayView and
 * chooses which of the display, edit or image sections is visible. Handlers, dialogs and bottom
 * sheets write straight into the bound InputData and report through the Listener. setInputConfig,
 * setCallBack and setMainActivityFragment (or bindImage) have to run before the paths that read
 * config, listener or fragment are used.
 */
package com.jaltelor.leddisplay;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jaltelor.leddisplay.adapter.FontListAdapter;
import com.jaltelor.leddisplay.bottomsheet.FontPickerSheet;
import com.jaltelor.leddisplay.bottomsheet.OrnamentPickerSheet;
import com.jaltelor.leddisplay.entities.InputData;
import com.jaltelor.leddisplay.entities.InputDataConfig;
import com.jaltelor.leddisplay.entities.OptionMenu;
import com.jaltelor.leddisplay.util.AssetUtils;
import com.jaltelor.leddisplay.util.FieldCopier;

public class InputItemView extends RelativeLayout {
    /**
     * The item being shown; it is null until a bind method runs, so every handler assumes one of
     * them has been called.
     */
    private InputData inputData;

    /**
     * Receives item events; several handlers call it without a null check, so setCallBack has to
     * come before font, color, content or Done actions.
     */
    Listener listener;

    private View imageLayout;
    private CheckBox onlyCheckBox;
    private View editOnlyLayout;
    private ImageView boldIcon;
    private ImageView italicIcon;
    private ImageView underlineIcon;
    private ImageView strikeIcon;
    private TextView typeLabel;
    private TextView imageText;
    private View deleteButton;
    private View deleteImageButton;
    private View textColorView;
    private TextView contentText;
    private LinearLayout displayLayout;
    private TextView editButton;
    private LinearLayout editLayout;
    private TextView doneButton;
    private TextView editText;
    private TextView fontText;
    /**
     * Shared settings supplying the background color for both text views and the tint for ornament
     * labels and the ornament sheet; it is dereferenced without null checks.
     */
    private InputDataConfig config;
    /**
     * Handle of the bounce started by startBounceAnimation, kept so the Done button can stop it.
     */
    private YoYo.YoYoString animator;
    /**
     * Host used for the font and ornament sheets and for launching the gallery pick; it is set by
     * bindImage or setMainActivityFragment.
     */
    private MainActivityFragment fragment;

    // Deletes right away when there is no content, otherwise asks for confirmation first
    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The check uses the displayed text rather than inputData, so an item whose content
            // was never confirmed on screen is removed without a dialog.
            if (contentText.getText().toString().length() > 0) {
                new MaterialDialog.Builder(getContext())
                        .content(R.string.confirm_delete)
                        .positiveText(R.string.agree)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                if (listener != null) {
                                    listener.onDelete(InputItemView.this);
                                }
                            }
                        })
                        .show();
            } else {
                if (listener != null) {
                    listener.onDelete(InputItemView.this);
                }
            }

        }
    };

    public InputItemView(Context context) {
        super(context);
        initView(context);
    }

    public void setCallBack(Listener callBack) {
        this.listener = callBack;
    }

    public InputData getInputData() {
        return inputData;
    }

    private void initView(Context context) {
        // Inflation must come before the findViewById calls below, which all resolve children of
        // the inflated layout.
        inflate(getContext(), R.layout.view_input_display, this);
        fontText = findViewById(R.id.tvCurrentFont);
        findViewById(R.id.tvPickFont).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    final FontPickerSheet sheet = new FontPickerSheet();
                    sheet.setLabel(getContext().getString(R.string.app_name));
                    sheet.setListener(new FontListAdapter.OnFontSelectListener() {
                        @Override
                        public void onItemClick(OptionMenu option) {
                            // Picking an option with a non-empty source stores it as the font and
                            // shows its file name, then notifies the listener with the item id.
                            if (option != null && option.getSource() != null && option.getSource().length() > 0) {
                                inputData.setFont(option.getSource());
                                if (inputData.getFont() != null && inputData.getFont().length() > 0) {
                                    fontText.setText(AssetUtils.getFileName(inputData.getFont()));
                                } else {
                                    fontText.setText(getContext().getString(R.string.font_default));
                                }
                                listener.onFontChanged(InputItemView.this, inputData.getId());
                            } else {
                                // type 4 resets to the default font
                                if (option != null && option.getType() == 4) {
                                    inputData.setFont(null);
                                    fontText.setText(R.string.font_default);
                                    listener.onFontChanged(InputItemView.this, inputData.getId());
                                }
                            }
                            // The sheet is dismissed for every selection, including options that
                            // change nothing.
                            sheet.dismiss();
                        }
                    });
                    sheet.show(fragment.getChildFragmentManager(), sheet.getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        boldIcon = findViewById(R.id.imgBold);
        italicIcon = findViewById(R.id.imgItalic);
        underlineIcon = findViewById(R.id.imgUnderline);
        strikeIcon = findViewById(R.id.imgStrike);
        boldIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the four style toggles flips one flag on inputData, repaints the icons
                // from the stored flags and notifies the listener only when one is set.
                inputData.setBold(!inputData.isBold());
                setIconSelected(boldIcon, inputData.isBold());
                updateStyleIcons();
                if (listener != null) {
                    listener.onStyleChanged(InputItemView.this);
                }
            }
        });
        strikeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputData.setStrike(!inputData.isStrike());
                setIconSelected(strikeIcon, inputData.isStrike());
                updateStyleIcons();
                if (listener != null) {
                    listener.onStyleChanged(InputItemView.this);
                }
            }
        });
        italicIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputData.setItaly(!inputData.isItaly());
                setIconSelected(italicIcon, inputData.isItaly());
                updateStyleIcons();
                if (listener != null) {
                    listener.onStyleChanged(InputItemView.this);
                }
            }
        });
        underlineIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputData.setUnder(!inputData.isUnder());
                setIconSelected(underlineIcon, inputData.isUnder());
                updateStyleIcons();
                if (listener != null) {
                    listener.onStyleChanged(InputItemView.this);
                }
            }
        });
        onlyCheckBox = findViewById(R.id.cbOnly);
        editOnlyLayout = findViewById(R.id.llEditOnly);
                onlyCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the box marks the item as having its own style and shows the per-item
                // controls; unchecking hides them, and refreshEditState then reapplies colors for
                // whichever state is now active.
                if (onlyCheckBox.isChecked()) {
                    inputData.setEdit(true);
                    editOnlyLayout.setVisibility(VISIBLE);
                } else {
                    inputData.setEdit(false);
                    editOnlyLayout.setVisibility(GONE);
                }
                refreshEditState();
            }
        });
        imageLayout = findViewById(R.id.llDisplayImage);
                deleteImageButton = findViewById(R.id.ivDelete1);
                typeLabel = findViewById(R.id.tvType);
                imageText = findViewById(R.id.tvContentImg);
                deleteImageButton.setOnClickListener(deleteClickListener);
                deleteButton = findViewById(R.id.ivDelete);
                deleteButton.setOnClickListener(deleteClickListener);
                textColorView = findViewById(R.id.vTextColor);
                textColorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The dialog opens on the item's current text color, which onCancel hands back
                    // so the swatch can be restored.
                    ColorPickerDialog dialog = new ColorPickerDialog(getContext(), inputData.getTextColor());
                    dialog.setListener(new ColorPickerDialog.ColorPickerListener() {
                        @Override
                        public void onColorChanged(int color) {
                            try {
                                // Live changes only preview on the swatch; inputData stays
                                // unchanged until a color is picked.
                                textColorView.setBackgroundColor(color);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onColorPicked(int color) {
                            try {
                                // Committing a color updates the model first, then both text views
                                // and the swatch, and finally the listener.
                                inputData.setTextColor(color);
                                editText.setTextColor(inputData.getTextColor());
                                contentText.setTextColor(inputData.getTextColor());
                                textColorView.setBackgroundColor(color);
                                listener.onColorChanged(InputItemView.this, inputData.getId());
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onCancel(int originalColor) {
                            try {
                                textColorView.setBackgroundColor(originalColor);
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
        contentText = findViewById(R.id.tvContent);
        contentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing the shown text prefills the dialog with it; false for allowEmptyInput
                // means an empty entry cannot be confirmed, and confirming writes the model, the
                // label and notifies onChanged.
                new MaterialDialog.Builder(getContext())
                        .content(R.string.input_content)
                        .inputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                        .input(getContext().getString(R.string.input_hint), contentText.getText().toString(), false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                inputData.setContent(input.toString());
                                contentText.setText(input);
                                listener.onChanged();
                            }
                        })
                        .show();
            }
        });
        findViewById(R.id.tvContentImg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only image items (type 1) open the ornament picker from the image label.
                if (inputData.getType() == 1) {
                    showImagePicker(inputData, fragment);
                }
            }
        });
        displayLayout = findViewById(R.id.llDisplay);
                editButton = findViewById(R.id.tvEdit);
                // A new view starts with the edit section visible and the display section hidden;
                // bindData and the Done button switch it to display mode, while bindAndEdit leaves
                // it as is.
                displayLayout.setVisibility(GONE);
                editLayout = findViewById(R.id.llEdit);
                editLayout.setVisibility(VISIBLE);
                doneButton = findViewById(R.id.tvDone);
        findViewById(R.id.ivDeleteImage).setOnClickListener(deleteClickListener);
        editText = findViewById(R.id.etEditText);
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the display label, this dialog prefills from the input_prefill resource
                // and does not notify the listener; the text is committed when Done is pressed.
                new MaterialDialog.Builder(getContext())
                        .content(R.string.input_content)
                        .inputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                        .input(R.string.input_hint, R.string.input_prefill, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                inputData.setContent(input.toString());
                                editText.setText(input);
                            }
                        })
                        .show();
            }
        });
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Stopping the bounce first means the Done button is no longer animated once
                    // editing ends.
                    if (animator != null) {
                        animator.stop(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The id is saved before FieldCopier runs and restored after, and the content
                    // is re-read from editText, so the item keeps its own id and typed text
                    // whatever the copy wrote.
                    String id = inputData.getId();
                    // Only items without their own style (edit flag off) go through FieldCopier
                    // with config, after which refreshEditState repaints with the resulting
                    // colors.
                    if (!inputData.isEdit()) {
                        try {
                            FieldCopier.copyFields(inputData, config);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        refreshEditState();
                    }
                    inputData.setId(id);
                    inputData.setContent(editText.getText().toString());
                    contentText.setText(inputData.getContent());
                    // After committing, the item switches from the edit section to the display
                    // section and the listener is told the list changed.
                    displayLayout.setVisibility(VISIBLE);
                    editLayout.setVisibility(GONE);
                    listener.onChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.tvEditImage).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputData.getType() == 1) {
                    showImagePicker(inputData, fragment);
                }
            }
        });
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For image items the Edit button marks this view as the fragment's selected item
                // and launches a gallery pick with request code 101 instead of text editing.
                if (inputData.getType() == 1) {
                    fragment.setSelectedItemView(InputItemView.this);
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    fragment.startActivityForResult(photoPickerIntent, 101);
                } else {
                    // Text items copy the displayed text into the editor and swap to the edit
                    // section; when that text is empty a dialog opens at once so the user has
                    // something to type into.
                    editText.setText(contentText.getText().toString());
                    displayLayout.setVisibility(GONE);
                    editLayout.setVisibility(VISIBLE);
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        new MaterialDialog.Builder(getContext())
                                .content(R.string.input_content)
                                .inputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                                .input(R.string.input_hint, R.string.input_prefill, false, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        inputData.setContent(input.toString());
                                        editText.setText(input);
                                    }
                                })
                                .show();
                    }
                }
            }
        });
    }

    /**
     * Binds a text item in display mode: hides the image section, loads the content into both text
     * views and lets refreshEditState apply colors, style icons and font label.
     */
    public void bindData(InputData inputData) {
        this.inputData = inputData;
        inputData.setDisplayView(this);
        imageLayout.setVisibility(GONE);
        this.contentText.setText(inputData.getContent());
        displayLayout.setVisibility(VISIBLE);
        editLayout.setVisibility(GONE);
        editText.setText(inputData.getContent());
        refreshEditState();
    }

    public void refreshEditState() {
        // Only text items (type 0) are restyled here; for any other type the call does nothing.
        if (inputData.getType() == 0) {
            if (inputData.isEdit()) {
                onlyCheckBox.setChecked(true);
                editOnlyLayout.setVisibility(VISIBLE);
                // With its own style on, the item shows its color swatch, style icons and font
                // name; the background always comes from config.
                textColorView.setBackgroundColor(inputData.getTextColor());
                editText.setTextColor(inputData.getTextColor());
                editText.setBackgroundColor(config.getBackgroundColor());
                contentText.setTextColor(inputData.getTextColor());
                contentText.setBackgroundColor(config.getBackgroundColor());
                updateStyleIcons();
                // A null or empty font falls back to the font_default label.
                if (inputData.getFont() != null && inputData.getFont().length() > 0) {
                    fontText.setText(AssetUtils.getFileName(inputData.getFont()));
                } else {
                    fontText.setText(getContext().getString(R.string.font_default));
                }
            } else {
                // Without its own style, only the text and background colors are applied and the
                // per-item controls stay hidden.
                onlyCheckBox.setChecked(false);
                editOnlyLayout.setVisibility(View.GONE);
                editText.setTextColor(inputData.getTextColor());
                contentText.setTextColor(inputData.getTextColor());
                editText.setBackgroundColor(config.getBackgroundColor());
                contentText.setBackgroundColor(config.getBackgroundColor());
            }
        }
    }

    /**
     * Repaints all four style icons from the stored flags, so the icons always match inputData
     * after any toggle.
     */
    private void updateStyleIcons() {
        setIconSelected(boldIcon, inputData.isBold());
        setIconSelected(italicIcon, inputData.isItaly());
        setIconSelected(underlineIcon, inputData.isUnder());
        setIconSelected(strikeIcon, inputData.isStrike());
    }

    /**
     * Selected icons get the bg_item_selected background, others a transparent one.
     */
    private void setIconSelected(ImageView iconView, boolean isSelected) {
        if (isSelected) {
            iconView.setBackgroundResource(R.drawable.bg_item_selected);
        } else {
            iconView.setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * Binds a text item and immediately opens the input dialog; confirming writes the model, both
     * text views and notifies onChanged, while cancelling leaves the previous content. config must
     * be set first because it is read directly here.
     */
    public void bindAndEdit(final InputData inputData) {
        this.inputData = inputData;
        inputData.setDisplayView(this);
        this.contentText.setText(inputData.getContent());
        updateStyleIcons();
        editText.setTextColor(inputData.getTextColor());
        editText.setBackgroundColor(config.getBackgroundColor());
        contentText.setTextColor(inputData.getTextColor());
        contentText.setBackgroundColor(config.getBackgroundColor());
        imageLayout.setVisibility(GONE);
        refreshEditState();
        new MaterialDialog.Builder(getContext())
                .content(R.string.input_content)
                .inputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                .input(R.string.input_hint, R.string.input_prefill, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        inputData.setContent(input.toString());
                        editText.setText(input);
                        contentText.setText(input);
                        listener.onChanged();
                    }
                })
                .show();
    }

    /**
     * Binds a new image item: switches to the image section, sets its background and opens the
     * ornament picker straight away; the fragment passed here is also stored for later picks.
     */
    public void bindImage(InputData inputData, final MainActivityFragment fragment) {
        this.fragment = fragment;
        this.inputData = inputData;
        displayLayout.setVisibility(GONE);
        editLayout.setVisibility(GONE);
        imageLayout.setVisibility(VISIBLE);
        inputData.setDisplayView(this);
        updateBackground();
        showImagePicker(inputData, fragment);
        typeLabel.setText(R.string.type_image);
    }

    /**
     * Opens a bottom sheet tinted with the config text color that offers either a gallery pick or
     * a built-in ornament.
     */
    private void showImagePicker(final InputData inputData, final MainActivityFragment fragment) {
        try {
            final OrnamentPickerSheet sheet = new OrnamentPickerSheet();
            sheet.setColor(config.getTextColor());
            sheet.setHost(fragment);
            sheet.setCallback(new OrnamentPickerSheet.OrnamentCallback() {
                @Override
                public void onLocalPick() {
                    try {
                        // A local pick marks this view as the fragment's selected item before
                        // starting the gallery intent with request code 101, then closes the
                        // sheet.
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        fragment.setSelectedItemView(InputItemView.this);

                        fragment.startActivityForResult(photoPickerIntent, 101);
                        sheet.dismiss();
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onOrnamentPick(String path, int color) {
                    // An ornament pick stores the chosen color and ornament flag on the item and
                    // passes the path's file name to setImageContent, which refreshes the label
                    // and notifies the listener.
                    inputData.setContent(path);
                    inputData.setTextColor(color);
                    inputData.setOrnament(true);
                    setImageContent(AssetUtils.getFileName(path), true);
                    sheet.dismiss();
                }
            });
            sheet.show(fragment.getChildFragmentManager(), sheet.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setMainActivityFragment(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Rebinds an existing image item without opening a picker; the label first shows the raw
     * content and updateImageText replaces it with the ornament label when the item is an
     * ornament.
     */
    public void bindImageContent(InputData inputData) {
        this.inputData = inputData;
        displayLayout.setVisibility(GONE);
        editLayout.setVisibility(GONE);
        imageLayout.setVisibility(VISIBLE);
        inputData.setDisplayView(this);
        imageText.setText(inputData.getContent());
        imageText.setTextColor(getResources().getColor(R.color.colorPrimary));
        typeLabel.setText(R.string.type_image);
        updateImageText();
        updateBackground();
    }

    /**
     * Ornaments show the ornament_image label in the config text color; plain images keep their
     * text but use colorPrimary.
     */
    public void updateImageText() {
        try {
            if (inputData.isOrnament()) {
                imageText.setText(R.string.ornament_image);
                imageText.setTextColor(config.getTextColor());
            } else {
                imageText.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain images are stored as non-ornaments with the given url as content.
     */
    public void setImageUrl(String url) {
        setImageContent(url, false);
    }

    /**
     * Updates flag and content first, because updateBackground and updateImageText both read them,
     * then notifies onChanged.
     */
    public void setImageContent(String url, boolean isOrnament) {
        inputData.setOrnament(isOrnament);
        inputData.setContent(url);
        if (isOrnament) {
            imageText.setText(R.string.ornament_image);
        } else {
            imageText.setText(url);
        }
        updateBackground();
        updateImageText();
        listener.onChanged();
    }

    public void setInputConfig(InputDataConfig config) {
        this.config = config;
    }

    /**
     * Text items get the config background on both text views; image items use the config
     * background for ornaments and white for plain images.
     */
    public void updateBackground() {
        try {
            if (inputData.getType() == 0) {
                editText.setBackgroundColor(config.getBackgroundColor());
                contentText.setBackgroundColor(config.getBackgroundColor());
            } else {
                if (inputData.isOrnament()) {
                    imageText.setBackgroundColor(config.getBackgroundColor());
                } else {
                    imageText.setBackgroundResource(android.R.color.white);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bounces the Done button 50 times at 2000 ms each, roughly 100 seconds unless Done stops it;
     * image items are never animated.
     */
    public void startBounceAnimation() {
        try {
            if (inputData.getType() == 0) {
                animator = YoYo.with(Techniques.Bounce)
                        .repeat(50)
                        .duration(2000)
                        .playOn(doneButton);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks for delete, content, color, style and font changes; onChanged carries no item, and
     * the color and font callbacks also pass the item id.
     */
    public interface Listener {
        void onDelete(InputItemView item);
        void onChanged();
        void onColorChanged(InputItemView itemView, String itemId);
        void onStyleChanged(InputItemView item);
        void onFontChanged(InputItemView inputItemView, String itemId);
    }
}
