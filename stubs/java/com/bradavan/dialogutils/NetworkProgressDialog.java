package com.bradavan.dialogutils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the maker's dialog library (not served): a progress dialog built in code, a
 * spinner with a line of text next to it.
 */
public class NetworkProgressDialog extends Dialog {

    private final TextView progressTv;

    public NetworkProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = ConfirmDialogWithoutTitle.dp(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        root.addView(new ProgressBar(context));

        progressTv = new TextView(context);
        progressTv.setTextSize(16);
        progressTv.setPadding(padding, 0, 0, 0);
        root.addView(progressTv);

        setContentView(root);
    }

    public void setProgressText(String text) {
        progressTv.setText(text);
    }
}
