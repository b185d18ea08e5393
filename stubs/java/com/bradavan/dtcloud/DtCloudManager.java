/**
 * Stand-in for the maker's device cloud SDK (not served): set-up, network change observers and
 * sign-in. The session (uid, token) is kept in this stand-in's SharedPreferences, so a restarted app
 * still reaches its devices. Every callback arrives on the main thread.
 */
package com.bradavan.dtcloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bradavan.dtcloud.net.NetworkStateObserver;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.LoginResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DtCloudManager {

    static boolean debug;
    private static boolean testEnvironment;
    private static String productId, aesKey, signExtra;
    private static Context context;
    private static Handler handler;
    private static final Map<NetworkStateObserver, BroadcastReceiver> receivers = new HashMap<>();

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setAppInfo(String appProductId, String appAesKey, String appSignExtra) {
        productId = appProductId;
        aesKey = appAesKey;
        signExtra = appSignExtra;
    }

    public static void setTestEnvironment(boolean isTest) {
        testEnvironment = isTest;
    }

    public static void init(Context ctx, final DTIOperateCallback<?> callback) {
        context = ctx.getApplicationContext();
        post(() -> callback.onSuccess(null, 0), 0);
    }

    public static void addNetworkStateObserver(final NetworkStateObserver observer) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                observer.onNetworkStateReceive(c, intent);
            }
        };
        receivers.put(observer, receiver);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void removeNetworkStateObserver(NetworkStateObserver observer) {
        BroadcastReceiver receiver = receivers.remove(observer);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * Signs in: the uid follows from the phone (the same phone always gets the same uid), the token
     * is new each time.
     */
    public static void login(String phone, String password, final DTIOperateCallback<LoginResult> callback) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            post(() -> callback.onFail("手机号或密码为空", 400001, "phone or password empty"), 0);
            return;
        }
        String uid = UUID.nameUUIDFromBytes(phone.getBytes()).toString().replace("-", "").substring(0, 16);
        String token = UUID.randomUUID().toString().replace("-", "");
        prefs().edit().putString("uid", uid).putString("token", token).apply();
        final LoginResult result = new LoginResult(uid, token);
        post(() -> callback.onSuccess(result, 0), 0);
    }

    /**
     * The signed-in uid, or null without a session.
     */
    static String sessionUid() {
        return context == null ? null : prefs().getString("uid", null);
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("dtcloud_session", Context.MODE_PRIVATE);
    }

    static void post(Runnable runnable, long delayMillis) {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(runnable, delayMillis);
    }

    static void cancel(Runnable runnable) {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
