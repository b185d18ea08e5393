/*
 * Tests the filter-life screens: the percentages, bar colours and warning hint built from purifier
 * data, opening each filter's reset history, and resetting a filter through a confirm dialog. Data
 * comes either from the simulated purifier, through setFilterUsed with a filter number and a used
 * amount, or from a raw frame handed to deliver. The screens implement
 * DeviceInfoManager.OnMessageListener. open records each one, so that closeScreens can remove it
 * from the manager singleton, which outlives a single test.
 */
package com.bradavan.jingshuiqiszs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavan.dialogutils.ConfirmDialogWithoutTitle;
import com.bradavan.dtcloud.SimulatedPurifier;
import com.bradavan.jingshuiqiszs.activities.FilterElementActivity_;
import com.bradavan.jingshuiqiszs.activities.FilterElementResetActivity_;
import com.bradavan.jingshuiqiszs.activities.RestHistoryActivity_;
import com.bradavan.jingshuiqiszs.activities.WaterPurifier2Activity_;
import com.bradavan.jingshuiqiszs.bean.FilterDetailBean;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.device.DeviceInfoManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FilterLifeTest extends AppTestCase {

    /**
     * RED is the expected fill for filters with little life left, such as the 7% and 5% bars, and
     * BLUE for healthy ones such as 75% and 100%.
     */
    private static final int RED = 0xFFF44336, BLUE = 0xFF2196F3;
    /**
     * Holds the screens opened through open in the current test; JUnit makes a new test instance
     * per test method, so the list starts empty each time.
     */
    private final List<DeviceInfoManager.OnMessageListener> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (DeviceInfoManager.OnMessageListener screen : screens) {
            DeviceInfoManager.getInstance().removeMessageListener(screen);
        }
    }

    @Test
    public void purifierFilterButtonShowsEachFilterLife() throws Exception {
        String mac = bind("13800000701");
        // Filter 4 is the RO filter: RO is the bar showing 7%, and clicking it opens history type
        // "4" below.
        SimulatedPurifier.setFilterUsed(mac, 4, 3700);
        WaterPurifier2Activity_ purifier = open(WaterPurifier2Activity_.class, new Intent());
        // The filter screen is opened only after the power button's tag reads "1", and its values
        // are asserted with no further wait.
        waitFor(() -> "1".equals(purifier.findViewById(R.id.tv_bottom_power).getTag()));
        purifier.findViewById(R.id.tv_bottom_filter).performClick();
        FilterElementActivity_ s = open(FilterElementActivity_.class, shadowOf(purifier).getNextStartedActivity());

        // the filter data the purifier screen was sent shows at once
        assertEquals("7%", text(s, R.id.tv_ro_value));
        assertEquals("75%", text(s, R.id.tv_pp1_value));
        assertEquals("80%", text(s, R.id.tv_c1_value));
        assertEquals("70%", text(s, R.id.tv_pp2_value));
        assertEquals(75, ((ProgressBar) s.findViewById(R.id.vpb_pp1)).getProgress());
        assertEquals(BLUE, barColor(s, R.id.vpb_pp1));
        assertEquals(RED, barColor(s, R.id.vpb_ro));
        // The warning hint shows here while the RO bar is red.
        assertEquals(View.VISIBLE, s.findViewById(R.id.tv_warn_hint).getVisibility());

        s.findViewById(R.id.vpb_ro).performClick();
        assertHistory(s, "4");
    }

    @Test
    public void klFilterScreenShowsTheFiltersItHoldsAndOpensTheirHistory() throws Exception {
        String mac = bind("13800000704");
        // pp1, c1, pp2, ro and c2 from byte 8, each rated max then used, high byte first
        deliver(mac, 0x1812, 0, 0, 0, 0, 0, 0, 0, 0, 0x03, 0xE8, 0x00, 0xFA, 0x07, 0xD0, 0x01, 0x90,
                0x07, 0xD0, 0x02, 0x58, 0x0F, 0xA0, 0x0F, 0x3C, 0x03, 0xE8, 0x00, 0x00);
        // This screen comes from the other package and shows the frame delivered above, which also
        // carries a fifth filter, c2.
        com.bradavan.jingshuiqikl.activities.FilterElementActivity_ s =
                open(com.bradavan.jingshuiqikl.activities.FilterElementActivity_.class, new Intent());
        assertEquals("75%", text(s, R.id.tv_pp1_value));
        assertEquals("80%", text(s, R.id.tv_c1_value));
        assertEquals("70%", text(s, R.id.tv_pp2_value));
        assertEquals("2%", text(s, R.id.tv_ro_value));
        assertEquals("100%", text(s, R.id.tv_c2_value));

        // c2, the fifth filter, opens history type "5".
        s.findViewById(R.id.vpb_c2).performClick();
        assertHistory(s, "5");
    }

    @Test
    public void resetFilterShowsItFull() throws Exception {
        String mac = bind("13800000702");
        // Filter 1 is pp1; the 5% awaited below is the 50 left of the 1000 total that the bean
        // later reports for pp1.
        SimulatedPurifier.setFilterUsed(mac, 1, 950);
        FilterElementActivity_ s = open(FilterElementActivity_.class, new Intent());
        waitFor(() -> "5%".equals(text(s, R.id.tv_pp1_value)));
        assertEquals(RED, barColor(s, R.id.vpb_pp1));

        // Opening the reset page must be confirmed first: no activity starts until ok clicks the
        // dialog's button.
        s.findViewById(R.id.tv_reset_history).performClick();
        assertNull(shadowOf(s).getNextStartedActivity());
        ok();
        Intent intent = shadowOf(s).getNextStartedActivity();
        // The bean handed to the reset page carries pp1's percent and total, which the reset page
        // shows.
        FilterDetailBean bean = (FilterDetailBean) intent.getSerializableExtra(Constants.FILTER_BEAN);
        assertEquals(5, bean.pp1Percent);
        assertEquals(1000, bean.pp1SumValue);
        FilterElementResetActivity_ reset = start(FilterElementResetActivity_.class, intent);
        assertEquals("5%", text(reset, R.id.tv_pp1_value));

        reset.findViewById(R.id.btn_reset_pp1).performClick();
        ok();
        // The reset shows on the filter screen still open underneath: pp1 goes back to 100%, its
        // bar turns BLUE, the hint is hidden, and the reset page finishes with a toast.
        waitFor(() -> "100%".equals(text(s, R.id.tv_pp1_value)));
        // The manager's last data for this mac must hold "0101" under key "1883" once the reset
        // has gone through.
        assertEquals("0101", DeviceInfoManager.getInstance().getLastDeviceData(mac).optString("1883"));
        assertTrue(reset.isFinishing());
        assertEquals(reset.getString(R.string.filter_reset_success), latestToast());
        assertEquals(BLUE, barColor(s, R.id.vpb_pp1));
        assertEquals(View.INVISIBLE, s.findViewById(R.id.tv_warn_hint).getVisibility());
    }

    @Test
    public void resetBeforeAnyDataOnlyToasts() throws Exception {
        // An offline purifier sends no data, so the screen has none when reset is tapped; it then
        // only toasts, and neither a dialog nor a page opens.
        SimulatedPurifier.setOnline(bind("13800000703"), false);
        FilterElementActivity_ s = open(FilterElementActivity_.class, new Intent());
        settle();
        s.findViewById(R.id.tv_reset_history).performClick();
        assertEquals("手机网络异常", latestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    /**
     * Signs in the phone and binds a purifier with a QR text built from it, so each test gets its
     * own device; returns that device's mac.
     */
    private static String bind(String phone) throws Exception {
        signIn(phone);
        return bindDevice("QR-T4-" + phone).mac;
    }

    /**
     * Starts a screen and records it for closeScreens; the type bound requires a class that is
     * both an Activity and a message listener.
     */
    private <T extends Activity & DeviceInfoManager.OnMessageListener> T open(Class<T> type, Intent intent) {
        T screen = start(type, intent);
        screens.add(screen);
        return screen;
    }

    /**
     * Takes the next started intent, so it is consumed, and checks that it opens the reset history
     * with the expected reset type.
     */
    private static void assertHistory(Activity screen, String resetType) {
        Intent history = shadowOf(screen).getNextStartedActivity();
        assertEquals(RestHistoryActivity_.class.getName(), history.getComponent().getClassName());
        assertEquals(resetType, history.getStringExtra("extra_reset_type"));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Colour of the filled part of a filter's bar.
     */
    private static int barColor(Activity screen, int id) {
        // The casts expect a layer list whose progress layer is a ClipDrawable around a
        // GradientDrawable; any other drawable makes a cast fail.
        LayerDrawable bar = (LayerDrawable) ((ProgressBar) screen.findViewById(id)).getProgressDrawable();
        ClipDrawable fill = (ClipDrawable) bar.findDrawableByLayerId(android.R.id.progress);
        return ((GradientDrawable) fill.getDrawable()).getColor().getDefaultColor();
    }

    private static void ok() {
        // The latest dialog must be the app's confirm dialog: with no dialog this throws a
        // NullPointerException, and with any other dialog type a ClassCastException.
        ConfirmDialogWithoutTitle dialog = (ConfirmDialogWithoutTitle) ShadowDialog.getLatestDialog();
        dialog.findViewById(dialog.okButtonId).performClick();
    }
}
