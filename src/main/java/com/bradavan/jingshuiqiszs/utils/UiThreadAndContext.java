package com.bradavan.jingshuiqiszs.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the application context and a Handler on the main thread. App creates it once in
 * onCreate.
 */
public class UiThreadAndContext {

    private static Context context;
    private static Handler handler;

    public UiThreadAndContext(Context context) {
        UiThreadAndContext.context = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }
}
