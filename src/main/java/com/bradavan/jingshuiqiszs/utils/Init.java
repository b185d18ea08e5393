package com.bradavan.jingshuiqiszs.utils;

import android.app.Application;
import android.widget.Toast;

/**
 * Keeps the Application for showToast. App creates it once in onCreate.
 */
public class Init {

    private static Application application;

    public Init(Application application) {
        Init.application = application;
    }

    public static void showToast(String text) {
        Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
    }
}
