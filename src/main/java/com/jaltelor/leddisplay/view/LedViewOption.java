/*
 * Shows a preview card for one LED message: a row of text and image views built from a list of
 * InputData items, with a border, a background image, a repeat icon and a marquee animation run by
 * MarqueeAnimator. Before the row is shown, a hidden probe TextView holding "H" is grown one sp at
 * a time until it fills the main area's height. That size becomes spDefault, is cached in
 * PrefsManager under a key chosen by type, and is the base that all text and image sizes are
 * scaled from. The data list, config and callback are set from outside; reloadView rebuilds the
 * views from them, and the update methods restyle existing views in place.
 */
package com.jaltelor.leddisplay.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelor.leddisplay.App;
import com.jaltelor.leddisplay.PrefsManager;
import com.jaltelor.leddisplay.R;
import com.jaltelor.leddisplay.MarqueeAnimator;
import com.jaltelor.leddisplay.entities.InputData;
import com.jaltelor.leddisplay.entities.InputDataConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LedViewOption extends RelativeLayout {

    /**
     * Events raised by this card: onPick fires only in pick mode, onEdit, onDelete and onPlay only
     * in option mode, onShare in either mode, and finishResize when the size calibration in
     * fillHeight ends.
     */
    public static interface ICallback {
        void onPick(LedViewOption ledView);

        void onEdit(LedViewOption ledView);

        void onDelete(LedViewOption ledView);

        void onPlay(LedViewOption ledView);

        void onShare(LedViewOption ledView);

        void finishResize();
    }

    /**
     * Null until start is first called, which is why stop checks for it.
     */
    protected MarqueeAnimator scrollAnimator;

    private ImageView ivBorder;

    /**
     * Hidden probe TextView showing "H", used to measure how tall text of a given sp size is; its
     * height also sets image heights in reloadView and updateImageSizeDefault.
     */
    private TextView tvTemp;

    /**
     * Items shown in list order in layoutRun and matched by id ignoring case; setListData stores
     * the caller's list reference, so addItem and removeItem change that same list.
     */
    private List<InputData> listData;

    private InputDataConfig inputDataConfig;

    /**
     * Incremented each time any instance runs initView; it is only written to the log.
     */
    public static int number = 0;

    /**
     * Base text size in sp for this card, loaded from PrefsManager in initView and raised by
     * callResize and fillHeight; text items get a percentage of it.
     */
    public float spDefault;

    private View llEdit;

    /**
     * Repeat icon, hidden when the config asks to hide the frame.
     */
    private View ivRepeat;

    private ImageView ivBackground;

    ICallback callback;

    /**
     * Row holding one child view per item in listData, in list order; start passes it to
     * MarqueeAnimator.
     */
    private LinearLayout layoutRun;

    /**
     * Main display area; its height is the target the probe text must fill, and setBackgroundColor
     * paints it instead of this layout.
     */
    private View llMain;

    private View llPick;

    private View llOption;

    public LedViewOption(Context context) {
        super(context);
        initLayout(context, null, 0);
    }

    /**
     * Chooses which PrefsManager key caches spDefault: 0 uses SIZE_DEFAULT_2, any other value uses
     * SIZE_DEFAULT_1.
     */
    private int type;

    /**
     * Builds the card in pick or option mode without starting calibration, so callResize must be
     * called afterwards for the row to become visible.
     */
    public LedViewOption(Context context, int type, boolean isPick) {
        super(context);
        this.type = type;
        this.isPick = isPick;
        initView(context);
    }

    public LedViewOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs, 0);
    }

    public LedViewOption(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context, attrs, defStyleAttr);
    }

    public LedViewOption(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context, attrs, defStyleAttr);
    }

    public void setListData(List<InputData> listData) {
        this.listData = listData;
    }

    /**
     * Reads type from the first attribute of the LedView styleable (0 when absent), then builds
     * the views and starts calibration; cards built from attributes always use option mode because
     * isPick stays false.
     */
    private void initLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LedView, defStyleAttr, 0);
        type = a.getInteger(0, 0);
        a.recycle();
        initView(context);
        callResize();
    }

    private void initView(Context context) {

        // Must match the key fillHeight writes for the same type, or the cached size is never
        // reused.
        if (type == 0) {
            spDefault = PrefsManager.getInstance().getFloat("SIZE_DEFAULT_2");
        } else {
            spDefault = PrefsManager.getInstance().getFloat("SIZE_DEFAULT_1");
        }
        // Starts empty; setListData may replace it.
        listData = new ArrayList<>();
        number++;
        inflate(getContext(), R.layout.view_led_option, this);
        llMain = findViewById(R.id.llMain);
        llPick = findViewById(R.id.llPick);
        llOption = findViewById(R.id.llOption);

        // option

        try {
            // Pick mode hides the option buttons but keeps their space, while option mode removes
            // the pick overlay entirely. The pick, edit, delete and play listeners call callback
            // without a null check, so setCallback must run before those buttons can be tapped.
            if (isPick) {
                llOption.setVisibility(INVISIBLE);
                llPick.setVisibility(VISIBLE);
                llPick.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onPick(LedViewOption.this);

                    }
                });
            } else {
                llPick.setVisibility(GONE);
                llOption.setVisibility(VISIBLE);
                llEdit = findViewById(R.id.llEdit);

                llEdit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onEdit(LedViewOption.this);

                    }
                });
                findViewById(R.id.llDelete).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onDelete(LedViewOption.this);

                    }
                });

                findViewById(R.id.llPlay).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onPlay(LedViewOption.this);

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // find view
        ivRepeat = findViewById(R.id.ivRepeat);
        layoutRun = findViewById(R.id.layoutRun);
        ivBackground = findViewById(R.id.ivBackground);

        layoutRun.setVisibility(INVISIBLE);
        // Share is wired in both modes and, unlike the other buttons, tolerates a missing
        // callback.
        findViewById(R.id.llShare).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onShare(LedViewOption.this);
                }
            }
        });

        // The probe sits inside layoutRun, so it is measured in that row; reloadView's
        // removeAllViews takes it out again.
        tvTemp = new TextView(context);
        tvTemp.setText("H");
        tvTemp.setTextColor(Color.parseColor("#ffffff"));
        layoutRun.addView(tvTemp);
        ivBorder = findViewById(R.id.ivBorder);

    }

    /**
     * Calibrates spDefault. The nested posts defer the work until the views have been laid out, so
     * llMain.getHeight returns a real size. A cached spDefault above zero is used as the starting
     * size; otherwise a start is estimated from the height. In both cases fillHeight then grows
     * the size to fit.
     */
    public void callResize() {
        layoutRun.setVisibility(INVISIBLE);
        layoutRun.post(new Runnable() {
            @Override
            public void run() {
                llMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (spDefault > 0) {
                            tvTemp.setTextSize(spDefault);
                            Log.d("HEIIITspspsp", spDefault + "spDefault" + " spspspspspspsp " + spDefault);
                        } else {
                            // The estimate is the height in sp minus a margin. A 1200 px area at
                            // scaledDensity 3 is 400 sp, which is not above 450, so 180 is taken
                            // off, giving 220 sp; a 1500 px area gives 500 sp and 500 - 200 = 300
                            // sp. The estimate only replaces spDefault when it is larger.
                            float spSize = (llMain.getHeight() / getResources().getDisplayMetrics().scaledDensity);
                            if (spSize > 450) {
                                spSize = spSize - 200;
                            } else {
                                spSize = spSize - 180;
                            }
                            if (spSize > spDefault) {
                                spDefault = spSize;
                            }
                            Log.d("HEIIITspspsp", spSize + " spspspspspspsp " + spDefault);
                        }
                        tvTemp.setLayerType(LAYER_TYPE_SOFTWARE, null);
                        tvTemp.setTextSize(spDefault);
                        // Posted so the new text size has been measured before fillHeight compares
                        // heights.
                        tvTemp.post(new Runnable() {
                            @Override
                            public void run() {

                                fillHeight(tvTemp);
                            }
                        });
                    }
                });

            }
        });
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    /**
     * Only makes ivDownload visible; nothing in this class hides it again.
     */
    public void setInputDataConfig(InputDataConfig inputDataConfig) {
        this.inputDataConfig = inputDataConfig;
        try {
            if (inputDataConfig.isDownload()) {
                findViewById(R.id.ivDownload).setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSpeech() {
    }

    public InputDataConfig getInputDataConfig() {
        return inputDataConfig;
    }

    /**
     * Reapplies color and the item's own style to the text item with the given id. The item is
     * found ignoring case, but a child matches only if its tag equals nodeId exactly, so the id
     * must be passed in the case it was stored with. The style goes to the item's stored TextView,
     * which reloadView sets to that same tagged child.
     */
    public void updateTextFont(String nodeId) {
        if (listData != null) {
            int count = layoutRun.getChildCount();

            InputData inputData = null;
            for (InputData item : listData) {
                if (nodeId.equalsIgnoreCase(item.getId())) {
                    inputData = item;
                    break;
                }
            }

            if (inputData != null) {
                for (int i = 0; i < count; i++) {

                    View view = layoutRun.getChildAt(i);
                    if (view instanceof TextView) {
                        Object tag = view.getTag();
                        if (tag.equals(nodeId)) {
                            TextView tvStyle = (TextView) view;
                            try {
                                tvStyle.setTextColor(inputData.getTextColor());
                                setStyleText(inputData.isBold(), inputData.isItaly(), inputData.isUnder(), inputData.isStrike(),
                                        inputData.getFont(), inputData.getTextView());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rescales each type 1 image to the probe height plus the config's imageSize percent while
     * keeping its aspect ratio: with a 100 px probe and imageSize 20 the height is 120, and an 80
     * px high, 60 px wide image is scaled by 120 / 80 = 1.5 to 90 px wide.
     */
    public void updateImageSizeDefault() {
        if (listData != null) {
            for (InputData inputData : listData) {
                if (inputData.getType() == 1) {
                    float textHeight = tvTemp.getHeight();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inputData.getImageView().getLayoutParams();

                    int width = params.width;
                    int height = params.height;

                    float newHeight = textHeight * (inputDataConfig.getImageSize() + 100) / 100;

                    float rateH = newHeight / height;

                    float newWidth = width * rateH;
                    params.width = (int) newWidth;
                    params.height = (int) newHeight;

                    inputData.getImageView().setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Styles 0, 1 and 2 each pick a drawable; any other value keeps whatever image ivBorder
     * already had. A null config throws inside the try and leaves the border unchanged.
     */
    public void reloadBorderStyle() {
        // update border
        try {
            if (inputDataConfig.isDisplayBorder()) {
                ivBorder.setVisibility(VISIBLE);
                switch (inputDataConfig.getBorderStyle()) {
                    case 0:
                        ivBorder.setImageResource(R.drawable.border3_ni);
                        break;
                    case 1:
                        ivBorder.setImageResource(R.drawable.border_ni);
                        break;
                    case 2:
                        ivBorder.setImageResource(R.drawable.border2_ni);
                        break;
                }
                updateColorBorder();
            } else {
                ivBorder.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateColorBorder() {
        // MULTIPLY scales each pixel of the border drawable by the color, so white parts take the
        // chosen color and black parts stay black.
        ivBorder.setColorFilter(inputDataConfig.getColorBorder(), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Colors the display area llMain rather than this outer layout.
     */
    @Override
    public void setBackgroundColor(int color) {
        llMain.setBackgroundColor(color);
    }

    /**
     * Rebuilds layoutRun from listData, one child per item in list order, after removing every
     * previous child including the probe. Each item keeps a reference to its new view, which the
     * update methods use later. updateTextStyle runs at the end and overwrites the text size set
     * in the loop.
     */
    public void reloadView() {
        layoutRun.removeAllViews();
        if (listData != null) {
            for (InputData inputData : listData) {
                // add textview and imageview
                try {
                    // Type 0 is text; every other type is built as an image here, while the update
                    // methods treat only type 1 as an image.
                    if (inputData.getType() == 0) {
                        TextView textView = new TextView(getContext());
                        // The id tag is how updateTextFont and updateTextColor find this view.
                        textView.setTag(inputData.getId());
                        textView.setText(inputData.getContent());
                        textView.setTextColor(inputData.getTextColor());
                        inputData.setTextView(textView);
                        // Temporary size of spDefault plus the item's own offset, replaced by
                        // updateTextStyle below.
                        inputData.getTextView().setTextSize(spDefault + inputData.getTextSize());
                        layoutRun.addView(inputData.getTextView());
                    } else {
                        try {
                            String imagePath = inputData.getContent();
                            if (inputData.isOrnament()) {
                                imagePath = "assets://ornament/" + inputData.getContent();
                            }

                            // Synchronous load on the calling thread; any exception while sizing
                            // or adding this image is caught below, so only this item is skipped
                            // and the rest still load.
                            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imagePath);
                            int bWidth = bitmap.getWidth();
                            int bHeight = bitmap.getHeight();
                            // Height is the probe height scaled by the imageSize percent, and
                            // width keeps the bitmap's ratio: a 100 px probe, imageSize 20 and a
                            // 300 x 150 bitmap give 120 px high and 300 * 120 / 150 = 240 px wide.
                            int height = tvTemp.getHeight() * (inputDataConfig.getImageSize() + 100) / 100;
                            int width = bWidth * height / bHeight;
                            ImageView imageView = new ImageView(getContext());
                            try {
                                if (inputData.isOrnament()) {
                                    // A color of 0 means no tint.
                                    if (inputData.getTextColor() != 0)
                                        imageView.setColorFilter(inputData.getTextColor(), PorterDuff.Mode.MULTIPLY);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                            imageView.setLayoutParams(params);
                            inputData.setImageView(imageView);
                            layoutRun.addView(inputData.getImageView());
                            imageView.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        updateTextStyle();
    }

    /**
     * Returns true without adding when an item with the same id (ignoring case) already exists,
     * and false after appending. Views are not rebuilt here; reloadView must be called to show the
     * change.
     */
    public boolean addItem(InputData inputData) {
        for (InputData item : listData) {
            if (inputData.getId().equalsIgnoreCase(item.getId())) {
                return true;
            }
        }
        listData.add(inputData);
        return false;
    }

    public void removeItem(InputData inputData) {
        for (InputData item : listData) {
            if (inputData.getId().equalsIgnoreCase(item.getId())) {
                // Breaking right after the removal is required, since continuing the for-each over
                // a modified ArrayList would throw ConcurrentModificationException.
                listData.remove(item);
                break;
            }
        }
    }

    public void updateFrameConfig() {
        // hideFrame
        try {
            if (inputDataConfig.isHideFrame()) {
                ivRepeat.setVisibility(GONE);
            } else {
                ivRepeat.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Grows the probe one sp per posted step until its height reaches llMain's. Each step converts
     * the current pixel size back to sp and adds 1; for example, 220 sp at scaledDensity 3 is 660
     * px, which is read back as 220 + 1 = 221 sp. Only when the probe fills the height is the size
     * stored in PrefsManager; either exit hides the probe, shows layoutRun and calls finishResize.
     */
    public void fillHeight(final TextView tvTemp) {
        tvTemp.post(new Runnable() {
            @Override
            public void run() {
                if (tvTemp.getHeight() < llMain.getHeight()) {
                    Log.d("HEIIIT", LedViewOption.this.tvTemp.getTextSize() + " number  " + number);
                    float sp = tvTemp.getTextSize() / getResources().getDisplayMetrics().scaledDensity + 1;
                    tvTemp.setTextSize(sp);
                    // Growth continues only while the new size is larger than spDefault; otherwise
                    // it stops without caching.
                    if (sp > spDefault) {
                        spDefault = sp;
                        fillHeight(tvTemp);
                    } else {
                        LedViewOption.this.tvTemp.setVisibility(INVISIBLE);
                        layoutRun.setVisibility(VISIBLE);
                        if (callback != null) {
                            callback.finishResize();
                        }
                    }
                } else {
                    // Same type-to-key mapping as initView, so the next card of this type starts
                    // from this size.
                    if (type == 0) {
                        PrefsManager.getInstance().putFloat("SIZE_DEFAULT_2", spDefault);
                    } else {
                        PrefsManager.getInstance().putFloat("SIZE_DEFAULT_1", spDefault);
                    }
                    LedViewOption.this.tvTemp.setVisibility(INVISIBLE);
                    layoutRun.setVisibility(VISIBLE);
                    if (callback != null) {
                        callback.finishResize();
                    }
                }
            }
        });
    }

    /**
     * Set only by the three-argument constructor, before initView reads it; the other constructors
     * leave it false.
     */
    private boolean isPick;

    /**
     * Each call creates a new MarqueeAnimator, and stop only reaches the latest one.
     */
    public void start(Activity activity) {
        scrollAnimator = new MarqueeAnimator(layoutRun, llMain, activity, inputDataConfig, ivBorder);
        scrollAnimator.start();
    }

    public void stop() {
        if (scrollAnimator != null) {
            scrollAnimator.stop();
        }
    }

    /**
     * Sets every text item to spDefault scaled by the config's textSize percent: spDefault 200 and
     * textSize -20 give 200 * 80 / 100 = 160 sp. An item whose TextView has not been built throws,
     * and that is caught and logged per item.
     */
    public void updateTextSizeDefault() {
        if (listData != null) {
            for (InputData inputData : listData) {
                if (inputData.getType() == 0) {
                    Log.d("HEIIIT", spDefault + " sp2 ");
                    float textSize = spDefault * (inputDataConfig.getTextSize() + 100) / 100;
                    try {
                        inputData.getTextView().setTextSize(textSize);

                    } catch (Exception e) {

                        e.printStackTrace();
                        Log.d("HEIIIT", spDefault + " Exception ");
                    }
                }

            }
        }

    }

    /**
     * Applies the same percentage size as updateTextSizeDefault, then the item's own style if it
     * was edited, or otherwise the config's shared style.
     */
    public void updateTextStyle() {
        if (listData != null) {
            for (InputData inputData : listData) {
                if (inputData.getType() == 0) {
                    Log.d("HEIIIT", spDefault + " sp2 ");
                    float textSize = spDefault * (inputDataConfig.getTextSize() + 100) / 100;
                    try {
                        inputData.getTextView().setTextSize(textSize);

                        if (inputData.isEdit()) {
                            setStyleText(inputData.isBold(), inputData.isItaly(), inputData.isUnder(), inputData.isStrike(),
                                    inputData.getFont(), inputData.getTextView());
                        } else {
                            setStyleText(inputDataConfig.isBold(), inputDataConfig.isItaly(), inputDataConfig.isUnder(),
                                    inputDataConfig.isStrike(), inputDataConfig.getFont(), inputData.getTextView());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same lookup as updateTextFont, but it changes only the color.
     */
    public void updateTextColor(String nodeId) {
        if (listData != null) {
            int count = layoutRun.getChildCount();

            InputData inputData = null;
            for (InputData item : listData) {
                if (nodeId.equalsIgnoreCase(item.getId())) {
                    inputData = item;
                    break;
                }
            }

            if (inputData != null) {
                for (int i = 0; i < count; i++) {

                    View view = layoutRun.getChildAt(i);
                    if (view instanceof TextView) {
                        Object tag = view.getTag();
                        if (tag.equals(nodeId)) {
                            TextView tvStyle = (TextView) view;
                            tvStyle.setTextColor(inputData.getTextColor());
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the paint flags to anti-aliasing alone, which clears any earlier underline or
     * strike-through, then applies the font, weight, slant and decorations. A font that fails to
     * load falls back to Typeface.DEFAULT.
     */
    public static void setStyleText(boolean isBold, boolean isItalic, boolean isUnderline, boolean isStrike, String fontPath,
            TextView textView) {
        Typeface typeface = Typeface.DEFAULT;
        try {
            if (fontPath != null && fontPath.length() > 0) {
                // A font the user picked is a file path; the bundled ones are assets.
                typeface = fontPath.startsWith("/") ? Typeface.createFromFile(fontPath)
                        : Typeface.createFromAsset(App.getAppContext().getAssets(), fontPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        textView.setPaintFlags(0);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.ANTI_ALIAS_FLAG);
        // Starting from NORMAL, the bold step sets BOLD, and the italic step sees that style and
        // upgrades it to BOLD_ITALIC, so both flags together give bold italic.
        textView.setTypeface(typeface, Typeface.NORMAL);
        if (isBold) {
            if (textView.getTypeface() != null && textView.getTypeface().getStyle() == Typeface.ITALIC) {
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
            } else {
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            }
        }
        if (isItalic) {
            if (textView.getTypeface() != null && textView.getTypeface().getStyle() == Typeface.BOLD) {
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
            } else {
                textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
            }
        }
        if (isUnderline) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        if (isStrike) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

    }

    /**
     * Paints the background behind each text item; an item whose TextView has not been built
     * throws, and the catch skips it.
     */
    public void updateBackgroundDefault(int textColor) {
        if (listData != null) {
            for (InputData inputData : listData) {
                if (inputData.getType() == 0) {
                    try {
                        inputData.getTextView().setBackgroundColor(textColor);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Edited items keep their own color. Ornament images are tinted with their own item color, not
     * the argument, and a 0 color leaves them untinted. Items whose view has not been built are
     * skipped.
     */
    public void updateTextColorDefault(int textColor) {
        if (listData != null) {
            for (InputData inputData : listData) {
                try {
                    if (inputData.getType() == 0 && inputData.getTextView() != null) {
                        if (inputData.isEdit()) {
                            inputData.getTextView().setTextColor(inputData.getTextColor());
                        } else {
                            inputData.getTextView().setTextColor(textColor);
                        }
                    } else {
                        if (inputData.getType() == 1 && inputData.getImageView() != null) {
                            if (inputData.isOrnament() && inputData.getTextColor() != 0) {
                                inputData.getImageView().setColorFilter(inputData.getTextColor(), PorterDuff.Mode.MULTIPLY);

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A non-empty config path is loaded asynchronously into ivBackground by ImageLoader; a null or
     * empty path hides the image.
     */
    public void updateBackground() {
        if (inputDataConfig.getBackgroundImage() != null && inputDataConfig.getBackgroundImage().length() > 0) {
            ivBackground.setVisibility(VISIBLE);
            ImageLoader.getInstance().displayImage(inputDataConfig.getBackgroundImage(), ivBackground);
        } else {
            ivBackground.setVisibility(GONE);
        }
    }

}
