/*
 * Shows the lease plans passed in the starting Intent in a three-column grid, filtered by
 * `currentType`, and lets the user pay for one plan through WeChat or Alipay. Tapping a plan
 * stores it in `selectItem` and writes its `total_fee` into `tvPaymentAmount`. `recharge` later
 * parses that text back into a number and sends it, with `selectItem.id`, to the matching pay
 * endpoint. The Alipay result returns on a worker thread and is posted to the UI thread. Any
 * `WechatPayResult` on the EventBus, which is registered in `onCreate` and unregistered in
 * `onDestroy`, opens `WaterPurifier2Activity_` and closes this screen.
 */
package com.bradavan.jingshuiqikl.activities;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.bradavan.jingshuiqiszs.App;
import com.bradavan.jingshuiqikl.R;
import com.bradavan.jingshuiqiszs.adapter.LeaseAdapter;
import com.bradavan.jingshuiqiszs.alipay.PayResult;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.event.WechatPayResult;
import com.bradavan.jingshuiqiszs.result.LeaseRulesData;
import com.bradavan.jingshuiqiszs.result.LeaseRulesResult;
import com.bradavan.jingshuiqiszs.result.RechargeResult;
import com.bradavan.jingshuiqiszs.result.RechargeWeChatResult;
import com.bradavan.jingshuiqiszs.retrofit.ParamsHelper;
import com.bradavan.jingshuiqiszs.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqiszs.retrofit.WaterCleanService;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.utils.ScreenUtil;
import com.bradavan.jingshuiqiszs.utils.StringUtils;
import com.bradavan.jingshuiqiszs.view.LoadingDialog;
import com.bradavan.jingshuiqiszs.activities.BaseActivity;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_select_lease)
public class SelectLeaseActivity extends BaseActivity {


    @ViewById(R.id.recyclerView)
    EasyRecyclerView recyclerView;
    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.tv_cut)
    TextView tvCut;
    @ViewById(R.id.tv_tip)
    TextView tvTip;
    @ViewById(R.id.tv_payment_amount)
    TextView tvPaymentAmount;
    @ViewById(R.id.ll_pay_zfb)
    LinearLayout llPayZfb;
    @ViewById(R.id.ll_pay_wechat)
    LinearLayout llPayWechat;
    private WaterCleanService waterCleanService;
    /**
     * `payType` is set to one of these constants just before `recharge` runs. Any value other than
     * `PAY_WECHAT` takes the Alipay path.
     */
    private static final int PAY_ZFB = 1;
    private static final int PAY_WECHAT = 2;
    /**
     * Number of decimals used when formatting the amount for the server, so 12.5 becomes "12.50".
     */
    private static final int DECIMAL_DIGITS = 2;
    private MaterialDialog customAmountDialog;
    private EditText customAmountEt;
    private LeaseAdapter leaseAdapter;
    private String balance = "0";
    private int payType = -1;
    // 0: 按水量租用, 1: 按时间租用
    private int currentType = 0;
    /**
     * Null until a grid item is tapped, and again after refreshLeaseList rebuilds the grid.
     * recharge() refuses to pay while it is null.
     */
    LeaseRulesData selectItem;

    /**
     * Starts as the rule list from the Intent and is replaced when `postLeaseList` gets an errcode
     * of 0. It may be null, in which case `refreshLeaseList` leaves the grid unfilled.
     */
    LeaseRulesResult leaseRulesResult;
    LoadingDialog loadingDialog;
    /**
     * Read from the Intent extra, defaulting to 0. A value of 0 or 1 fixes `currentType` and hides
     * the switch in `initView`; any other value keeps the switch visible and starts in mode 0.
     */
    private int leaseType;

    /**
     * Built once here and shared by both pay requests.
     */
    public SelectLeaseActivity() {
        waterCleanService = ServiceGenerator.createService(WaterCleanService.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so `onPayResult` receives WeChat payment events; it is paired with the unregister
        // call in `onDestroy`.
        EventBus.getDefault().register(this);
        loadingDialog = new LoadingDialog(this);
        leaseType = getIntent().getIntExtra(Constants.LEASE_TYPE, 0);
        leaseRulesResult = (LeaseRulesResult) getIntent().getExtras().getSerializable(Constants.LEASE_LIST);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * `ThreadMode.MAIN` delivers the event on the main thread, so starting the next activity and
     * calling `finish()` happen there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResult(WechatPayResult payResult) {
        WaterPurifier2Activity_.intent(this).start();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @AfterViews
    public void initView() {

        tvTitle.setText("租赁套餐");
        recyclerView.setAdapterWithProgress(leaseAdapter = new LeaseAdapter(this));
        // Three plans per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The 10dp gap is converted to pixels and also applied at the grid edges and around any
        // header or footer.
        SpaceDecoration itemDecoration = new SpaceDecoration(ScreenUtil.dip2px(this, 10f));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(true);
        recyclerView.addItemDecoration(itemDecoration);
        leaseAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter marks the tapped position first, so `getSelectItem` then returns
                // that plan. The amount text keeps the "¥ " prefix that `recharge` strips before
                // parsing.
                leaseAdapter.setCurrentItemSelect(position);
                selectItem =   leaseAdapter.getSelectItem();
                tvPaymentAmount.setText("¥ " + selectItem.total_fee);
            }
        });
        // Modes 0 and 1 lock the list to one rule type and hide the switch. The `tvCut` texts set
        // here are replaced by `refreshLeaseList` at the end of this method.
        if (leaseType == 0 || leaseType == 1){
            tvCut.setVisibility(View.GONE);
            tvCut.setEnabled(false);
            currentType = leaseType;
            if (leaseType == 0){
                tvCut.setText("请选择租用水量");
            }else {
                tvCut.setText("请选择租用时间");
            }
        }else {
            tvCut.setVisibility(View.VISIBLE);
            tvCut.setText(R.string.cut_lease_time);
        }
        // Fills the grid from the Intent's rules before any network call.
        refreshLeaseList();
    }

    /**
     * 获取租赁套餐
     */
    public void postLeaseList(){
        // Fetches the rules for the current device and `Constants.ENTERPRISE_ID`. On success it
        // replaces `leaseRulesResult` and refilters by `currentType`; on a non-zero errcode it
        // shows `errmsg` and keeps the old list.
        loadingDialog.show();
        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
        Device device = App.getInstance().getCurrentDevice();
        Observable<LeaseRulesResult> leaseList = service.getLeaseList(
                ParamsHelper.buildGetLeaseListParams(device.deviceId, String.valueOf(Constants.ENTERPRISE_ID)));
        // The request runs on the io scheduler and results arrive on the main thread, so the
        // callbacks can update the dialog and the grid.
        leaseList.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<LeaseRulesResult>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.showToas(getResources().getString(R.string.net_error));
                        loadingDialog.dismiss();

                    }

                    @Override
                    public void onNext(LeaseRulesResult baseResult) {
                        if (baseResult.errcode == 0){
                            leaseRulesResult = baseResult;
                            refreshLeaseList();
                        }else{
                            MyToast.showToas(baseResult.errmsg);
                        }
                        loadingDialog.dismiss();

                    }
                });
    }


    /**
     * Rebuilds the grid for `currentType`. Mode 0 asks for a water amount and offers switching to
     * time; mode 1 does the reverse.
     */
    private void refreshLeaseList(){

        if (currentType == 0){
            tvCut.setText(R.string.cut_lease_time);
            tvTip.setText("请选择租用水量");
        }else {
            tvCut.setText(R.string.cut_lease_flow);
            tvTip.setText("请选择租用时间");

        }
        List<LeaseRulesData> data = new ArrayList<>();
        // The labels are already updated when this early return hits. The adapter and `selectItem`
        // then keep their previous contents.
        if (leaseRulesResult == null || leaseRulesResult.data == null || leaseRulesResult.data.isEmpty()){
            return;
        }
        for (LeaseRulesData  rulesData:leaseRulesResult.data) {
            // Keeps only rules whose type matches the current mode. It clears `isSelect` so no
            // highlight from an earlier pick carries over.
            if ( rulesData.type == currentType ){
                rulesData.isSelect = false;
                data.add(rulesData);
            }
        }
        leaseAdapter.clear();
        leaseAdapter.addAll(data);
        // The new list shows no plan as chosen, so none is paid for.
        selectItem = null;
        // "¥ 0" is one of the values `recharge` treats as "nothing chosen".
        tvPaymentAmount.setText("¥ 0");

    }

    /**
     * Loads the rules through `App` and shows every rule without filtering by type. It leaves
     * `selectItem` and the shown amount unchanged.
     */
    private void getLeaseList(){
        App.getInstance().postLeaseList(new App.LeaseListObServer() {
            @Override
            public void onLeaseList(LeaseRulesResult rulesResult) {
                leaseRulesResult = rulesResult;
                for (LeaseRulesData  data:leaseRulesResult.data) {
                    data.isSelect = false;
                }
                leaseAdapter.clear();
                leaseAdapter.addAll(rulesResult.data);
            }
        });
    }

    @AfterViews
    void setcontent() {
        ivBack.setOnClickListener(this);
        llPayZfb.setOnClickListener(this);
        llPayWechat.setOnClickListener(this);
        tvCut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_left: {
                finish();
                break;
            }
            case R.id.ll_pay_wechat: {
                payType = PAY_WECHAT;
                recharge();
                break;
            }
            case R.id.ll_pay_zfb: {
                payType = PAY_ZFB;
                recharge();
                break;
            }
            case R.id.tv_cut:{
                // Flips between the two modes, for example 1 to 0. The refresh that follows also
                // clears the chosen plan.
                currentType = currentType == 0 ? 1 : 0;
                refreshLeaseList();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Refuses to pay when the amount text is empty, "¥ 0" or "¥ 0.00", or when no plan is chosen.
     * Otherwise it drops the two-character "¥ " prefix and parses the rest, so "¥ 99.9" gives
     * 99.9f.
     */
    private void recharge() {
        String amountStr = tvPaymentAmount.getText().toString();
        if (StringUtils.isEmpty(amountStr) || "¥ 0".equals(amountStr) || "¥ 0.00".equals(amountStr) || selectItem == null) {
            MyToast.showToas(getString(R.string.select_amount));
        } else {
            float amount = Float.parseFloat(amountStr.substring("¥ ".length()));
            if (payType == PAY_WECHAT) {
                rechargeWeChatUserBalance(amount);
            } else {
                rechargeUserBalance(amount);
            }
        }
    }

    /**
     * Sends the amount formatted to two decimals, for example 99.9f becomes "99.90", together with
     * the chosen plan's id. On errcode 0 it hands the returned prepay fields to the WeChat app;
     * the outcome arrives later as a `WechatPayResult` event.
     */
    private void rechargeWeChatUserBalance(float amount) {
        final String amountStr = String.format(Locale.ENGLISH, "%." + DECIMAL_DIGITS + "f", amount);
        showProgressDialog(getString(R.string.recharging), false, false);
        Observable<RechargeWeChatResult> baseResultObservable = waterCleanService.appWeChatLeasePay(ParamsHelper.getAppRecharge(amountStr,selectItem.id));
        baseResultObservable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<RechargeWeChatResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: ----" + e.toString());
                        // Both failure paths close the progress dialog opened above before showing
                        // the toast.
                        closeProgressDialog();
                        MyToast.showToas(getString(R.string.recharge_failed));
                    }

                    @Override
                    public void onNext(final RechargeWeChatResult baseResult) {
                        closeProgressDialog();
                        if (baseResult.errcode == 0) {
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    IWXAPI iwxapi = WXAPIFactory.createWXAPI(SelectLeaseActivity.this, Constants.WX_APP_ID, false); //初始化微信api
                                    iwxapi.registerApp(Constants.WX_APP_ID); //注册appid

                                    PayReq payReq = new PayReq();
                                    payReq.prepayId = baseResult.data.prepayid;
                                    payReq.appId = baseResult.data.appid;
                                    payReq.partnerId = baseResult.data.partnerid;
                                    payReq.nonceStr = baseResult.data.noncestr;
                                    payReq.timeStamp = baseResult.data.timestamp;
                                    payReq.packageValue = "Sign=WXPay";
                                    payReq.sign = baseResult.data.sign;
                                    iwxapi.sendReq(payReq); //发送调起微信的请求
                                }
                            };
                            // The SDK call is made off the main thread. Nothing here waits for it.
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            MyToast.showToas(getString(R.string.recharge_failed));
                        }
                    }
                });
    }

    /**
     * Same request shape as the WeChat path, but the server returns an Alipay order string that
     * `PayTask` pays.
     */
    private void rechargeUserBalance(float amount) {
        final String amountStr = String.format(Locale.ENGLISH, "%." + DECIMAL_DIGITS + "f", amount);
        showProgressDialog(getString(R.string.recharging), false, false);
        Observable<RechargeResult> baseResultObservable = waterCleanService.appAliLeasePay(ParamsHelper.getAppRecharge(amountStr,selectItem.id));
        baseResultObservable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<RechargeResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        closeProgressDialog();

                        Log.d(TAG, "onError: ------" + e.toString());
                        MyToast.showToas(getString(R.string.recharge_failed));
                    }

                    @Override
                    public void onNext(final RechargeResult baseResult) {
                        Log.d(TAG, "onNext: ---" + baseResult.errcode + "------" + baseResult.errmsg);
                        closeProgressDialog();
                        if (baseResult.errcode == 0) {
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(SelectLeaseActivity.this);
                                    // `payV2` blocks until the user finishes in Alipay, which is
                                    // why it runs on its own thread. The `true` argument asks the
                                    // SDK to show its loading view.
                                    Map<String, String> result = alipay.payV2(baseResult.data.order_str, true);
                                    Log.i("msp", result.toString());
                                    rechargeResult(result);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            MyToast.showToas(getString(R.string.recharge_failed));
                        }
                    }
                });
    }


    /**
     * Called from the Alipay worker thread, so the result handling is posted to the UI thread
     * before it touches views or starts an activity.
     */
    private void rechargeResult(final Map<String, String> result) {
        SelectLeaseActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayResult payResult = new PayResult(result);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    MyToast.showToas("支付成功");
                    // Resets the amount to the "nothing chosen" text before leaving for
                    // `WaterPurifier2Activity_`.
                    tvPaymentAmount.setText("¥ 0");
                    WaterPurifier2Activity_.intent(SelectLeaseActivity.this).start();
                    finish();
                } else {
                    // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    MyToast.showToas("支付失败");
                }

            }
        });
    }


}
