/*
 * Tests the main screen. It covers the bound device list with pull-to-refresh and live online
 * state, the empty view, the lost-session route back to sign-in, the weather panel and city
 * picker, the looping banner, the mall link, and the page a tapped device opens. Touch input is
 * built from MotionEvents sent straight to views, with the main looper run briefly after each one;
 * drawn supplies the frames the pager needs. Server answers are changed by editing the stub
 * server's records in place, so the next request sees the change without rebinding.
 */
package com.bradavan.jingshuiqiszs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bradavan.dtcloud.SimulatedPurifier;
import com.bradavan.jingshuiqiszs.activities.CityActivity;
import com.bradavan.jingshuiqiszs.activities.LoginActivity_;
import com.bradavan.jingshuiqiszs.activities.MainActivity_;
import com.bradavan.jingshuiqiszs.activities.MallActivity_;
import com.bradavan.jingshuiqiszs.activities.SelectLeaseActivity_;
import com.bradavan.jingshuiqiszs.activities.WaterPurifier2Activity_;
import com.bradavan.jingshuiqiszs.activities.WaterPurifierActivity_;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.db.User;
import com.bradavan.jingshuiqiszs.result.LeaseRulesResult;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.server.WaterServer;

public class HomeTest extends AppTestCase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The state text of the list row that shows the device with this mac. */
    private static String rowState(ListView list, String mac) {
        // Only rows that exist as child views are searched: child i shows adapter position
        // firstVisible + i, header rows fail the Device check, and a device scrolled out of view
        // gives null, just as an absent one does.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof Device && mac.equals(((Device) item).mac)) {
                return text(list.getChildAt(i), R.id.tv_device_state);
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time and event time are the same instant; the event is recycled after dispatch,
        // and the looper runs 20 ms so that work posted by the touch can run.
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Drags a finger over the view from (x0, y0) to (x1, y1) in steps, then lifts it. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // Ten equal moves follow the down event; for a drag from y 10 to y 190, each move adds 18
        // px before the finger lifts at the end point.
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /**
     * Draws the screen once, as each frame does on a phone; Robolectric draws no frames, and the
     * pager's scroll moves on only while it is drawn.
     */
    private static boolean drawn(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap needs a width and height above zero, so the window must already be
        // laid out; the method returns true so it can be chained with && inside waitFor.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    @Test
    public void listShowsBoundDevicesRefreshesOnPullAndFollowsOnlineState() throws Exception {
        signIn("13800004001");
        String first = bindDevice("home-list-1").mac;
        MainActivity_ main = start(MainActivity_.class);
        ListView list = main.findViewById(R.id.deviceList);
        // The first device is bound before the screen starts, so its row appears once its online
        // state arrives.
        waitFor(() -> "在线".equals(rowState(list, first)));
        assertEquals(Constants.DEVICE_NAME, text(list.getChildAt(list.getHeaderViewsCount()), R.id.tv_device_name));

        // The second bind happens while the screen is open, so its row appears only after the pull
        // below refreshes the list.
        String second = bindDevice("home-list-2").mac;
        // Three times 60 dp converted to pixels: at density 1.0 it is 180 px, dragged downward
        // from y 10.
        float pull = 3 * 60 * list.getResources().getDisplayMetrics().density;
        drag(list, 50, 10, 50, 10 + pull);
        waitFor(() -> "在线".equals(rowState(list, second)));
        assertEquals(2, list.getCount() - list.getHeaderViewsCount());

        // Switching the first purifier offline in the cloud reaches its row without a refresh, and
        // the other row keeps its state.
        SimulatedPurifier.setOnline(first, false);
        waitFor(() -> "离线".equals(rowState(list, first)));
        assertEquals("在线", rowState(list, second));
        main.finish();
    }

    @Test
    public void noBoundDeviceShowsTheEmptyViewAndClearsLocalRows() throws Exception {
        User user = signIn("13800004002");
        Device stale = new Device();
        stale.uid = user.uid;
        // A local row that the server has no binding for; once the list loads empty, the screen
        // shows the empty view and the local rows for the uid are deleted.
        stale.mac = "D0B5C2000000";
        stale.save();
        MainActivity_ main = start(MainActivity_.class);
        waitFor(() -> main.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.deviceList).getVisibility());
        assertTrue(Device.getDeviceByUid(user.uid).isEmpty());
        main.finish();
    }

    @Test
    public void invalidSessionSendsTheUserBackToSignIn() throws Exception {
        // The app holds a signed-in user, but the device cloud has no session for it
        User user = new User();
        // Saved and made current without signIn, so the cloud has no session for this uid.
        user.uid = "home-no-session";
        user.phone = "13800004003";
        user.type = 1;
        user.save();
        App.getInstance().setCurrentUser(user);
        MainActivity_ main = start(MainActivity_.class);
        // The main screen finishes itself, shows the expired-login toast, starts login and clears
        // the current user.
        waitFor(main::isFinishing);
        assertEquals("登录已失效", latestToast());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        assertNull(User.getCurrentUser());
        // The sign-in screen stays open and does not send the lost session home again
        LoginActivity_ login = start(LoginActivity_.class, next);
        // Started with that intent, the login screen neither finishes nor starts another screen.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void weatherShowsTheCityAndFollowsThePickedCity() throws Exception {
        signIn("13800004004");
        // Built by hand rather than through start, so that the controller is kept for the pause,
        // stop and restart below.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class,
                new Intent().setClassName("com.bradavan.jingshuiqiszs", MainActivity_.class.getName())).setup();
        MainActivity_ main = controller.get();
        View root = main.getWindow().getDecorView();
        // Constants.city is reset to null before each test, so the weather shown is the stub's
        // answer for 深圳.
        waitFor(() -> "晴".equals(text(root, R.id.tv_tianqi)));
        assertEquals("深圳", text(root, R.id.tv_chengshi));
        assertEquals("24~31℃", text(root, R.id.tv_du));
        assertEquals("空气质量:优", text(root, R.id.tv_kongqizhiliang));
        assertEquals("PM2.5: 18", text(root, R.id.tv_pm));

        main.findViewById(R.id.tv_chengshi).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is paused and stopped, as when another screen covers it, and the city
        // picker then runs in front of it.
        controller.pause().stop();
        CityActivity city = start(CityActivity.class, next);
        ListView cities = city.findViewById(R.id.lv_city);
        assertEquals(16, cities.getCount());
        int chengdu = 0;
        // Walks the 16 items to 成都's position; if 成都 were not in the list, the loop would run past
        // the end.
        while (!"成都".equals(cities.getItemAtPosition(chengdu))) {
            chengdu++;
        }
        cities.performItemClick(null, chengdu, chengdu);
        // Picking a city stores it in Constants.city and closes the picker.
        assertEquals("成都", Constants.city);
        assertTrue(city.isFinishing());

        // Bringing the main screen back to the front fetches the weather for the stored city, so
        // the test waits for the temperature text to change.
        controller.restart().start().resume();
        waitFor(() -> "16~22℃".equals(text(root, R.id.tv_du)));
        assertEquals("成都", text(root, R.id.tv_chengshi));
        assertEquals("阴", text(root, R.id.tv_tianqi));
        assertEquals("空气质量:差", text(root, R.id.tv_kongqizhiliang));
        main.finish();
    }

    @Test
    public void bannerShowsSixImagesAndWrapsAround() throws Exception {
        signIn("13800004005");
        MainActivity_ main = start(MainActivity_.class);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // There are eight pages for six images, starting at page 1; a swipe back from 1 lands on
        // 6, so the pages at both ends only serve the wrap-around.
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_indicator_1)).isChecked());

        // Swiping back from the first image shows the last one
        drag(pager, 20, 50, pager.getWidth() - 20, 50);
        // A left-to-right drag across nearly the full width moves back one page; the wait ends
        // once the pager settles on 6.
        waitFor(() -> drawn(main) && pager.getCurrentItem() == 6);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_indicator_6)).isChecked());
        // and forward from the last one the first again
        drag(pager, pager.getWidth() - 20, 50, 20, 50);
        // A right-to-left drag from 6 lands on 1 again.
        waitFor(() -> drawn(main) && pager.getCurrentItem() == 1);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_indicator_1)).isChecked());
        main.finish();
    }

    @Test
    public void mallLinkOpensTheMall() throws Exception {
        signIn("13800004006");
        MainActivity_ main = start(MainActivity_.class);
        main.findViewById(R.id.tv_mall).performClick();
        assertEquals(MallActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.finish();
    }

    @Test
    public void tappingADeviceOpensThePageTheServerNames() throws Exception {
        signIn("13800004007");
        Device device = bindDevice("home-open-1");
        // The current device is cleared so that the tap below is what sets it.
        App.getInstance().setCurrentDevice(null);
        MainActivity_ main = start(MainActivity_.class);
        ListView list = main.findViewById(R.id.deviceList);
        waitFor(() -> rowState(list, device.mac) != null);
        WaterServer.DeviceRecord record = server.device(device.deviceId);

        // The record is edited in place on the in-process server, so the request made by the next
        // tap sees the new page_id.
        record.page_id = 1;
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        assertEquals(device.mac, App.getInstance().getCurrentDevice().mac);
        // peek waits without taking the intent and get then takes it, so each later check starts
        // with no started activity pending.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(WaterPurifierActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Leased with time or water left: the server's page
        record.page_id = 2;
        record.is_lease = 1;
        record.surplus = "20";
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(WaterPurifier2Activity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Leased with nothing left: the lease plans of its type
        record.type = 1;
        // With surplus "0" the lease plans screen opens instead; it gets the record's type as
        // LEASE_TYPE and the server's full rule list as LEASE_LIST.
        record.surplus = "0";
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent lease = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectLeaseActivity_.class.getName(), lease.getComponent().getClassName());
        assertEquals(1, lease.getIntExtra(Constants.LEASE_TYPE, -1));
        assertEquals(server.rules.size(), ((LeaseRulesResult) lease.getSerializableExtra(Constants.LEASE_LIST)).data.size());
        main.finish();
    }
}
