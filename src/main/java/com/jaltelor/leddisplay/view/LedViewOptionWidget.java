/*
 * Shows a floating LED-style marquee in a window managed by WindowManager, with a drag handle and
 * buttons to open settings, play full screen or collapse to an icon. Construction inflates the
 * layout, wires the touch and click handlers and, when there is no option bar, starts sizing.
 * callResize measures the host, fillHeight grows a hidden probe TextView until it fills the LED
 * height, and reloadLedView rebuilds the text and image children from the InputDataConfig and
 * restarts the MarqueeAnimator. The base text size spDefault is stored in preferences, so later
 * instances with a stored size skip the height estimate. setWm and setParams must be called before
 * any touch, hide or unhide, because dragging and resizing rewrite those layout params; the
 * dragged position and the hidden state are also written to preferences.
 */
package com.jaltelor.leddisplay.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltelor.leddisplay.App;
import com.jaltelor.leddisplay.MarqueeAnimator;
import com.jaltelor.leddisplay.PrefsManager;
import com.jaltelor.leddisplay.R;
import com.jaltelor.leddisplay.RunActivity;
import com.jaltelor.leddisplay.SettingShowOnActivity;
import com.jaltelor.leddisplay.entities.GsonHelper;
import com.jaltelor.leddisplay.entities.InputData;
import com.jaltelor.leddisplay.entities.InputDataConfig;

import java.util.ArrayList;
import java.util.List;

public class LedViewOptionWidget extends RelativeLayout {

    /**
     * Base text size in sp shared by every text item; read from preferences at start, raised by
     * callResize and fillHeight, and scaled by the config's text size percentage in
     * updateTextStyle.
     */
    public float spDefault;
    /**
     * Counts initView calls across all instances; the shown code only writes it to the log in
     * fillHeight.
     */
    public static int number = 0;
    /**
     * Current marquee animator; start stops it before replacing it with a new one.
     */
    private MarqueeAnimator amationManager;
    private LinearLayout layoutRun;
    private View ivRepeat;
    private ImageView ivBackground;
    private List<InputData> listData;
    private ImageView ivBorder;
    private View llMain;
    private View llOption;
    private View llEdit;
    private View llPlay;
    private View llSetting;
    private View llDelete;
    private View llMainLed;
    /**
     * Read from styleable index 0 in initLayout; it is 0 when no attribute set is given.
     */
    private int type;
    WindowManager wm;
    /**
     * Builds the views, and starts the one-time sizing pass only when hasOption is false.
     * Otherwise layoutRun stays invisible until something calls callResize, because only
     * reloadLedView makes it visible.
     */
    private void initLayout(Context context, AttributeSet attrs, int defStyleAttr, boolean hasOption) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LedView, defStyleAttr, 0);
        type = array.getInteger(0, 0);
        // The TypedArray is recycled once type has been copied out, since it must not be read
        // after recycle.
        array.recycle();
        initView(context);
        if (!hasOption) {
            callResize();
        }
    }

    /**
     * Window position and raw touch point captured on ACTION_DOWN; the three drag listeners share
     * these fields, so each move is measured from the last press on any of them.
     */
    private int initialX;
    private int initialY;
    private float initialTouchX;
    private float initialTouchY;
    /**
     * Full window size restored by settingHide(false); until the setters run, both are 0.
     */
    private int widthShow;
    private int heightShow;
    /**
     * True while collapsed to the 40 dp icon; only settingHide changes it.
     */
    private boolean isHide;

    /**
     * Layout params of this overlay window; dragging and settingHide change them in place and push
     * them with wm.updateViewLayout.
     */
    WindowManager.LayoutParams params;
    private View viewTouch;

    // Dims the LED view back to the configured alpha after interaction
    private Runnable delayToAlpha = new Runnable() {
        @Override
        public void run() {
            try {
                // The stored level is divided by 10 on Lollipop and later, so the default 5 gives
                // alpha 0.5; a negative stored value is treated as 1.
                int alpha = PrefsManager.getInstance().getInt("ALPHA_SHOW_ON", 5);
                if (alpha < 0) alpha = 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    llMainLed.setAlpha(alpha * 1f / 10);
                } else {
                    llMainLed.setAlpha((int) (alpha * 25.5f));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private Runnable delayToAlpha2 = new Runnable() {
        @Override
        public void run() {
            // Same calculation as delayToAlpha but applied to the collapsed icon, so the icon and
            // the full LED view are dimmed separately.
            try {
                int alpha = PrefsManager.getInstance().getInt("ALPHA_SHOW_ON", 5);
                if (alpha < 0) alpha = 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ivShowLed.setAlpha(alpha * 1f / 10);
                } else {
                    ivShowLed.setAlpha((int) (alpha * 25.5f));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private View ivShowLed;
    /**
     * Hidden probe TextView holding "H"; its measured height drives the sizing loop and the height
     * of every image item.
     */
    private TextView tvTemp;
    /**
     * Only stored; setSizeSetting also hides the play button when the value is 2.
     */
    private int sizeSetting;

    public void setWm(WindowManager wm) {
        this.wm = wm;
    }

    private InputDataConfig inputDataConfig;

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    /**
     * The config is stored before initLayout so that initView's call to setInputDataConfig sees
     * it.
     */
    public LedViewOptionWidget(Context context, boolean hasOption, InputDataConfig dataConfig) {
        super(context);
        inputDataConfig = dataConfig;
        initLayout(context, null, 0, hasOption);
    }

    /**
     * Unlike the other constructors this one does not call initLayout: nothing is inflated, the
     * view fields stay null and the type argument is not stored.
     */
    public LedViewOptionWidget(Context context, int type) {
        super(context);
    }

    public LedViewOptionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs, 0, false);
    }

    public LedViewOptionWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context, attrs, defStyleAttr, false);
    }

    /**
     * The four-argument View constructor exists only from API 21.
     */
    public LedViewOptionWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context, attrs, defStyleAttr, false);
    }

    /**
     * Stores the reference as given; addItem and removeItem then change this same list, and
     * reloadLedView replaces it with the config's own list.
     */
    public void setListData(List<InputData> listData) {
        this.listData = listData;
    }

    /**
     * Presses shorter than this many milliseconds count as taps; longer ones count as drags, after
     * which the position is saved.
     */
    private static final int MAX_CLICK_DURATION = 300;
    private long startClickTime;

    private void initView(final Context context) {
        // A stored size above 0 lets callResize skip its height estimate and start growing from
        // this value.
        spDefault = PrefsManager.getInstance().getFloat("SIZE_DEFAULT_SHOW_2");
        number++;
        // An empty list so addItem works before setListData; reloadLedView later swaps in the
        // config's list.
        listData = new ArrayList<>();
        inflate(getContext(), R.layout.view_led_show, this);
        llMain = findViewById(R.id.llMain);
        llOption = findViewById(R.id.llOption);
        ivRepeat = findViewById(R.id.ivRepeat);
        layoutRun = findViewById(R.id.layoutRun);
        ivShowLed = findViewById(R.id.ivShowLed);
        ivBackground = findViewById(R.id.ivBackground);
        llMainLed = findViewById(R.id.llMainLed);
        // After the inflate, so that the download marker can be found.
        setInputDataConfig(inputDataConfig);
        layoutRun.setVisibility(INVISIBLE);
        // The probe lives in layoutRun and is measured there; reloadView's removeAllViews later
        // detaches it, but its height is still read for image sizing.
        tvTemp = new TextView(context);
        tvTemp.setText("H");
        tvTemp.setTextColor(Color.parseColor("#ffffff"));
        tvTemp.setVisibility(View.INVISIBLE);
        layoutRun.addView(tvTemp);
        ivBorder = findViewById(R.id.ivBorder);
        llEdit = findViewById(R.id.llEdit);
        viewTouch = findViewById(R.id.viewTouch);
        viewTouch.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN makes the LED fully opaque and records the start, MOVE shifts the window by
                // the finger's raw offset, and UP schedules dimming and, for presses of at least
                // MAX_CLICK_DURATION, stores the new position.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        llMainLed.setAlpha(1);
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        startClickTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        postDelayTimer(v);
                        // While collapsed the icon also has to be dimmed, not only the hidden full
                        // view.
                        if (isHide) {
                            postDelayTimer2(v);
                        }
                        // Short taps leave the stored position unchanged; only longer presses
                        // write FLOAT_X and FLOAT_Y.
                        if (System.currentTimeMillis() - startClickTime >= MAX_CLICK_DURATION) {
                            try {
                                PrefsManager.getInstance().putInt("FLOAT_X", params.x);
                                PrefsManager.getInstance().putInt("FLOAT_Y", params.y);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: window at x=100, finger pressed at raw x=50 and now at 80, so
                        // params.x becomes 130. Raw screen coordinates are used because the view
                        // itself moves under the finger.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        wm.updateViewLayout(LedViewOptionWidget.this, params);
                        Log.d("EEEEE", "Move - " + params.x + " - " + params.y);
                        break;
                }
                return true;
            }
        });
        // Schedules the first dimming right after construction, so the widget fades without
        // waiting for a touch.
        postDelayTimer(viewTouch);
        // Same drag behaviour as viewTouch, so the move button also works as a handle.
        llEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        llMainLed.setAlpha(1);
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        startClickTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        long clickDuration = System.currentTimeMillis() - startClickTime;
                        postDelayTimer(v);
                        if (isHide) {
                            postDelayTimer2(v);
                        }
                        if (clickDuration >= MAX_CLICK_DURATION) {
                            try {
                                PrefsManager.getInstance().putInt("FLOAT_X", params.x);
                                PrefsManager.getInstance().putInt("FLOAT_Y", params.y);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        wm.updateViewLayout(LedViewOptionWidget.this, params);
                        Log.d("EEEEE", "Move - " + params.x + " - " + params.y);
                        break;
                }
                return true;
            }
        });
        // On the collapsed icon DOWN does not reset the alpha, and a short tap expands the widget
        // instead of storing the position.
        ivShowLed.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        startClickTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Expanding clears FLOAT_HIDE, restores the full window size and restarts
                        // the marquee; callResize returns at once here if sizing already ran for
                        // this instance.
                        if (System.currentTimeMillis() - startClickTime < MAX_CLICK_DURATION) {
                            PrefsManager.getInstance().putBoolean("FLOAT_HIDE", false);
                            settingHide(false);
                            callResize();
                            start(getContext());
                            postDelayTimer(v);
                        } else {
                            try {
                                PrefsManager.getInstance().putInt("FLOAT_X", params.x);
                                PrefsManager.getInstance().putInt("FLOAT_Y", params.y);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        wm.updateViewLayout(LedViewOptionWidget.this, params);
                        Log.d("EEEEE", "Move - " + params.x + " - " + params.y);
                        break;
                }
                return true;
            }
        });

        llDelete = findViewById(R.id.llDelete);
        // Collapsing stores FLOAT_HIDE and stops the animator; tapping the icon later rebuilds it
        // through start.
        llDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsManager.getInstance().putBoolean("FLOAT_HIDE", true);
                settingHide(true);
                stop();
            }
        });
        llSetting = findViewById(R.id.llSetting);
        llSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK is required when the starting context is not an Activity.
                Intent intent = new Intent(context, SettingShowOnActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                PrefsManager.getInstance().putBoolean("FLOAT_HIDE", true);
                settingHide(true);
                stop();
            }
        });
        llPlay = findViewById(R.id.llPlay);
        llPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RunActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The whole config travels as JSON under "OBJ", so the full-screen activity can
                // show the same content.
                intent.putExtra("OBJ", GsonHelper.getInstance().toJson(getInputDataConfig()));
                context.startActivity(intent);
                PrefsManager.getInstance().putBoolean("FLOAT_HIDE", true);
                settingHide(true);
                stop();
            }
        });


        // Each button's visibility comes from its own preference, all defaulting to shown; when
        // SHOW_SHOW_ON is false the whole option bar is hidden whatever the others say.
        if (PrefsManager.getInstance().getBoolean("SHOW_SHOW_ON", true)) {
            llOption.setVisibility(VISIBLE);
            boolean isshowSetting = PrefsManager.getInstance().getBoolean("SETTINGG_SHOW_ON", true);
            boolean isshowPlay = PrefsManager.getInstance().getBoolean("PLAY_SHOW_ON", true);
            boolean isshowMove = PrefsManager.getInstance().getBoolean("MOVE_SHOW_ON", true);
            if (PrefsManager.getInstance().getBoolean("CLOSE_SHOW_ON", true)) {
                llDelete.setVisibility(VISIBLE);
            } else {
                llDelete.setVisibility(GONE);
            }
            if (isshowSetting) {
                llSetting.setVisibility(VISIBLE);
            } else {
                llSetting.setVisibility(GONE);
            }

            if (isshowPlay) {
                llPlay.setVisibility(VISIBLE);
            } else {
                llPlay.setVisibility(GONE);
            }
            if (isshowMove) {
                llEdit.setVisibility(VISIBLE);
            } else {
                llEdit.setVisibility(GONE);
            }
        } else {
            llOption.setVisibility(GONE);
        }
    }

    /**
     * The same ALPHA_SHOW_ON value is used as the delay in milliseconds, so the default 5 dims
     * after 5 ms.
     */
    private void postDelayTimer(View v) {
        v.postDelayed(delayToAlpha, PrefsManager.getInstance().getInt("ALPHA_SHOW_ON", 5));
    }

    private void postDelayTimer2(View v) {
        try {
            v.postDelayed(delayToAlpha2, PrefsManager.getInstance().getInt("ALPHA_SHOW_ON", 5));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds to the nearest pixel: 40 dp at density 2.75 is 110.0, plus 0.5 gives 110.5, truncated
     * to 110.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return (int) (dp * (displayMetrics.density) + 0.5);
    }

    /**
     * Switches between the full LED and a 40 dp square icon by resizing the window itself.
     * Unhiding uses widthShow and heightShow, so their setters must have run first or the window
     * gets zero size.
     */
    public void settingHide(boolean isHide) {
        this.isHide = isHide;
        if (isHide) {
            llMainLed.setVisibility(GONE);
            ivShowLed.setVisibility(VISIBLE);
            params.width = dpToPx(40);
            params.height = dpToPx(40);
            postDelayTimer2(viewTouch);
        } else {
            llMainLed.setVisibility(VISIBLE);
            ivShowLed.setVisibility(GONE);
            params.width = widthShow;
            params.height = heightShow;
        }
        wm.updateViewLayout(LedViewOptionWidget.this, params);
    }

    /**
     * Each action method receives the widget that raised it.
     */
    public interface ICallback {
        void onEdit(LedViewOptionWidget led);

        void onPlay(LedViewOptionWidget led);

        void onDelete(LedViewOptionWidget led);

        void onShare(LedViewOptionWidget led);

        void finishResize();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Guards callResize so the measurement runs at most once per instance.
     */
    private boolean callResize;

    /**
     * The two nested posts defer the measurement to later passes of the UI queue, after layout, so
     * llMain.getHeight() reflects the laid-out size rather than 0.
     */
    public void callResize() {
        if (callResize) return;
        callResize = true;
        layoutRun.setVisibility(View.INVISIBLE);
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
                            // Estimate from the LED height in sp: 900 px at scaledDensity 2 gives
                            // 450 sp, which is not above 450, so the estimate is 450 - 180 = 270
                            // sp. The estimate can only raise spDefault, never lower it.
                            float px = llMain.getHeight();
                            float scaledDensity = LedViewOptionWidget.this.getResources().getDisplayMetrics().scaledDensity;
                            float heightSp = (px / scaledDensity);
                            float spSize;
                            if (heightSp > 450) {
                                spSize = heightSp - 200;
                            } else {
                                spSize = heightSp - 180;
                            }
                            if (spDefault < spSize) {
                                spDefault = spSize;
                            }
                            Log.d("HEIIITspspsp", spSize + " spspspspspspsp " + spDefault);
                        }
                        tvTemp.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        tvTemp.setTextSize(spDefault);
                        // The post lets tvTemp re-measure at the new size before fillHeight
                        // compares heights.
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

    ICallback callback;

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    /**
     * Besides storing the config, it reveals the download marker when isDownload is true; a null
     * config or a missing marker is caught and only logged.
     */
    public void setInputDataConfig(InputDataConfig inputDataConfig) {
        this.inputDataConfig = inputDataConfig;
        try {
            if (inputDataConfig.isDownload()) {
                ImageView ivDownload = findViewById(R.id.ivDownload);
                ivDownload.setVisibility(VISIBLE);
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
     * Finds the item by id ignoring case, but then matches children by tag with case-sensitive
     * equals, so a child whose tag differs only in case is not updated.
     */
    public void updateTextFont(String id) {
        if (listData == null) return;
        int count = layoutRun.getChildCount();
        InputData inputData = null;
        for (InputData data : listData) {
            if (id.equalsIgnoreCase(data.getId())) {
                inputData = data;
                break;
            }
        }
        if (inputData != null) {
            for (int i = 0; i < count; i++) {
                View view = layoutRun.getChildAt(i);
                if ((view instanceof TextView) && view.getTag().equals(id)) {
                    try {
                        TextView tv = (TextView) view;
                        tv.setTextColor(inputData.getTextColor());
                        // The style goes to the item's stored TextView, which reloadView made the
                        // same view as the tagged child.
                        setStyleText(inputData.isBold(), inputData.isItaly(), inputData.isUnder(), inputData.isStrike(), inputData.getFont(), inputData.getTextView());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Rescales each image item to the probe's height times (imageSize + 100) / 100, keeping its
     * aspect ratio. With probe height 200 and imageSize 50 the height becomes 300, and a 100 x 150
     * image becomes 200 x 300.
     */
    public void updateImageSizeDefault() {
        if (listData == null) return;
        for (InputData data : listData) {
            if (data.getType() == 1) {
                float height = tvTemp.getHeight();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) data.getImageView().getLayoutParams();
                int width = layoutParams.width;
                int heightOld = layoutParams.height;
                height = height * (inputDataConfig.getImageSize() + 100) / 100.0F;
                layoutParams.width = (int) (width * height / heightOld);
                layoutParams.height = (int) height;
                data.getImageView().setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Styles 0, 1 and 2 pick the three border drawables; any other value keeps the image set
     * before, but the tint is still reapplied.
     */
    public void reloadBorderStyle() {
        try {
            if (inputDataConfig.isDisplayBorder()) {
                ivBorder.setVisibility(VISIBLE);
                if (inputDataConfig.getBorderStyle() == 0) {
                    ivBorder.setImageResource(R.drawable.border3_ni);
                } else if (inputDataConfig.getBorderStyle() == 1) {
                    ivBorder.setImageResource(R.drawable.border_ni);
                } else if (inputDataConfig.getBorderStyle() == 2) {
                    ivBorder.setImageResource(R.drawable.border2_ni);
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
        // MULTIPLY tints the drawable by the border colour: white parts take the colour exactly
        // and black stays black.
        ivBorder.setColorFilter(inputDataConfig.getColorBorder(), PorterDuff.Mode.MULTIPLY);
    }

    public void setHeightShow(int heightShow) {
        this.heightShow = heightShow;
    }

    public void setWidthShow(int widthShow) {
        this.widthShow = widthShow;
    }

    public void setSizeSetting(int sizeSetting) {
        this.sizeSetting = sizeSetting;
        if (sizeSetting == 2) {
            try {
                llPlay.setVisibility(GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        llMain.setBackgroundColor(color);
    }

    /**
     * Rebuilds all children of layoutRun from listData: type 0 becomes a TextView tagged with the
     * item id, and any other type becomes an ImageView. Each item has its own try, so one failing
     * image does not stop the rest.
     */
    public void reloadView() {
        layoutRun.removeAllViews();
        if (listData == null) return;
        for (InputData data : listData) {
            try {
                if (data.getType() == 0) {
                    TextView newTv = new TextView(getContext());
                    newTv.setTag(data.getId());
                    newTv.setText(data.getContent());
                    newTv.setTextColor(data.getTextColor());
                    data.setTextView(newTv);

                    // This size is provisional; updateTextStyle at the end replaces it with the
                    // percentage-based size.
                    data.getTextView().setTextSize(spDefault + data.getTextSize());
                    layoutRun.addView(data.getTextView());
                } else {
                    try {
                        String path = data.getContent();
                        if (data.isOrnament()) {
                            // Ornaments are bundled images, so their file name is turned into an
                            // assets URI for the image loader.
                            path = "assets://ornament/" + data.getContent();
                        }
                        // Blocks until the bitmap is decoded, because the width and height are
                        // needed right away.
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(path);
                        int widthImg = bitmap.getWidth();
                        int heightImg = bitmap.getHeight();
                        // Integer maths: probe height 120 and imageSize 0 give height 120, and a
                        // 300 x 150 bitmap then gets width 300 * 120 / 150 = 240.
                        int height = tvTemp.getHeight() * (inputDataConfig.getImageSize() + 100) / 100;
                        int width = widthImg * height / heightImg;

                        ImageView iv = new ImageView(getContext());
                        try {
                            if (data.isOrnament()) {
                                if (data.getTextColor() != 0) {
                                    iv.setColorFilter(data.getTextColor(), PorterDuff.Mode.MULTIPLY);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        iv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                        data.setImageView(iv);
                        layoutRun.addView(data.getImageView());
                        iv.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Applies final sizes and fonts after all views exist, since the loop only set provisional
        // sizes.
        updateTextStyle();
    }

    /**
     * Returns true when an item with the same id, ignoring case, is already present and nothing
     * was added; false means the item was appended.
     */
    public boolean addItem(InputData inputData) {
        for (InputData data : listData) {
            if (inputData.getId().equalsIgnoreCase(data.getId())) {
                return true;
            }
        }
        listData.add(inputData);
        return false;
    }

    /**
     * Removes only the first match. The break ends iteration right after the removal, which keeps
     * the for-each iterator from throwing ConcurrentModificationException.
     */
    public void removeItem(InputData inputData) {
        for (InputData data : listData) {
            if (inputData.getId().equalsIgnoreCase(data.getId())) {
                listData.remove(data);
                break;
            }
        }
    }

    public void updateFrameConfig() {
        try {
            // isHideFrame hides the repeat frame image; otherwise it is shown.
            if (inputDataConfig.isHideFrame()) {
                ivRepeat.setVisibility(View.GONE);
            } else {
                ivRepeat.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Grows the text size step by step until the text fills the LED height
    public void fillHeight(final TextView textView) {
        // Each pass runs after layout. While the text is shorter than llMain, it adds 1 sp and
        // retries: a text size of 540 px at scaledDensity 2 becomes 271 sp. The size is saved to
        // preferences only when the text reaches the LED height, and both endings call
        // reloadLedView.
        textView.post(new Runnable() {
            @Override
            public void run() {
                if (textView.getHeight() < llMain.getHeight()) {
                    Log.d("HEIIIT", tvTemp.getTextSize() + " number " + " " + number);
                    float spTemp = textView.getTextSize() / getResources().getDisplayMetrics().scaledDensity + 1;
                    textView.setTextSize(spTemp);
                    // If a step does not raise the size above spDefault, growth stops without
                    // saving.
                    if (spTemp > spDefault) {
                        spDefault = spTemp;
                        fillHeight(textView);
                    } else {
                        reloadLedView();
                    }
                } else {
                    PrefsManager.getInstance().putFloat("SIZE_DEFAULT_SHOW_2", spDefault);
                    reloadLedView();
                }
            }
        });
    }

    /**
     * Order matters: the list is taken from the config and the views are rebuilt. Colours, sizes,
     * styles, background, border and frame are then applied to the new views before the animator
     * restarts on them.
     */
    public void reloadLedView() {
        tvTemp.setVisibility(View.INVISIBLE);
        layoutRun.setVisibility(VISIBLE);
        setListData(inputDataConfig.getInputDataList());
        reloadView();
        setBackgroundColor(inputDataConfig.getBackgroundColor());
        updateTextColorDefault(inputDataConfig.getTextColor());
        updateTextSizeDefault();
        updateTextStyle();
        updateBackground();
        reloadBorderStyle();
        updateFrameConfig();
        start(getContext());
    }

    /**
     * Stopping first keeps this widget to one running animator; a new MarqueeAnimator is built
     * each time so it uses the current config and children.
     */
    public void start(Context context) {
        stop();
        Log.d("STARTTTTTTTT2", "SSSSSSSSSSSSS");
        amationManager = new MarqueeAnimator(layoutRun, llMain, context, inputDataConfig, ivBorder);
        amationManager.start();
    }


    public void stop() {
        if (amationManager != null) {
            amationManager.stop();
        }
    }

    /**
     * Stops the animation when the overlay is removed from the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    /**
     * Sizes every text item to spDefault scaled by the config's percentage: spDefault 60 and
     * textSize 20 give 60 * 120 / 100 = 72 sp, and a negative textSize shrinks the text. Items
     * that have no TextView yet are caught and logged.
     */
    public void updateTextSizeDefault() {
        if (listData == null) return;
        for (InputData data : listData) {
            if (data.getType() == 0) {
                float spDefault = this.spDefault;
                Log.d("HEIIIT", spDefault + " sp2 ");
                float textSize = this.spDefault * (inputDataConfig.getTextSize() + 100) / 100.0F;
                try {
                    data.getTextView().setTextSize(textSize);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("HEIIIT", spDefault + " Exception ");
                }
            }
        }
    }

    /**
     * Same sizing as updateTextSizeDefault, then the config's style for items not marked edited
     * and the item's own style for edited ones.
     */
    public void updateTextStyle() {
        if (listData == null) return;
        for (InputData data : listData) {
            if (data.getType() == 0) {
                Log.d("HEIIIT", spDefault + " sp2 ");
                float textSize = spDefault * (inputDataConfig.getTextSize() + 100) / 100.0F;
                try {
                    data.getTextView().setTextSize(textSize);
                    if (!data.isEdit()) {
                        setStyleText(inputDataConfig.isBold(), inputDataConfig.isItaly(), inputDataConfig.isUnder(), inputDataConfig.isStrike(), inputDataConfig.getFont(), data.getTextView());
                    } else {
                        setStyleText(data.isBold(), data.isItaly(), data.isUnder(), data.isStrike(), data.getFont(), data.getTextView());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void updateTextColor(String id) {
        if (listData == null) return;
        int count = layoutRun.getChildCount();
        InputData inputData = null;
        for (InputData data : listData) {
            if (id.equalsIgnoreCase(data.getId())) {
                inputData = data;
                break;
            }
        }
        if (inputData != null) {
            for (int i = 0; i < count; i++) {
                View view = layoutRun.getChildAt(i);
                if ((view instanceof TextView) && view.getTag().equals(id)) {
                    TextView tv = (TextView) view;
                    tv.setTextColor(inputData.getTextColor());
                }
            }
        }
    }

    /**
     * Loads the font from an absolute file path or, otherwise, from the app's assets; a failed
     * load or an empty path keeps Typeface.DEFAULT.
     */
    public static void setStyleText(boolean isBold, boolean isItalic, boolean isUnder, boolean isStrike, String fontPath, TextView tv) {
        Typeface typeface = Typeface.DEFAULT;
        try {
            if (fontPath != null && fontPath.length() > 0) {
                typeface = fontPath.startsWith("/") ? Typeface.createFromFile(fontPath)
                        : Typeface.createFromAsset(App.getInstance().getAssets(), fontPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Flags are reset to 0 first so underline or strike-through left from an earlier call is
        // cleared; anti-aliasing is then added back.
        tv.setPaintFlags(0);
        tv.setPaintFlags(tv.getPaintFlags() | Paint.ANTI_ALIAS_FLAG);
        tv.setTypeface(typeface, Typeface.NORMAL);

        // Bold and italic combine: with both set, the first block yields BOLD and the second sees
        // BOLD and upgrades it to BOLD_ITALIC.
        if (isBold) {
            if (tv.getTypeface() != null && tv.getTypeface().getStyle() == Typeface.ITALIC) {
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD_ITALIC);
            } else {
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            }
        }
        if (isItalic) {
            if (tv.getTypeface() != null && tv.getTypeface().getStyle() == Typeface.BOLD) {
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD_ITALIC);
            } else {
                tv.setTypeface(tv.getTypeface(), Typeface.ITALIC);
            }
        }
        if (isUnder) {
            tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        if (isStrike) {
            tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Sets the background of text items only; image items are skipped, and missing TextViews are
     * caught.
     */
    public void updateBackgroundDefault(int color) {
        if (listData == null) return;
        for (InputData data : listData) {
            if (data.getType() == 0) {
                try {
                    data.getTextView().setBackgroundColor(color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Edited text items keep their own colour and the rest take the given default.
     */
    public void updateTextColorDefault(int color) {
        if (listData == null) return;
        for (InputData data : listData) {
            try {
                if (data.getType() == 0 && data.getTextView() != null) {
                    if (data.isEdit()) {
                        data.getTextView().setTextColor(data.getTextColor());
                    } else {
                        data.getTextView().setTextColor(color);
                    }
                } else if (data.getType() == 1 && data.getImageView() != null) {
                    // A 0 color means no tint, as when the ornament is built.
                    if (data.isOrnament() && data.getTextColor() != 0) {
                        data.getImageView().setColorFilter(data.getTextColor(), PorterDuff.Mode.MULTIPLY);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A non-empty background path or URI is loaded asynchronously by ImageLoader into
     * ivBackground; null or empty hides the view.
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
