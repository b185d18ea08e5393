package com.bradavan.jingshuiqiszs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved strings of the app, in one SharedPreferences file. Uses the context UiThreadAndContext
 * keeps, so it works once App has started.
 */
public class Sp {

    private static final String SP_NAME = "jingshuiqi_sp";
    private static Sp spInstance;

    private final SharedPreferences sp;

    private Sp(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized Sp getSpInstance() {
        if (spInstance == null) {
            spInstance = new Sp(UiThreadAndContext.getContext());
        }
        return spInstance;
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * The saved value, or "" when none was saved.
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }
}
