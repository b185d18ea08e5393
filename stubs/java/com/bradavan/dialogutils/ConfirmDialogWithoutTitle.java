package com.bradavan.dialogutils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the maker's dialog library (not served): a confirm dialog built in code with a
 * content text, an OK and a cancel button. The title line shows only after setTitle.
 * Either button calls the listener and closes the dialog.
 */
public class ConfirmDialogWithoutTitle extends Dialog {

    /**
     * Ids of the two buttons, so they can be found in the dialog's views.
     */
    public final int okButtonId = View.generateViewId();
    public final int cancelButtonId = View.generateViewId();

    private final TextView titleTv;
    private final TextView contentTv;
    private final Button cancelBtn;
    private OnResultListener resultListener;

    public interface OnResultListener {
        void onOk(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }

    public ConfirmDialogWithoutTitle(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = dp(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);

        titleTv = new TextView(context);
        titleTv.setTextSize(18);
        titleTv.setVisibility(View.GONE);
        root.addView(titleTv);

        contentTv = new TextView(context);
        contentTv.setTextSize(16);
        contentTv.setPadding(0, padding / 2, 0, padding);
        root.addView(contentTv);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);

        cancelBtn = new Button(context);
        cancelBtn.setId(cancelButtonId);
        cancelBtn.setText("取消");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultListener != null) {
                    resultListener.onCancel(ConfirmDialogWithoutTitle.this);
                }
                dismiss();
            }
        });
        buttons.addView(cancelBtn);

        Button okBtn = new Button(context);
        okBtn.setId(okButtonId);
        okBtn.setText("确定");
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultListener != null) {
                    resultListener.onOk(ConfirmDialogWithoutTitle.this);
                }
                dismiss();
            }
        });
        buttons.addView(okBtn);

        root.addView(buttons);
        setContentView(root);
    }

    public ConfirmDialogWithoutTitle setContent(String content) {
        contentTv.setText(content);
        return this;
    }

    public ConfirmDialogWithoutTitle setTitle(String title) {
        titleTv.setText(title);
        titleTv.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialogWithoutTitle setResultListener(OnResultListener listener) {
        resultListener = listener;
        return this;
    }

    /**
     * Leaves only the OK button.
     */
    public ConfirmDialogWithoutTitle hideCancleButton() {
        cancelBtn.setVisibility(View.GONE);
        return this;
    }

    static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
