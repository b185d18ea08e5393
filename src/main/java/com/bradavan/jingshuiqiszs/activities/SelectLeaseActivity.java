/*
 * Shows lease plans for the current device in a three-column grid, filtered to flow plans or time
 * plans, lets the user pick one, and pays for it through Alipay or WeChat Pay. The plan list comes
 * in the launching intent, and leaseType decides whether the user may switch between the two plan
 * types. The chosen plan's total_fee is written into the payment-amount label, and recharge parses
 * the amount back from that label, so the label and selectItem have to stay in step. Payment
 * orders are requested on an I/O thread, and the returned order data is handed to the payment SDK
 * on a new thread. A successful payment, reported by Alipay's result or by a WeChat result event
 * on EventBus, opens the purifier screen and finishes this one.
 */
package com.bradavan.jingshuiqiszs.activities;

import android.content.Intent;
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
import com.bradavan.jingshuiqiszs.R;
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

    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.recyclerView)
    EasyRecyclerView recyclerView;
    @ViewById(R.id.tv_tip)
    TextView tvTip;
    @ViewById(R.id.tv_cut)
    TextView tvCut;
    @ViewById(R.id.tv_payment_amount)
    TextView tvPaymentAmount;
    @ViewById(R.id.ll_pay_zfb)
    LinearLayout llPayZfb;
    @ViewById(R.id.ll_pay_wechat)
    LinearLayout llPayWechat;

    /**
     * recharge sends only PAY_WECHAT to WeChat; any other value goes to Alipay.
     */
    private static final int PAY_ZFB = 1;
    private static final int PAY_WECHAT = 2;
    /**
     * Created once with the activity and shared by both payment requests.
     */
    private WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);
    private LeaseAdapter leaseAdapter;
    private String balance = "0";
    private int payType = -1;
    /**
     * Null until a plan is tapped, and set back to null each time the list is rebuilt from
     * non-empty rules.
     */
    LeaseRulesData selectItem;
    private MaterialDialog customAmountDialog;
    private EditText customAmountEt;

    LeaseRulesResult leaseRulesResult;

    /**
     * Number of decimal places in the amount string sent to the server.
     */
    private static final int DECIMAL_DIGITS = 2;

    LoadingDialog loadingDialog;

    /**
     * Compared with each rule's type, so 0 keeps flow plans and 1 keeps time plans.
     */
    private int currentType = 0;//0流量，1时间
    /**
     * A value of 0 or 1 fixes the plan type; any other value leaves the type switch available.
     */
    private int leaseType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so WeChat result events reach only a live
        // instance.
        EventBus.getDefault().register(this);
        loadingDialog = new LoadingDialog(this);

        Intent intent = getIntent();

         leaseType = intent.getIntExtra(Constants.LEASE_TYPE, 0);
         // The caller supplies the plan list; refreshLeaseList shows nothing when it is null or
         // empty.
         leaseRulesResult = (LeaseRulesResult) getIntent().getExtras().getSerializable(Constants.LEASE_LIST);

    }


    @Override
    protected void onResume() {
        super.onResume();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResult(WechatPayResult payResult){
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
        leaseAdapter = new LeaseAdapter(this);
        recyclerView.setAdapterWithProgress(leaseAdapter);
        // Three columns with 10dp spacing, applied to the edges, the start and the header and
        // footer as well.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        SpaceDecoration itemDecoration = new SpaceDecoration(ScreenUtil.dip2px(this, 10));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(true);
        recyclerView.addItemDecoration(itemDecoration);
        leaseAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The item is marked in the adapter and then read back, so selectItem always
                // matches the highlighted plan. For a total_fee of 99.9 the label becomes "¥
                // 99.9", which recharge later parses.
                leaseAdapter.setCurrentItemSelect(position);
                selectItem = leaseAdapter.getSelectItem();
                tvPaymentAmount.setText("¥ " + selectItem.total_fee);

            }
        });

        // For leaseType 0 or 1 the switch is hidden and disabled and currentType is fixed to that
        // type. Otherwise the switch stays visible and starts on type 0.
        if (leaseType == 0 || leaseType == 1) {
            tvCut.setVisibility(View.GONE);
            tvCut.setEnabled(false);
            currentType = leaseType;

            if (leaseType == 0) {
                tvCut.setText("请选择租用水量");
            } else {
                tvCut.setText("请选择租用时间");
            }

        } else {
            tvCut.setVisibility(View.VISIBLE);
            tvCut.setText(R.string.cut_lease_time);

        }
        // Sets both tvCut and tvTip from currentType, replacing the switch text set above.
        refreshLeaseList();

    }

    /**
     * Fetches the rules for the current device and the enterprise. On success it replaces
     * leaseRulesResult and rebuilds the list. The loading dialog is dismissed on every callback
     * path.
     */
    public void postLeaseList() {
        loadingDialog.show();

        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
        Device currentDevice = App.getInstance().getCurrentDevice();
        Observable<LeaseRulesResult> leaseList = service.getLeaseList(ParamsHelper.buildGetLeaseListParams(currentDevice.deviceId, String.valueOf(Constants.ENTERPRISE_ID)));
        leaseList.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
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
                        if (baseResult.errcode == 0) {
                            leaseRulesResult = baseResult;
                            refreshLeaseList();
                        } else {
                            MyToast.showToas(baseResult.errmsg);
                        }
                        loadingDialog.dismiss();

                    }
                });
    }

    private void refreshLeaseList() {

        // The switch label names the type that a tap will switch to, and the tip names the type
        // now shown.
        if (currentType == 0) {
            tvCut.setText(R.string.cut_lease_time);
            tvTip.setText("请选择租用水量");
        } else {
            tvCut.setText(R.string.cut_lease_flow);
            tvTip.setText("请选择租用时间");
        }
        // With no rules, the adapter, the selection and the amount label are left as they were.
        if (leaseRulesResult == null || leaseRulesResult.data == null || leaseRulesResult.data.isEmpty()) {
        } else {
            List<LeaseRulesData> rulesDatas = new ArrayList<>();
            for (LeaseRulesData rulesData : leaseRulesResult.data) {
                // Only rules of the current type are kept, each with isSelect cleared so that no
                // highlight carries over from an earlier view.
                if (rulesData.type == currentType) {
                    rulesData.isSelect = false;
                    rulesDatas.add(rulesData);
                }

            }
            leaseAdapter.clear();
            leaseAdapter.addAll(rulesDatas);
            // The new list shows no plan as chosen, so none is paid for.
            selectItem = null;
            tvPaymentAmount.setText("¥ 0");
        }
    }


    /**
     * Loads rules through App instead of the service and shows all of them unfiltered, without
     * resetting selectItem or the amount label.
     */
    private void getLeaseList() {

        App.getInstance().postLeaseList(new App.LeaseListObServer() {
            @Override
            public void onLeaseList(LeaseRulesResult rulesResult) {
                leaseRulesResult = rulesResult;
                for (LeaseRulesData rulesData : leaseRulesResult.data) {
                    rulesData.isSelect = false;
                }
                leaseAdapter.clear();
                leaseAdapter.addAll(rulesResult.data);
            }
        });


    }

    @AfterViews
    void setcontent() {
        // Each listener is this activity; onClick dispatches on the view id.
        ivBack.setOnClickListener(this);
        llPayZfb.setOnClickListener(this);
        llPayWechat.setOnClickListener(this);
        tvCut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_left:
                finish();

                break;
            case R.id.ll_pay_wechat:
                payType = PAY_WECHAT;
                recharge();
                break;
            case R.id.ll_pay_zfb:
                payType = PAY_ZFB;
                recharge();
                break;
            case R.id.tv_cut:
                // Toggles between 0 and 1 and rebuilds the list, which also clears the selection
                // and resets the amount to "¥ 0".
                currentType = (currentType == 0 ? 1 : 0);
                refreshLeaseList();

                break;
        }


    }


    private void recharge() {

        // The amount is read back from the label instead of from selectItem.
        String amountStr = tvPaymentAmount.getText().toString();
        // Rejects an empty label, a zero amount in either of the two formats, or no chosen plan.
        if (StringUtils.isEmpty(amountStr) || "¥ 0".equals(amountStr) || "¥ 0.00".equals(amountStr) || selectItem == null) {
            MyToast.showToas(getString(R.string.select_amount));
            return;
        }
        // Strips the "¥ " prefix, so "¥ 99.9" becomes "99.9" and then 99.9f.
        float amount = Float.parseFloat(amountStr.substring("¥ ".length()));
        if (payType == PAY_WECHAT) {
            rechargeWeChatUserBalance(amount);
        } else {
            rechargeUserBalance(amount);
        }


    }


    private void rechargeWeChatUserBalance(float amount) {
        // Locale.ENGLISH keeps a dot as the decimal separator. 99.9f formats to "99.90", and the
        // formatter rounds any float to two places.
        final String amountStr = String.format(Locale.ENGLISH, "%." + DECIMAL_DIGITS + "f", amount);

        showProgressDialog(getString(R.string.recharging), false, false);
        // The server gets the amount string and the plan id and returns the signed WeChat order
        // fields.
        Observable<RechargeWeChatResult> baseResultObservable = waterCleanService.appWeChatLeasePay(ParamsHelper.getAppRecharge(amountStr, selectItem.id));
        baseResultObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<RechargeWeChatResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        Log.d(TAG, "onError: ----" + e.toString());
                        closeProgressDialog();
                        MyToast.showToas(getString(R.string.recharge_failed));
                    }

                    @Override
                    public void onNext(final RechargeWeChatResult baseResult) {
                        closeProgressDialog();
                        if (baseResult.errcode == 0) {
                            // Copies the server's order fields into a PayReq with the fixed
                            // package value and sends it through the WeChat API. The outcome is
                            // handled in onPayResult when a WechatPayResult event arrives.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    IWXAPI api = WXAPIFactory.createWXAPI(SelectLeaseActivity.this, Constants.WX_APP_ID, false);
                                    api.registerApp(Constants.WX_APP_ID);
                                    PayReq payReq = new PayReq();
                                    payReq.prepayId = baseResult.data.prepayid;  //订单号
                                    payReq.appId = baseResult.data.appid;
                                    payReq.partnerId = baseResult.data.partnerid;
                                    payReq.nonceStr = baseResult.data.noncestr;//随机数
                                    payReq.timeStamp = baseResult.data.timestamp;

                                    payReq.packageValue = "Sign=WXPay";
                                    payReq.sign = baseResult.data.sign;

                                    api.sendReq(payReq);
                                }
                            };


                            // The SDK call is made off the main thread.
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            MyToast.showToas(getString(R.string.recharge_failed));
                        }
                    }
                });
    }


    private void rechargeUserBalance(float amount) {

        final String amountStr = String.format(Locale.ENGLISH, "%." + DECIMAL_DIGITS + "f", amount);
        showProgressDialog(getString(R.string.recharging), false, false);

        // The server returns an Alipay order string for the amount and plan id.
        Observable<RechargeResult> baseResultObservable = waterCleanService.appAliLeasePay(ParamsHelper.getAppRecharge(amountStr, selectItem.id));
        baseResultObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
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
                                    // payV2 blocks until the payment UI finishes and returns its
                                    // result map, which is why it runs on the worker thread.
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
     * Called from the payment thread, so it posts to the UI thread. A status of "9000" counts as
     * success: it resets the label, opens the purifier screen and finishes this one. Any other
     * status shows a failure toast and leaves the screen open for another try.
     */
    private void rechargeResult(final Map<String, String> result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayResult payResult = new PayResult(result);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    MyToast.showToas("支付成功");
                    tvPaymentAmount.setText("¥ 0");
                    WaterPurifier2Activity_.intent(SelectLeaseActivity.this).start();
                    finish();

                } else {
                    MyToast.showToas("支付失败");

                }
            }
        });
    }


}
