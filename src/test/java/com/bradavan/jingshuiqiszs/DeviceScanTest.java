/*
 * Tests binding a purifier by QR code. It covers the main screen's add button gated by the camera
 * permission, a scan that binds once and then refuses the same code, and scans made offline or
 * with a session the device cloud does not know. Scans are fed in by calling onScanQRCodeSuccess
 * directly with the QR text, so no camera runs. A bound device is checked both in the local Device
 * table and as App's current device.
 */
package com.bradavan.jingshuiqiszs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.bradavan.jingshuiqiszs.activities.DeviceInfoActivity_;
import com.bradavan.jingshuiqiszs.activities.DeviceScanActivity;
import com.bradavan.jingshuiqiszs.activities.LoginActivity_;
import com.bradavan.jingshuiqiszs.activities.MainActivity_;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.db.User;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

public class DeviceScanTest extends AppTestCase {

    @Test
    public void emptyListButtonOpensTheScannerOnlyWithTheCamera() throws Exception {
        signIn("13800000310");
        MainActivity_ main = start(MainActivity_.class);
        // The add button is used only once the empty device list view is showing.
        waitFor(() -> main.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        ShadowApplication app = shadowOf(App.getInstance());
        // With the permission granted, the click opens the scanner directly.
        app.grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.addDevice).performClick();
        assertEquals(DeviceScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // refused: the system asks the user, and the answer comes back denied
        app.denyPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.addDevice).performClick();
        // With the permission denied, the click asks the system instead; Robolectric records that
        // request as a started activity with the permission request action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The denial is fed back by hand with the recorded request code, because no system dialog
        // answers here.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请求相机权限失败", latestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.finish();
    }

    @Test
    public void scannedCodeBindsItsPurifierOnce() throws Exception {
        User user = signIn("13800000311");
        DeviceScanActivity scan = start(DeviceScanActivity.class);
        scan.onScanQRCodeSuccess("T3-QR-0311");
        // The bind result arrives asynchronously; the scanner finishes once the device is saved
        // and made current.
        waitFor(scan::isFinishing);
        List<Device> devices = Device.getDeviceByUid(user.uid);
        assertEquals(1, devices.size());
        assertEquals(devices.get(0).mac, App.getInstance().getCurrentDevice().mac);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(DeviceInfoActivity_.class.getName(), next.getComponent().getClassName());
        // type 1 is the same new-device extra that the Wi-Fi pairing route sends.
        assertEquals(1, next.getIntExtra("type", 0));

        DeviceScanActivity again = start(DeviceScanActivity.class);
        // The same QR text again ends in the duplicate toast, with no details screen and still one
        // row for the uid.
        again.onScanQRCodeSuccess("T3-QR-0311");
        waitFor(again::isFinishing);
        assertEquals("设备已存在！", latestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(1, Device.getDeviceByUid(user.uid).size());
    }

    @Test
    public void scanWithoutNetworkOrSessionBindsNothing() throws Exception {
        // a user the device cloud holds no session for
        User stale = new User();
        // This user is only saved locally and made current, and signIn is skipped, so the device
        // cloud holds no session for it.
        stale.uid = "t3-stale";
        stale.type = 1;
        stale.save();
        App.getInstance().setCurrentUser(stale);
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so that it can be restored after the offline part.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        DeviceScanActivity offline = start(DeviceScanActivity.class);
        // With no active network the scan only toasts: the screen stays open and the user's type
        // is left at 1.
        offline.onScanQRCodeSuccess("T3-QR-0312");
        settle();
        assertEquals("当前无可用网络，请检查手机网络！", latestToast());
        assertFalse(offline.isFinishing());
        assertEquals(1, User.getUserById("t3-stale").type);

        // online, the cloud refuses the lost session and the user signs in again
        shadowOf(cm).setActiveNetworkInfo(network);
        // The same scan made online fails at the cloud; the screen then finishes into login, the
        // stored user's type changes from 1 to 2, no current device is set and nothing is saved
        // for the uid.
        offline.onScanQRCodeSuccess("T3-QR-0312");
        waitFor(offline::isFinishing);
        assertEquals(LoginActivity_.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, User.getUserById("t3-stale").type);
        assertNull(App.getInstance().getCurrentDevice());
        assertTrue(Device.getDeviceByUid("t3-stale").isEmpty());
    }
}
