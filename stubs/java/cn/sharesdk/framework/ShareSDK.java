/**
 * Stand-in for the ShareSDK share service (not served): sharing goes through Android's own share
 * sheet (see OnekeyShare), so init only notes that it was called.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

    public static void initSDK(Context context) {
        Log.d("ShareSDK", "initSDK " + context.getPackageName());
    }
}
