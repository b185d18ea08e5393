/*
 * Drives the Wi-Fi pairing screen against the in-process server and simulated device cloud that
 * AppTestCase sets up. Each test signs in its own phone number first, because a bound purifier is
 * saved under the signed-in user's uid. joinWifi fakes the phone's network before the screen
 * starts. The wifiPassword preference holds a JSON map from SSID to password; the screen reads it
 * to pre-fill the password field and writes the typed password back after an attempt.
 */
package com.bradavan.jingshuiqiszs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.bradavan.jingshuiqiszs.activities.AddDeviceActivity_;
import com.bradavan.jingshuiqiszs.activities.DeviceInfoActivity_;
import com.bradavan.jingshuiqiszs.activities.MainActivity_;
import com.bradavan.jingshuiqiszs.business.RollerSkatesPrefs_;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.db.User;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public class AddDeviceTest extends AppTestCase {

    /** The phone joins the Wi-Fi network ssid. */
    private static void joinWifi(String ssid) {
        Context app = App.getInstance();
        // Both the Wi-Fi connection info, which carries the SSID, and the active network, reported
        // as connected Wi-Fi, are set, so either manager reports the same network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Reads a TextView's current text by id inside screen; an id that is not found gives a
     * NullPointerException, and a view that is not a TextView gives a ClassCastException.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void matchingBindsTheNetworksPurifierOnce() throws Exception {
        User user = signIn("13800000301");
        joinWifi("T3Home");
        // Only T3Home has a stored password, so the screen should show both the SSID and pass1234
        // without any typing.
        new RollerSkatesPrefs_(App.getInstance()).wifiPassword().put("{\"T3Home\":\"pass1234\"}");
        MainActivity_ main = start(MainActivity_.class);
        // The settings icon on the main screen asks for the add screen; Robolectric only records
        // that intent, so it is taken from the shadow and started here.
        main.findViewById(R.id.iv_set).performClick();
        AddDeviceActivity_ add = start(AddDeviceActivity_.class, shadowOf(main).getNextStartedActivity());
        View screen = add.getWindow().getDecorView();
        assertEquals("T3Home", text(screen, R.id.tv_device));
        assertEquals("pass1234", text(screen, R.id.et_password));

        add.findViewById(R.id.btn_connect_device).performClick();
        // The bind result comes back asynchronously, so the looper runs until the screen finishes
        // itself.
        waitFor(add::isFinishing);
        List<Device> devices = Device.getDeviceByUid(user.uid);
        assertEquals(1, devices.size());
        assertEquals(devices.get(0).mac, App.getInstance().getCurrentDevice().mac);
        // After binding, the screen opens the device details screen with type 1, the same extra
        // DeviceInfoTest passes for a newly bound purifier.
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(DeviceInfoActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));

        // the purifier of the same network again: only a toast
        AddDeviceActivity_ again = start(AddDeviceActivity_.class);
        again.findViewById(R.id.btn_connect_device).performClick();
        waitFor(again::isFinishing);
        assertEquals("设备已存在！", latestToast());
        // No next activity and an unchanged count show that the duplicate was neither forwarded to
        // the details screen nor saved a second time.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(1, Device.getDeviceByUid(user.uid).size());
        main.finish();
    }

    @Test
    public void formIsCheckedAndAFailedMatchCanBeRetried() throws Exception {
        User user = signIn("13800000302");
        AddDeviceActivity_ noWifi = start(AddDeviceActivity_.class);
        noWifi.findViewById(R.id.btn_connect_device).performClick();
        // This click comes before joinWifi, and the connection_wifi toast is checked straight
        // after it without running the looper, so the check is synchronous.
        assertEquals(noWifi.getString(R.string.connection_wifi), latestToast());

        joinWifi("T3Office");
        RollerSkatesPrefs_ prefs = new RollerSkatesPrefs_(App.getInstance());
        // The stored password belongs to T3Home while the phone is on T3Office, so the field must
        // start empty; an entry for another SSID is not used.
        prefs.wifiPassword().put("{\"T3Home\":\"pass1234\"}");
        AddDeviceActivity_ add = start(AddDeviceActivity_.class);
        View screen = add.getWindow().getDecorView();
        assertEquals("", text(screen, R.id.et_password));
        add.findViewById(R.id.btn_connect_device).performClick();
        // An empty password is refused at once with its own toast.
        assertEquals(add.getString(R.string.input_wifi_password_please), latestToast());

        // too short for the purifier to join
        ((TextView) add.findViewById(R.id.et_password)).setText("short");
        add.findViewById(R.id.btn_connect_device).performClick();
        // The failure with a short password arrives asynchronously; once the error panel shows,
        // the normal panel must be hidden and no device saved.
        waitFor(() -> add.findViewById(R.id.connect_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, add.findViewById(R.id.ll_not_connect).getVisibility());
        assertEquals(0, Device.getDeviceByUid(user.uid).size());
        // The retry button swaps the two panels back without leaving the screen.
        add.findViewById(R.id.btn_again_connect).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_not_connect).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.connect_error).getVisibility());

        // the typed password is remembered for its own network only
        AddDeviceActivity_ reopened = start(AddDeviceActivity_.class);
        // A new screen pre-fills "short" for T3Office while the T3Home entry keeps pass1234, so
        // the map gains one entry per SSID instead of being replaced.
        assertEquals("short", text(reopened.getWindow().getDecorView(), R.id.et_password));
        assertEquals("pass1234", new JSONObject(prefs.wifiPassword().get()).getString("T3Home"));
    }
}
