/*
 * Full-screen dialog that offers three ways to get a gift. One opens the rewarded-ad screen, one
 * starts the remove-ads purchase in MainActivity, and one opens GiftCodeDialog. When online, it
 * also picks one of three other store apps at random and shows a link row if that app isn't
 * installed. Tapping the row opens the store page. All views are wired in the constructor, so the
 * dialog is ready once it is built.
 */
package com.jaltelor.leddisplay.bottomsheet;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaltelor.leddisplay.MainActivity;
import com.jaltelor.leddisplay.PrefsManager;
import com.jaltelor.leddisplay.R;
import com.jaltelor.leddisplay.RewardedActivity;
import com.jaltelor.leddisplay.util.AdManager;
import com.jaltelor.leddisplay.util.AppUtils;

import java.util.Date;
import java.util.Random;

public class GiftChoiceDialog extends Dialog {

    private final TextView otherAppText;
    private final ImageView otherAppIcon;
    private final View newAppLayout;
    /**
     * Kept as the exact Context passed in, because the purchase button casts it to MainActivity.
     * getContext() may return a wrapped context.
     */
    private Context context;

    /**
     * requestWindowFeature must run before setContentView, which is why the constructor calls this
     * first.
     */
    public void styleDialog(Dialog dialog, boolean cancelable) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_null);
        dialog.setCancelable(cancelable);
    }

    /**
     * Only checks that some active network exists, without checking that it is connected, unlike
     * isOnline.
     */
    private boolean isNetworkAvailable(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    public GiftChoiceDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
        styleDialog(this, true);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_choise_gift);
        findViewById(R.id.tvWatch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When offline, a toast is shown and nothing else happens.
                    if (!isNetworkAvailable(getContext())) {
                        Toast.makeText(getContext(), getContext().getString(R.string.no_internet_ad), Toast.LENGTH_SHORT).show();
                    } else {
                        boolean isEndAds = PrefsManager.getInstance().getBoolean("IsEndAds");
                        // Both the ad manager's ended flag and the "IsEndAds" preference must be
                        // true before the wait notice is shown; otherwise the rewarded screen
                        // opens at once.
                        if (AdManager.isAdsEnded() && isEndAds) {
                            // The "EndAds" preference is parsed and formatted with the same
                            // "yyyy/MM/dd HH:mm" pattern, and the formatted time is shown in color
                            // inside the message.
                            Date date = AppUtils.parseDate(PrefsManager.getInstance().getString("EndAds"), "yyyy/MM/dd HH:mm");
                            // Even in the wait notice, the negative button still opens the
                            // rewarded screen and closes this dialog, while OK just closes the
                            // notice.
                            new MaterialDialog.Builder(getContext()).title(R.string.try_after).content(Html.fromHtml(String.format(getContext().getString(R.string.success_video_des), new Object[]{"<font color=\"#F50057\">" + AppUtils.formatDate(date, "yyyy/MM/dd HH:mm") + "</font>"}))).positiveText(R.string.common_button_ok).negativeText(R.string.watch_ads).onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    getContext().startActivity(new Intent(getContext(), RewardedActivity.class));
                                    GiftChoiceDialog.this.dismiss();
                                }
                            }).show();
                        } else {
                            getContext().startActivity(new Intent(getContext(), RewardedActivity.class));
                            GiftChoiceDialog.this.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.tvUpdatePro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the Context passed in is not a MainActivity, the cast throws, and the error
                // is printed and ignored.
                try {
                    ((MainActivity) GiftChoiceDialog.this.context).buyRemoveAds();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The gift-code dialog opens before this one is dismissed, using the same context.
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GiftCodeDialog(getContext()).show();
                GiftChoiceDialog.this.dismiss();
            }
        });
        this.otherAppText = findViewById(R.id.tvOtherApp);
        this.otherAppIcon = findViewById(R.id.tvIconOther);
        this.newAppLayout = findViewById(R.id.newApp);
        // The promo row starts hidden and is shown only when a branch below picks an app that
        // isn't installed.
        this.newAppLayout.setVisibility(View.GONE);
        // isOnline, unlike isNetworkAvailable, also needs the network to be connected, and it
        // treats an exception as online.
        if (isOnline(getContext())) {
            // nextInt(6) returns 0 to 5. A 1 picks the first app and a 4 picks the second, so each
            // has a 1-in-6 chance. 0, 2, 3 and 5 pick the third app, a 4-in-6 chance.
            int random = new Random().nextInt(6);
            if (random == 1) {
                if (!isPackageInstalled("studio.slight.batterynotification", getContext())) {
                    this.newAppLayout.setVisibility(View.VISIBLE);
                    this.otherAppText.setText(getContext().getText(R.string.battery_full));
                    this.otherAppIcon.setImageResource(R.drawable.ic_launcher_full_bat);
                    this.newAppLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                newAppLayout.setVisibility(View.GONE);
                                // The market: link opens the store app. If no activity handles it,
                                // the catch opens the same page over https.
                                Intent appStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=studio.slight.batterynotification"));
                                appStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appStore.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getContext().startActivity(appStore);
                            } catch (ActivityNotFoundException anfe) {
                                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=studio.slight.batterynotification")));
                            }
                        }
                    });
                    // Returning here keeps the row visible, because the line below would hide it.
                    return;
                }
                this.newAppLayout.setVisibility(View.GONE);
            } else if (random == 4) {
                if (!isPackageInstalled("studio.slight.timertodo", getContext())) {
                    this.newAppLayout.setVisibility(View.VISIBLE);
                    this.otherAppText.setText(getContext().getText(R.string.timer_phone));
                    this.otherAppIcon.setImageResource(R.drawable.ic_launcher_timer_phone);
                    this.newAppLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                newAppLayout.setVisibility(View.GONE);
                                Intent appStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=studio.slight.timertodo"));
                                appStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appStore.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getContext().startActivity(appStore);
                            } catch (ActivityNotFoundException anfe) {
                                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=studio.slight.timertodo")));
                            }
                        }
                    });
                    return;
                }
                this.newAppLayout.setVisibility(View.GONE);
            } else if (!isPackageInstalled("studio.slight.offscreen", getContext())) {
                this.newAppLayout.setVisibility(View.VISIBLE);
                this.otherAppText.setText(getContext().getText(R.string.easy_lock));
                this.otherAppIcon.setImageResource(R.drawable.icon_2);
                this.newAppLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            newAppLayout.setVisibility(View.GONE);
                            Intent appStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=studio.slight.offscreen"));
                            appStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appStore.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getContext().startActivity(appStore);
                        } catch (ActivityNotFoundException anfe) {
                            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=studio.slight.offscreen")));
                        }
                    }
                });
            } else {
                this.newAppLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reports whether a package with the name can be found by the package manager. A
     * NameNotFoundException means it is not installed.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    public boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // When connectivity can't be checked, the code assumes the device is online, so the
            // promo row can still appear.
            return true;
        }
    }
}
