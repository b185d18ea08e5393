/*
 * Robolectric tests of the screens that list lease rules and pay for one: recharge, both variants
 * of lease selection, and the WeChat pay entry. Rule prices are read from the grid's laid-out
 * cells, and each payment click is checked through the orders the WaterServer records. Lease
 * screens are built through an ActivityController, with the rule list App.postLeaseList fetches
 * passed as an intent extra. The controller is kept in lease so the screen can be destroyed after
 * the test. The tall screen qualifier matters because prices() and the child-count waits see only
 * cells that are laid out.
 */
package com.bradavan.jingshuiqiszs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradavan.jingshuiqiszs.activities.RechargeActivity_;
import com.bradavan.jingshuiqiszs.activities.SelectLeaseActivity_;
import com.bradavan.jingshuiqiszs.activities.WaterPurifier2Activity_;
import com.bradavan.jingshuiqiszs.adapter.LeaseAdapter;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.db.User;
import com.bradavan.jingshuiqiszs.result.LeaseRulesResult;
import com.bradavan.jingshuiqiszs.wxapi.WXPayEntryActivity;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.server.WaterServer;

/**
 * RechargeActivity and SelectLeaseActivity list the lease rules and pay for one, and
 * WXPayEntryActivity hands a WeChat success on.
 */
// a phone's screen, on which the whole grid shows
@Config(qualifiers = "w360dp-h760dp")
public class RechargeLeaseTest extends AppTestCase {

    /**
     * Holds only the latest lease controller, which openLease overwrites. A test that opens a
     * second lease screen must destroy the first one itself.
     */
    private ActivityController<? extends Activity> lease;

    @After
    public void closeLease() {
        // SelectLeaseActivity stays on EventBus until it is destroyed
        if (lease != null) {
            lease.destroy();
        }
    }

    private static RecyclerView grid(Activity activity) {
        // EasyRecyclerView wraps the RecyclerView whose children are the price cells.
        return ((EasyRecyclerView) activity.findViewById(R.id.recyclerView)).getRecyclerView();
    }

    /** Prices of the cells the grid shows. */
    private static List<String> prices(RecyclerView grid) {
        List<String> prices = new ArrayList<>();
        // Only cells attached as children are counted. A cell scrolled out of view would be
        // missing from the list.
        for (int i = 0; i < grid.getChildCount(); i++) {
            prices.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_rule_price)).getText().toString());
        }
        return prices;
    }

    private static String payment(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_payment_amount)).getText().toString();
    }

    /** The uid's orders of that channel and kind, as "rule_id amount". */
    private static List<String> orders(String uid, String channel, String kind) {
        List<String> found = new ArrayList<>();
        // For example, a WeChat recharge of rule 5 for 45 comes out as "5 45.00".
        for (WaterServer.Order o : server.orders) {
            if (o.uid.equals(uid) && o.channel.equals(channel) && o.kind.equals(kind)) {
                found.add(o.rule_id + " " + o.amount);
            }
        }
        return found;
    }

    /** Opens the lease packages as DeviceManagerAdapter does, with the list from App.postLeaseList. */
    private <T extends Activity> T openLease(Class<T> screen, int type) throws Exception {
        // A one-element array lets the callback lambda store the result. waitFor holds until the
        // callback has run.
        final LeaseRulesResult[] list = new LeaseRulesResult[1];
        App.getInstance().postLeaseList(result -> list[0] = result);
        waitFor(() -> list[0] != null);
        Intent intent = new Intent(App.getInstance(), screen);
        // In these tests, type 1 lists only the time rules with no switch, and -1 starts with the
        // water rules and shows the switch.
        intent.putExtra(Constants.LEASE_TYPE, type);
        intent.putExtra(Constants.LEASE_LIST, list[0]);
        // setup() takes the screen through create, start and resume, so it is laid out before it
        // is returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        lease = controller;
        return controller.get();
    }

    @Test
    public void rechargePicksAnAmountAndOrdersItByWeChatAndAlipay() throws Exception {
        User user = signIn("13800090001");
        bindDevice("recharge-pay");
        WaterServer.Balance balance = new WaterServer.Balance();
        balance.type = 1;
        balance.surplus = "30";
        server.balances.put(user.uid, balance);
        RechargeActivity_ recharge = start(RechargeActivity_.class);
        TextView tvBalance = recharge.findViewById(R.id.tv_balance);
        waitFor(() -> "30".equals(tvBalance.getText().toString()));
        assertEquals("天", ((TextView) recharge.findViewById(R.id.tv_unit)).getText().toString());
        RecyclerView grid = grid(recharge);
        waitFor(() -> grid.getChildCount() == 6);
        // Recharge shows all six rules: the three time prices first, then the three water prices.
        assertEquals("[¥ 30, ¥ 80, ¥ 298, ¥ 10, ¥ 45, ¥ 80]", prices(grid).toString());

        recharge.findViewById(R.id.ll_pay_wechat).performClick();
        // Paying before a cell is picked only toasts the select_amount prompt.
        assertEquals(recharge.getString(R.string.select_amount), latestToast());

        // Cell index 4 is the ¥ 45 rule, recorded as rule 5 at 45.00.
        grid.getChildAt(4).performClick();
        assertEquals("¥ 45", payment(recharge));
        recharge.findViewById(R.id.ll_pay_wechat).performClick();
        waitFor(() -> orders(user.uid, "wechat", "recharge").size() == 1);
        assertEquals("5 45.00", orders(user.uid, "wechat", "recharge").get(0));

        recharge.findViewById(R.id.ll_pay_zfb).performClick();
        // The Alipay order is still recorded with the same rule and amount, though the payment
        // then toasts that it failed.
        waitFor(() -> "支付失败".equals(latestToast()));
        assertEquals("[5 45.00]", orders(user.uid, "alipay", "recharge").toString());
        recharge.finish();
    }

    @Test
    public void rechargeShowsALitreBalance() throws Exception {
        User user = signIn("13800090002");
        bindDevice("recharge-litres");
        WaterServer.Balance balance = new WaterServer.Balance();
        // Type is left unset here, and the balance shows in litres.
        balance.surplus = "12.5";
        server.balances.put(user.uid, balance);
        RechargeActivity_ recharge = start(RechargeActivity_.class);
        TextView tvBalance = recharge.findViewById(R.id.tv_balance);
        waitFor(() -> "12.5".equals(tvBalance.getText().toString()));
        assertEquals("升", ((TextView) recharge.findViewById(R.id.tv_unit)).getText().toString());
        recharge.finish();
    }

    @Test
    public void leasePackagesListTheCurrentTypeAndSwitch() throws Exception {
        signIn("13800090003");
        bindDevice("lease-list");
        // a time lease: only the time rules, no switch
        SelectLeaseActivity_ time = openLease(SelectLeaseActivity_.class, 1);
        waitFor(() -> grid(time).getChildCount() == 3);
        assertEquals("[¥ 30, ¥ 80, ¥ 298]", prices(grid(time)).toString());
        assertEquals(View.GONE, time.findViewById(R.id.tv_cut).getVisibility());
        // Destroyed here because the next openLease replaces lease, and the @After would then
        // destroy only the second screen.
        lease.destroy();

        // no lease type: water first, the switch link flips to time and back
        SelectLeaseActivity_ any = openLease(SelectLeaseActivity_.class, -1);
        View cut = any.findViewById(R.id.tv_cut);
        TextView tip = any.findViewById(R.id.tv_tip);
        assertEquals(View.VISIBLE, cut.getVisibility());
        waitFor(() -> grid(any).getChildCount() == 3);
        assertEquals("[¥ 10, ¥ 45, ¥ 80]", prices(grid(any)).toString());
        assertEquals("请选择租用水量", tip.getText().toString());
        cut.performClick();
        waitFor(() -> prices(grid(any)).toString().equals("[¥ 30, ¥ 80, ¥ 298]"));
        assertEquals("请选择租用时间", tip.getText().toString());
        cut.performClick();
        waitFor(() -> prices(grid(any)).toString().equals("[¥ 10, ¥ 45, ¥ 80]"));
        switchingDropsThePickedPackage(any);
        lease.destroy();
        // The same check runs on the kl variant of the lease screen, which lease then holds for
        // the @After.
        switchingDropsThePickedPackage(openLease(com.bradavan.jingshuiqikl.activities.SelectLeaseActivity_.class, -1));
    }

    /** A package picked before the switch is shown and paid for no more. */
    private static void switchingDropsThePickedPackage(Activity screen) throws Exception {
        waitFor(() -> grid(screen).getChildCount() == 3);
        // Cell 1 of the water list is ¥ 45. After the switch the payment reads ¥ 0, so paying only
        // prompts for an amount.
        grid(screen).getChildAt(1).performClick();
        assertEquals("¥ 45", payment(screen));
        screen.findViewById(R.id.tv_cut).performClick();
        assertEquals("¥ 0", payment(screen));
        screen.findViewById(R.id.ll_pay_zfb).performClick();
        assertEquals(screen.getString(R.string.select_amount), latestToast());
    }

    @Test
    public void leasePaysByWeChatAndAlipay() throws Exception {
        User user = signIn("13800090004");
        bindDevice("lease-pay");
        SelectLeaseActivity_ pay = openLease(SelectLeaseActivity_.class, 1);
        pay.findViewById(R.id.ll_pay_zfb).performClick();
        assertEquals(pay.getString(R.string.select_amount), latestToast());

        waitFor(() -> grid(pay).getChildCount() == 3);
        grid(pay).getChildAt(2).performClick();
        assertEquals("¥ 298", payment(pay));
        pay.findViewById(R.id.ll_pay_zfb).performClick();
        waitFor(() -> "支付失败".equals(latestToast()));
        assertEquals("[3 298.00]", orders(user.uid, "alipay", "lease").toString());
        // A failed Alipay payment leaves the lease screen open, so WeChat can still pay for the
        // same pick.
        assertFalse(pay.isFinishing());

        pay.findViewById(R.id.ll_pay_wechat).performClick();
        waitFor(() -> orders(user.uid, "wechat", "lease").size() == 1);
        // The WeChat order reuses the earlier pick of rule 3 at 298.00.
        assertEquals("3 298.00", orders(user.uid, "wechat", "lease").get(0));
    }

    @Test
    public void weChatSuccessOpensThePurifierScreen() throws Exception {
        signIn("13800090005");
        bindDevice("lease-wechat");
        SelectLeaseActivity_ pay = openLease(SelectLeaseActivity_.class, 0);
        // The pay entry is started on its own, and onResp is called on it directly with hand-built
        // responses.
        WXPayEntryActivity entry = start(WXPayEntryActivity.class);

        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(cancelled);
        assertEquals(entry.getString(R.string.pay_cancel), latestToast());
        // A cancel only toasts pay_cancel; the lease screen stays open.
        assertFalse(pay.isFinishing());

        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(paid);
        assertEquals(entry.getString(R.string.pay_success), latestToast());
        assertTrue(entry.isFinishing());
        // A success finishes the pay entry and reaches the open lease screen, which starts the
        // second purifier screen and then finishes.
        assertEquals(WaterPurifier2Activity_.class.getName(),
                shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pay.isFinishing());
    }
}
