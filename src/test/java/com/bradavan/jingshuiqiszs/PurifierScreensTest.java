/*
 * Robolectric tests of the first and second purifier screens (WaterPurifierActivity_,
 * WaterPurifier2Activity_). They check the readings and state labels each screen shows and the
 * commands its bottom buttons send. A button's state is read from its view tag ("1" or "0"), a
 * label's state from its text colour, and a sent command from DeviceInfoManager's last device data
 * for the mac, keyed by strings such as "1881". Every screen a test starts is kept in screens, and
 * after each test it is removed from the DeviceInfoManager singleton's message listeners, so it
 * cannot react to messages sent in later tests. deliver feeds a message with a numeric code and
 * values into the app, and most steps wait for the screen to react before asserting.
 */
package com.bradavan.jingshuiqiszs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.bradavan.dialogutils.ConfirmDialogWithoutTitle;
import com.bradavan.dtcloud.SimulatedPurifier;
import com.bradavan.jingshuiqiszs.activities.FilterElementActivity_;
import com.bradavan.jingshuiqiszs.activities.WaterPurifier2Activity_;
import com.bradavan.jingshuiqiszs.activities.WaterPurifierActivity_;
import com.bradavan.jingshuiqiszs.device.DeviceInfoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PurifierScreensTest extends AppTestCase {

    /**
     * The text colours of an active state label (LIT) and an inactive one (DARK), as returned by
     * getCurrentTextColor.
     */
    private static final int LIT = 0xFFFFFF00, DARK = 0xFFD4EBFE;
    /**
     * Screens started during the current test. Any screen started without open must be added here
     * by hand.
     */
    private final List<DeviceInfoManager.OnMessageListener> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (DeviceInfoManager.OnMessageListener screen : screens) {
            DeviceInfoManager.getInstance().removeMessageListener(screen);
        }
    }

    @Test
    public void firstScreenShowsTheStateAndFollowsPowerAndWash() throws Exception {
        WaterPurifierActivity_ s = open(WaterPurifierActivity_.class, "13800000601");
        String mac = App.getInstance().getCurrentDevice().mac;
        // "12" and "286" are the readings from the purifier's first report. Waiting on one reading
        // means the whole report has been shown before the other assertions run.
        waitFor(() -> "12".equals(text(s, R.id.tv_after_value)));
        assertEquals("286", text(s, R.id.tv_before_value));
        assertEquals(LIT, ((TextView) s.findViewById(R.id.tv_making)).getCurrentTextColor());
        // On first show, only the making label is lit.
        for (int id : new int[]{R.id.tv_eco, R.id.tv_wash, R.id.tv_lack, R.id.tv_leak, R.id.tv_fix}) {
            assertEquals(DARK, ((TextView) s.findViewById(id)).getCurrentTextColor());
        }
        View power = s.findViewById(R.id.tv_bottom_power);
        assertEquals("1", power.getTag());

        // making water: the wash asks first, then "1081" starts it
        s.findViewById(R.id.tv_bottom_wash).performClick();
        ok();
        // The wash is seen as the value "0101" stored under key "1881" in the device's last data.
        // It only appears after ok() confirms the dialog.
        waitFor(() -> "0101".equals(DeviceInfoManager.getInstance().getLastDeviceData(mac).optString("1881")));

        power.performClick();
        // Powering off from this screen needs no confirmation; the tag flips on the click alone.
        waitFor(() -> "0".equals(power.getTag()));
        // A power message from mac D0B5C2ABCDEF must leave the tag as this screen's own click set
        // it.
        deliver("D0B5C2ABCDEF", 0x1880, 1, 1);
        settle();
        assertEquals("0", power.getTag());
    }

    @Test
    public void firstScreenRefusesToWashWhileLackingWater() throws Exception {
        WaterPurifierActivity_ s = open(WaterPurifierActivity_.class, "13800000602");
        String mac = App.getInstance().getCurrentDevice().mac;
        waitFor(() -> "12".equals(text(s, R.id.tv_after_value)));
        // deliver reaches the screen before it returns: the lack label is checked with no wait.
        deliver(mac, 0x1801, 1, 0, 0);
        assertEquals(LIT, ((TextView) s.findViewById(R.id.tv_lack)).getCurrentTextColor());

        s.findViewById(R.id.tv_bottom_wash).performClick();
        ConfirmDialogWithoutTitle dialog = (ConfirmDialogWithoutTitle) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While lacking water, the wash dialog is only a notice: it has no cancel button.
        assertEquals(View.GONE, dialog.findViewById(dialog.cancelButtonId).getVisibility());
        settle();
        // Proves that no wash command was written, because "1881" never appears in the last data.
        assertFalse(DeviceInfoManager.getInstance().getLastDeviceData(mac).has("1881"));
    }

    @Test
    public void secondScreenShowsTheStateAndFollowsHeatAndCool() throws Exception {
        signIn("13800000603");
        String mac = bindDevice("QR-T4-13800000603").mac;
        // This filter usage is what makes the filter flag visible below.
        SimulatedPurifier.setFilterUsed(mac, 4, 3900);
        WaterPurifier2Activity_ s = start(WaterPurifier2Activity_.class);
        // Started directly rather than through open, so it is added to screens here.
        screens.add(s);
        waitFor(() -> "12".equals(text(s, R.id.tv_after_value)));
        assertEquals("286", text(s, R.id.tv_before_value));
        assertEquals("85", text(s, R.id.tv_heat_temp));
        assertEquals("10", text(s, R.id.tv_cool_temp));
        assertEquals("1", s.findViewById(R.id.tv_bottom_power).getTag());
        // The power-off and lock overlays stay hidden while the device is on and unlocked.
        assertEquals(View.GONE, s.findViewById(R.id.ll_device_close).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.ll_device_lock).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.tv_filter_flag).getVisibility());
        assertEquals(LIT, ((TextView) s.findViewById(R.id.tv_making)).getCurrentTextColor());

        // Heat and cool toggle their tags, and each change needs a wait. The third click turns
        // heat back to "0".
        View heat = s.findViewById(R.id.tv_bottom_heat), cool = s.findViewById(R.id.tv_bottom_cool);
        assertEquals("0", heat.getTag());
        heat.performClick();
        waitFor(() -> "1".equals(heat.getTag()));
        cool.performClick();
        waitFor(() -> "1".equals(cool.getTag()));
        heat.performClick();
        waitFor(() -> "0".equals(heat.getTag()));
    }

    @Test
    public void secondScreenAsksBeforePowerOffAndIsIdleWhileOffOrOffline() throws Exception {
        WaterPurifier2Activity_ s = open(WaterPurifier2Activity_.class, "13800000604");
        String mac = App.getInstance().getCurrentDevice().mac;
        View power = s.findViewById(R.id.tv_bottom_power);
        waitFor(() -> "12".equals(text(s, R.id.tv_after_value)));

        power.performClick();
        // Powering off from this screen asks first: before ok() the tag is still "1".
        settle();
        assertEquals("1", power.getTag());
        ok();
        waitFor(() -> "0".equals(power.getTag()));
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_device_close).getVisibility());

        // while off: heat, cool, wash and filters do nothing
        String data = DeviceInfoManager.getInstance().getLastDeviceData(mac).toString();
        for (int id : new int[]{R.id.tv_bottom_heat, R.id.tv_bottom_cool, R.id.tv_bottom_wash, R.id.tv_bottom_filter}) {
            s.findViewById(id).performClick();
        }
        settle();
        assertEquals(data, DeviceInfoManager.getInstance().getLastDeviceData(mac).toString());
        // While off, the filter button does not open FilterElementActivity_ either.
        assertNull(shadowOf(s).getNextStartedActivity());

        power.performClick();
        // Powering on needs no confirmation.
        waitFor(() -> "1".equals(power.getTag()));
        s.findViewById(R.id.tv_bottom_filter).performClick();
        assertEquals(FilterElementActivity_.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        deliver("D0B5C2ABCDEF", 0x1880, 1, 0);
        // The tag stays "1" after this message with power value 0.
        settle();
        assertEquals("1", power.getTag());

        SimulatedPurifier.setOnline(mac, false);
        // Going offline turns the power tag off and toasts that the device is offline.
        waitFor(() -> "0".equals(power.getTag()));
        assertEquals("设备离线", latestToast());
    }

    @Test
    public void secondScreensOpenOffWhileTheCloudHasNoStateForTheDevice() throws Exception {
        signIn("13800000606");
        bindDevice("QR-T4-13800000606");
        // Resetting the cloud after binding leaves it with no state for the device, so both
        // variants of the second screen open with power off.
        SimulatedPurifier.resetCloud();
        WaterPurifier2Activity_ s = start(WaterPurifier2Activity_.class);
        screens.add(s);
        assertEquals("0", s.findViewById(R.id.tv_bottom_power).getTag());
        s.findViewById(R.id.tv_bottom_power).performClick();
        // With no cloud state, a power click only toasts that the device is not online.
        assertEquals("设备不在线", latestToast());

        // The second-screen variant in the kl package has the same simple name, so it is written
        // out in full.
        com.bradavan.jingshuiqikl.activities.WaterPurifier2Activity_ kl =
                start(com.bradavan.jingshuiqikl.activities.WaterPurifier2Activity_.class);
        screens.add(kl);
        assertEquals("0", kl.findViewById(R.id.tv_bottom_power).getTag());
    }

    @Test
    public void bothScreensShareTheirScreenshot() throws Exception {
        WaterPurifierActivity_ first = open(WaterPurifierActivity_.class, "13800000605");
        first.findViewById(R.id.iv_share).performClick();
        assertSharedImage(first);

        // No new sign-in or bind: the second screen uses the device that is still current from the
        // first.
        WaterPurifier2Activity_ second = start(WaterPurifier2Activity_.class);
        screens.add(second);
        second.findViewById(R.id.iv_share).performClick();
        // the storage permission is asked first
        ShadowActivity.PermissionsRequest asked = shadowOf(second).getLastRequestedPermission();
        // Robolectric records the permission request as a started activity. Taking it off the
        // queue here leaves the share chooser as the next one for assertSharedImage.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(second).getNextStartedActivity().getAction());
        // Two grants are passed, one for each requested permission.
        second.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertSharedImage(second);
    }

    /**
     * Signs in, binds a device named after the phone, starts the screen and records it for
     * cleanup. The type bound lets it be added to screens, a list of message listeners.
     */
    private <T extends Activity & DeviceInfoManager.OnMessageListener> T open(Class<T> type, String phone) throws Exception {
        signIn(phone);
        bindDevice("QR-T4-" + phone);
        T screen = start(type);
        screens.add(screen);
        return screen;
    }

    private static void assertSharedImage(Activity screen) {
        // The share is wrapped in a chooser, and the real SEND intent is in its EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The screenshot file must not be empty. Deleting it removes it between tests, and the
        // delete succeeding also proves the file existed.
        assertTrue(image.length() > 0);
        assertTrue(image.delete());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Presses OK on the latest dialog and throws if that dialog is not a
     * ConfirmDialogWithoutTitle.
     */
    private static void ok() {
        ConfirmDialogWithoutTitle dialog = (ConfirmDialogWithoutTitle) ShadowDialog.getLatestDialog();
        dialog.findViewById(dialog.okButtonId).performClick();
    }
}
