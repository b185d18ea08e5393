package com.bradavan.jingshuiqiszs.view;

import android.app.Dialog;
import android.content.Context;

import com.bradavan.jingshuiqiszs.R;

/**
 * A loading indicator in the CustomDialog style; callers show it while a request is on its way.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.loading);
    }
}
