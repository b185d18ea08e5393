/*
 * Network check that uses the context kept by UiThreadAndContext.
 */
package com.bradavan.jingshuiqiszs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SystemUtils {

    /**
     * Whether the phone has a connected network of any kind.
     */
    public static boolean isNetworkConnected() {
        // getContext is null until App has created UiThreadAndContext, and calling
        // getSystemService on null throws NullPointerException.
        ConnectivityManager manager = (ConnectivityManager) UiThreadAndContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as not connected.
        return info != null && info.isConnected();
    }
}
