/*
 * Robolectric tests that drive the More screen and the Setting screen against the WaterServer test
 * server and the SimulatedPurifier. Each test signs in with its own phone number and binds a
 * device under its own name, so the balance and admin records it edits on the server, keyed by uid
 * or deviceId, belong to that test alone. A click is judged by what it leaves behind: the next
 * started activity, the latest toast or the latest dialog. The firmware test runs in a set order
 * (flag on open, a failed upgrade, a successful one, then already newest, then offline), and each
 * step relies on the purifier state the previous one left.
 */
package com.bradavan.jingshuiqiszs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.bradavan.dialogutils.ConfirmDialogWithoutTitle;
import com.bradavan.dtcloud.SimulatedPurifier;
import com.bradavan.jingshuiqikl.activities.MoreActivity_;
import com.bradavan.jingshuiqikl.activities.RepairsActivity_;
import com.bradavan.jingshuiqikl.activities.SettingActivity_;
import com.bradavan.jingshuiqikl.activities.ShareDeviceActivity_;
import com.bradavan.jingshuiqiszs.activities.DeviceInfoActivity_;
import com.bradavan.jingshuiqiszs.activities.RechargeActivity_;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.db.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.WaterServer;

/**
 * kl's MoreActivity (balance, firmware, share, rows) and SettingActivity.
 */
public class MoreSettingsTest extends AppTestCase {

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each call yields the
     * next one. If nothing was started it returns null, and getComponent then throws, which fails
     * the test rather than returning a name.
     */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void moreShowsTheBalanceInDaysOrLitres() throws Exception {
        User user = signIn("13800080001");
        bindDevice("more-balance");
        // The balance is keyed by the signed-in uid. Type 1 with surplus "30" is expected to read
        // as 30 days, and type 0 with "12.5" as 12.5 litres.
        WaterServer.Balance balance = new WaterServer.Balance();
        balance.type = 1;
        balance.surplus = "30";
        server.balances.put(user.uid, balance);
        // The screen reads the balance while it opens, so each case needs a fresh activity.
        MoreActivity_ days = start(MoreActivity_.class);
        TextView tvBalance = days.findViewById(R.id.tv_balance);
        waitFor(() -> "余量：30天".equals(tvBalance.getText().toString()));
        days.finish();

        // The same Balance object is still held in server.balances, so changing its fields is
        // enough for the next screen to read litres.
        balance.type = 0;
        balance.surplus = "12.5";
        MoreActivity_ litres = start(MoreActivity_.class);
        TextView tvLitres = litres.findViewById(R.id.tv_balance);
        waitFor(() -> "余量：12.5升".equals(tvLitres.getText().toString()));
        litres.finish();
    }

    @Test
    public void firmwareIsCheckedOnOpenAndUpgradedOnAsk() throws Exception {
        signIn("13800080002");
        Device device = bindDevice("more-firmware");
        SimulatedPurifier.giveNewerFirmware(device.mac);
        MoreActivity_ more = start(MoreActivity_.class);
        View flag = more.findViewById(R.id.tv_upgrade_flag);
        // The upgrade flag shows without any click, because the newer firmware is found when the
        // screen opens.
        waitFor(() -> flag.getVisibility() == View.VISIBLE);

        // the purifier goes offline before the upgrade is asked for: the download fails
        more.findViewById(R.id.rl_upgrade).performClick();
        // With newer firmware and the device online, the click only opens a confirm dialog;
        // nothing downloads until upgrade() presses OK.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialogWithoutTitle);
        // Going offline after the dialog is up but before confirming makes the download itself
        // fail. Going offline before the click would give the "not online" toast instead, as the
        // end of this test shows.
        SimulatedPurifier.setOnline(device.mac, false);
        upgrade();
        waitFor(() -> "固件升级失败".equals(latestToast()));
        // A failed upgrade must also close the confirm dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        SimulatedPurifier.setOnline(device.mac, true);

        more.findViewById(R.id.rl_upgrade).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialogWithoutTitle);
        upgrade();
        waitFor(() -> "固件升级成功".equals(latestToast()));
        // After a successful upgrade the flag is hidden again; INVISIBLE, not GONE, is what the
        // screen sets.
        assertEquals(View.INVISIBLE, flag.getVisibility());

        // the stand-in now has the newest firmware
        more.findViewById(R.id.rl_upgrade).performClick();
        waitFor(() -> "已是最新固件版本".equals(latestToast()));

        SimulatedPurifier.setOnline(device.mac, false);
        // Lets the offline state reach the app before the click, so the click sees the device as
        // offline.
        settle();
        Dialog before = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.rl_upgrade).performClick();
        settle();
        assertEquals("设备不在线", latestToast());
        // Comparing the latest dialog before and after the click, by identity, proves that no new
        // confirm dialog was opened.
        assertSame(before, ShadowDialog.getLatestDialog());
        more.finish();
    }

    /**
     * Presses OK on whatever dialog is latest. The cast throws if that dialog is of another type,
     * which is why each caller first waits until the latest dialog is a ConfirmDialogWithoutTitle.
     */
    private static void upgrade() {
        ConfirmDialogWithoutTitle ask = (ConfirmDialogWithoutTitle) ShadowDialog.getLatestDialog();
        ask.findViewById(ask.okButtonId).performClick();
    }

    @Test
    public void shareOpensForTheAdminOnlyElseTheDialog() throws Exception {
        signIn("13800080003");
        Device device = bindDevice("more-share");
        MoreActivity_ more = start(MoreActivity_.class);
        // nobody asked about this device yet: the asker becomes its admin
        more.findViewById(R.id.rl_share).performClick();
        // The admin check runs asynchronously. peekNextStartedActivity leaves the intent on the
        // queue, so nextStarted can still read it on the next line.
        waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
        assertEquals(ShareDeviceActivity_.class.getName(), nextStarted(more));

        // Setting another admin on the server record makes the next share request be refused.
        server.device(device.deviceId).admin_uid = "someone-else";
        more.findViewById(R.id.rl_share).performClick();
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a dialog that is still showing counts, since the latest dialog may be an older
            // one that was already dismissed.
            TextView message = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
            return message != null
                    && "您不是本设备管理员,无权进行此项操作".equals(message.getText().toString());
        });
        // This is null only because nextStarted above already took the ShareDeviceActivity_ intent
        // off the queue.
        assertNull(shadowOf(more).getNextStartedActivity());
        more.finish();
    }

    @Test
    public void rowsOpenRechargeAddressAndRepairs() throws Exception {
        signIn("13800080004");
        Device device = bindDevice("more-rows");
        MoreActivity_ more = start(MoreActivity_.class);
        more.findViewById(R.id.rl_recharge).performClick();
        // These checks follow the click with no wait, so while the device is online each row
        // starts its activity synchronously.
        assertEquals(RechargeActivity_.class.getName(), nextStarted(more));
        more.findViewById(R.id.rl_update_addr).performClick();
        assertEquals(DeviceInfoActivity_.class.getName(), nextStarted(more));
        more.findViewById(R.id.rl_repair).performClick();
        assertEquals(RepairsActivity_.class.getName(), nextStarted(more));

        SimulatedPurifier.setOnline(device.mac, false);
        settle();
        // While offline, recharge toasts instead of opening RechargeActivity_.
        more.findViewById(R.id.rl_recharge).performClick();
        assertEquals("设备不在线", latestToast());
        assertNull(shadowOf(more).getNextStartedActivity());

        // the cloud holds no state for the device at all
        SimulatedPurifier.resetCloud();
        // Clearing toasts makes sure the same text below comes from this click and not from the
        // earlier one.
        ShadowToast.reset();
        more.findViewById(R.id.rl_recharge).performClick();
        assertEquals("设备不在线", latestToast());
        more.finish();
    }

    @Test
    public void settingRowsToastTheirLabels() throws Exception {
        // No sign-in is needed here. Each row only toasts its own label string and starts nothing.
        SettingActivity_ setting = start(SettingActivity_.class);
        setting.findViewById(R.id.rl_user_setting).performClick();
        assertEquals(setting.getString(R.string.user_setting), latestToast());
        setting.findViewById(R.id.rl_change_password).performClick();
        assertEquals(setting.getString(R.string.modify_password), latestToast());
        setting.findViewById(R.id.rl_log_out).performClick();
        assertEquals(setting.getString(R.string.log_out), latestToast());
        assertNull(shadowOf(setting).getNextStartedActivity());
    }
}
