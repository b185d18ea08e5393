package com.bradavan.jingshuiqiszs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.SimulatedPurifier;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.LoginResult;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.db.User;
import com.bradavan.jingshuiqiszs.device.DeviceInfoManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.WaterServer;

import static org.junit.Assert.fail;

/**
 * Shared set-up of the app tests: the web API stub server runs in-process and the app points at
 * it; the device cloud stand-in starts empty. Answers of both arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static WaterServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new WaterServer(0);
            server.start();
        }
        Constants.SERVER_URL = "http://localhost:" + server.port() + "/";
        Constants.city = null;
        SimulatedPurifier.resetCloud();
    }

    /**
     * Runs the main looper (and its delayed posts) until the condition holds, at most 5 s.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /**
     * Runs the main looper for a while, for answers that are not to come.
     */
    protected static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        intent.setClassName("com.bradavan.jingshuiqiszs", type.getName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /**
     * Signs the phone in with the device cloud and keeps the user as the app's current one, as
     * LoginActivity does.
     */
    protected static User signIn(String phone) throws Exception {
        final User[] user = new User[1];
        DtCloudManager.login(phone, "123456", new DTIOperateCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult data, int code) {
                User u = new User();
                u.uid = data.getData().getUid();
                u.token = data.getData().getToken();
                u.phone = phone;
                u.type = 1;
                u.save();
                App.getInstance().setCurrentUser(u);
                user[0] = u;
            }

            @Override
            public void onFail(Object data, int errcode, String info) {
            }
        });
        waitFor(() -> user[0] != null);
        return user[0];
    }

    /**
     * Binds the purifier a QR text names to the signed-in user, saves it and makes it the app's
     * current device, as DeviceScanActivity does.
     */
    protected static Device bindDevice(String qrText) throws Exception {
        final Device[] device = new Device[1];
        DeviceManager.bindGprsDevBySearch(qrText, Constants.DEVICE_TYPE_ID, Constants.DEVICE_NAME, new DTIDeviceConnectCallback() {
            @Override
            public void onSuccess(DTConnectedDevice connected) {
                Device d = new Device();
                d.deviceName = Constants.DEVICE_NAME;
                d.uid = App.getInstance().getCurrentUser().uid;
                d.mac = connected.getMac();
                d.deviceId = connected.getDeviceId();
                d.dataId = connected.getDataId();
                d.save();
                App.getInstance().setCurrentDevice(d);
                device[0] = d;
            }

            @Override
            public void onFail(int errcode, String errmsg) {
            }
        });
        waitFor(() -> device[0] != null);
        return device[0];
    }

    /**
     * Hands the app a device message (type, body bytes) for mac as the device cloud does.
     */
    protected static void deliver(String mac, int type, int... body) {
        byte[] frame = new byte[17 + body.length];
        frame[12] = (byte) (type >> 8);
        frame[13] = (byte) type;
        frame[15] = (byte) body.length;
        for (int i = 0; i < body.length; i++) {
            frame[16 + i] = (byte) body[i];
        }
        DeviceInfoManager.getInstance().onMessageReceive(mac, frame);
    }
}
