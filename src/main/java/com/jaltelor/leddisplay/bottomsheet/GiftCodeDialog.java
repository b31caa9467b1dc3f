/*
 * Full-screen dialog where the user can share the app's store link, show or hide a help section,
 * enter a gift code, or email support. An entered code is checked case-insensitively against the
 * list from getGiftCodes. On a match the "ISREMOVEAD" preference is set to true and the dialog
 * closes. sendEmail opens a mail chooser whose subject includes device details. getGiftCodes
 * builds each code from a fixed prefix, the device's Android ID and the app's version code.
 */
package com.jaltelor.leddisplay.bottomsheet;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltelor.leddisplay.PrefsManager;
import com.jaltelor.leddisplay.R;

import java.util.ArrayList;
import java.util.List;

public class GiftCodeDialog extends Dialog {

    private View guideLayout;
    private EditText codeInput;


    /**
     * Must run before setContentView, because a window feature can't be requested after content is
     * set.
     */
    public void styleDialog(Dialog dialog, boolean cancelable) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_null);
        dialog.setCancelable(cancelable);
    }

    public GiftCodeDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        styleDialog(this, true);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_giftcode);

        codeInput = findViewById(R.id.etCode);
        guideLayout = findViewById(R.id.layoutGuilde);
        // Copying to the clipboard and sending the share intent are in separate try blocks, so a
        // clipboard failure doesn't stop the share sheet.
        findViewById(R.id.lnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Versions below Honeycomb only have the older text-based clipboard manager,
                    // so setText is used there and a ClipData clip elsewhere.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText("https://play.google.com/store/apps/details?id=com.jaltelor.leddisplay");
                    } else {
                        ((android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Copied Text", "https://play.google.com/store/apps/details?id=com.jaltelor.leddisplay"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, "Create LED Scroller via https://play.google.com/store/apps/details?id=com.jaltelor.leddisplay");
                    share.setType("text/plain");
                    getContext().startActivity(share);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Each tap toggles the help section between VISIBLE and GONE.
        findViewById(R.id.tvShowMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guideLayout.getVisibility() == View.VISIBLE) {
                    guideLayout.setVisibility(View.GONE);
                } else {
                    guideLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputCode = codeInput.getText().toString();
                boolean isCorrect = false;
                // The codes are rebuilt on every tap from the current Android ID and version code.
                for (String code : getGiftCodes(getContext())) {
                    if (code.equalsIgnoreCase(inputCode)) {
                        isCorrect = true;
                        // The flag is written to preferences before the toast and dismiss, and the
                        // loop stops at the first match.
                        PrefsManager.getInstance().putBoolean("ISREMOVEAD", true);
                        Toast.makeText(getContext(), getContext().getString(R.string.removeads_success), Toast.LENGTH_SHORT).show();
                        dismiss();
                        break;
                    }
                }
                // A wrong or empty input shows the error toast and leaves the dialog open.
                if (!isCorrect) {
                    Toast.makeText(getContext(), getContext().getString(R.string.removeads_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.lnSendMail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail(getContext(), "contact@mail.example");
            }
        });
    }

    /**
     * Does nothing if either argument is null, and any exception while building or starting the
     * intent is swallowed. emailto is trimmed and split on commas, so several recipients can be
     * given.
     */
    public static void sendEmail(Context context, String emailto) {
        if (emailto != null && context != null) {
            try {
                String androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                emailto = emailto.trim();
                String brand = Build.BRAND;
                String device = Build.DEVICE;
                String osVersion = Build.VERSION.RELEASE;
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                String screenSize = Integer.toString(display.getWidth()) + "x" + Integer.toString(display.getHeight());
                // The subject is the localized label followed by brand, device, "ac" with the
                // Android ID, then the OS release and screen size in parentheses, for example
                // "(10,1080x1920)".
                String subject = context.getResources().getString(R.string.EmailFrom) + " " + brand + " " + device + "ac" + androidid + " (" + osVersion + "," + screenSize + ")";
                Intent i = new Intent(Intent.ACTION_SEND);
                // The "message/rfc822" type limits the chooser to apps that handle email messages.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, emailto.split(","));
                i.putExtra(Intent.EXTRA_SUBJECT, subject);
                context.startActivity(Intent.createChooser(i, "Send mail"));
            } catch (Exception e) {
            }
        }
    }

    // Valid codes are derived from the device's Android ID and the app version code
    public static List<String> getGiftCodes(Context context) {
        // If the package lookup fails, versionCode stays 0 and is built into the codes as "0".
        int versionCode = 0;
        List<String> codes = new ArrayList<>();
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each code is a fixed prefix, then the Android ID, then the version code. For example, an
        // ID of "abc" and version 7 give "removeadsabc7" for the second entry.
        codes.add("xoaquangcao" + androidID + versionCode);
        codes.add("removeads" + androidID + versionCode);
        return codes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
