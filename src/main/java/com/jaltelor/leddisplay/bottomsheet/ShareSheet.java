/*
 * Turns the text given through setEncodedText into a compressed Base64 code with
 * AppUtils.compressToBase64, shows it and copies it to the clipboard as soon as the sheet opens.
 * Two buttons repeat the copy: one then opens a share chooser with the code, the other shows a
 * toast. setEncodedText must run before the sheet is shown, because the code is computed once in
 * setupDialog.
 */
package com.jaltelor.leddisplay.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelor.leddisplay.R;
import com.jaltelor.leddisplay.util.AppUtils;

import java.io.IOException;

public class ShareSheet extends BottomSheetDialogFragment {

    private TextView codeView;
    /**
     * Starts as an empty string, so a sheet shown without setEncodedText still compresses
     * something rather than null.
     */
    private String encodedText = "";
    private String code;

    public void setEncodedText(String encodedText) {
        this.encodedText = encodedText;
    }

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

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_share, null);
        dialog.setContentView(contentView);
        // The layout params of the content view's parent carry the BottomSheetBehavior, and that
        // parent exists only after setContentView.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
        }
        // The copy toast is shown on open because the code is copied automatically a few steps
        // below.
        Toast.makeText(getContext(), R.string.copy_code_success, Toast.LENGTH_SHORT).show();
        codeView = contentView.findViewById(R.id.tvCode);
        try {
            // If compression throws, code stays as it was, null on first open, and that value is
            // what gets shown, copied and shared.
            code = AppUtils.compressToBase64(encodedText);
        } catch (IOException e) {
            e.printStackTrace();
        }
        codeView.setText(code);
        copyToClipboard(getContext(), code);
        contentView.findViewById(R.id.tvShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copied again before sharing, so the clipboard holds the code even if the user
                // leaves the chooser.
                copyToClipboard(getContext(), code);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/html");
                i.putExtra(Intent.EXTRA_TEXT, code);
                startActivity(Intent.createChooser(i, "Share using"));
            }
        });
        contentView.findViewById(R.id.tvCopy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipboard(getContext(), code);
                Toast.makeText(getContext(), R.string.copy_code_success, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void copyToClipboard(Context context, String text) {
        // Before Honeycomb only the older text ClipboardManager exists and takes plain text; later
        // versions need a ClipData, here labelled "Copied Text".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }
}
