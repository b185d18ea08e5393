/*
 * Tests the device address form in its new-device and edit modes against the stub server's device
 * records. Each test signs in and binds a purifier first, so the screen has a current device whose
 * deviceId keys the server record. fill types into the five form fields, and tv_save submits them.
 */
package com.bradavan.jingshuiqiszs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bradavan.jingshuiqikl.activities.MoreActivity_;
import com.bradavan.jingshuiqiszs.activities.DeviceInfoActivity_;
import com.bradavan.jingshuiqiszs.db.Device;

import org.junit.Test;

import stubs.server.WaterServer;

public class DeviceInfoTest extends AppTestCase {

    private static TextView field(Activity screen, int id) {
        return (TextView) screen.findViewById(id);
    }

    /**
     * Sets the five address fields in form order; callers pass blank strings to test missing
     * values.
     */
    private static void fill(Activity screen, String province, String city, String district, String address, String phone) {
        field(screen, R.id.et_province).setText(province);
        field(screen, R.id.et_city).setText(city);
        field(screen, R.id.et_district).setText(district);
        field(screen, R.id.et_address).setText(address);
        field(screen, R.id.et_contact_number).setText(phone);
    }

    @Test
    public void newDevicesAddressIsSavedAndEditedFromMore() throws Exception {
        signIn("13800000321");
        Device device = bindDevice("T3-QR-0321");
        // The type 1 extra selects the new-device title; the edit title further down comes from
        // the intent that the More screen sends.
        DeviceInfoActivity_ info = start(DeviceInfoActivity_.class, new Intent().putExtra("type", 1));
        assertEquals(info.getString(R.string.device_info_new_title), field(info, R.id.tv_title).getText().toString());
        // the empty address the server keeps arrives first
        waitFor(() -> server.devices.containsKey(device.deviceId));
        // settle lets the server's empty address reach the form before typing starts, so it cannot
        // overwrite the filled fields afterwards.
        settle();
        fill(info, "广东省", "深圳市", "南山区", "科技园1号", "13800000321");
        info.findViewById(R.id.tv_save).performClick();
        waitFor(info::isFinishing);
        assertEquals(info.getString(R.string.address_save_success), latestToast());
        // The server record, looked up by the bound deviceId, must carry the submitted district
        // and address.
        WaterServer.DeviceRecord record = server.devices.get(device.deviceId);
        assertEquals("南山区", record.district);
        assertEquals("科技园1号", record.address);

        MoreActivity_ more = start(MoreActivity_.class);
        more.findViewById(R.id.rl_update_addr).performClick();
        DeviceInfoActivity_ edit = start(DeviceInfoActivity_.class, shadowOf(more).getNextStartedActivity());
        assertEquals(edit.getString(R.string.device_info_title), field(edit, R.id.tv_title).getText().toString());
        // Edit mode loads the saved address from the server asynchronously, so the wait keys on
        // the address field before the other fields are checked.
        waitFor(() -> "科技园1号".equals(field(edit, R.id.et_address).getText().toString()));
        assertEquals("广东省", field(edit, R.id.et_province).getText().toString());
        assertEquals("13800000321", field(edit, R.id.et_contact_number).getText().toString());
        more.finish();
    }

    @Test
    public void incompleteAddressIsNotSaved() throws Exception {
        signIn("13800000322");
        Device device = bindDevice("T3-QR-0322");
        DeviceInfoActivity_ info = start(DeviceInfoActivity_.class);
        // A single space counts as missing: this district is blank but not empty.
        fill(info, "广东省", "深圳市", " ", "科技园2号", "13800000322");
        info.findViewById(R.id.tv_save).performClick();
        settle();
        assertEquals(info.getString(R.string.address_incomplete), latestToast());
        assertFalse(info.isFinishing());
        // The screen stays open and the server's address is still empty, so nothing was stored.
        assertEquals("", server.device(device.deviceId).address);
    }
}
