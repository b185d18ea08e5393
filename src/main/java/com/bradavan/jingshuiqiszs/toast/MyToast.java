package com.bradavan.jingshuiqiszs.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from anywhere in the app. App creates it once in onCreate so the application
 * context is kept for showToas.
 */
public class MyToast {

    private static Context context;

    public MyToast(Context context) {
        MyToast.context = context.getApplicationContext();
    }

    public static void showToas(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
