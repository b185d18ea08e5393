package com.bradavan.dialogutils;

import android.content.Context;

/**
 * Stand-in for the maker's dialog library (not served): the same spinner dialog as
 * NetworkProgressDialog, with its cancel flags given up front and its text given as a string
 * resource.
 */
public class MumProgressDialog extends NetworkProgressDialog {

    public MumProgressDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
        super(context);
        // Touch-outside first: turning it on also makes the dialog cancelable.
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setCancelable(cancelable);
    }

    public void setProgressText(int resId) {
        setProgressText(getContext().getString(resId));
    }
}
