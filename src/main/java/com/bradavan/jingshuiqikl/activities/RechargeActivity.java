/*
 * Recharge screen that shows App's lease rules in a three-column grid, turns the chosen rule into
 * a payment amount, and pays it through WeChat or Alipay. Selecting a rule stores it in selectItem
 * and writes "¥ " plus its fee into tvPaymentAmount; recharge() later parses that text back, so
 * both must keep the same prefix. Each pay button sets payType and calls recharge(), which asks
 * the server for an order and hands it to the matching payment SDK on a new thread. The Alipay
 * result returns on the UI thread; on success it resets the amount and refreshes the balance
 * through the observer that onResume also uses.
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
import com.bradavan.jingshuiqiszs.adapter.RechargeAdapter;
import com.bradavan.jingshuiqiszs.alipay.PayResult;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.result.LeaseRulesData;
import com.bradavan.jingshuiqiszs.result.LeaseRulesResult;
import com.bradavan.jingshuiqiszs.result.RechargeResult;
import com.bradavan.jingshuiqiszs.result.RechargeWeChatResult;
import com.bradavan.jingshuiqiszs.result.UserBalanceResult;
import com.bradavan.jingshuiqiszs.retrofit.ParamsHelper;
import com.bradavan.jingshuiqiszs.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqiszs.retrofit.WaterCleanService;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.utils.ScreenUtil;
import com.bradavan.jingshuiqiszs.utils.StringUtils;
import com.bradavan.jingshuiqiszs.activities.BaseActivity;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_recharge)
public class RechargeActivity extends BaseActivity {

    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.ll_pay_wechat)
    LinearLayout llPayWechat;
    @ViewById(R.id.ll_pay_zfb)
    LinearLayout llPayZfb;

    @ViewById(R.id.recyclerView)
    EasyRecyclerView recyclerView;

    @ViewById(R.id.tv_payment_amount)
    TextView tvPaymentAmount;
    @ViewById(R.id.tv_balance)
    TextView tvBalance;
    @ViewById(R.id.tv_unit)
    TextView tvUnit;
    @ViewById(R.id.tv_recharge_tip)
    TextView tvRechargeTip;

    /**
     * Rule picked in the grid; it is null until the first tap, and recharge() refuses to pay while
     * it is null. Its id goes into the order request.
     */
    LeaseRulesData selectItem;
    LeaseRulesResult leaseRulesResult;

    private RechargeAdapter rechargeAdapter;
    /**
     * Created with the activity instance and used by both payment requests.
     */
    private WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);
    private MaterialDialog customAmountDialog;
    private EditText customAmountEt;

    /**
     * Last raw surplus string from the balance observer. onResume shows it before the new request
     * answers; it starts at "0".
     */
    private String balance = "0";

    /**
     * Digits after the decimal point in the amount sent to the server; with 2 the format pattern
     * becomes "%.2f".
     */
    private static final int DECIMAL_DIGITS = 2;

    /**
     * Set by a pay button just before recharge(); -1 means no button pressed yet. recharge() sends
     * every value other than PAY_WECHAT to Alipay.
     */
    private int payType = -1;

    private static final int PAY_ZFB = 1;
    private static final int PAY_WECHAT = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Requests a fresh balance on every resume, then shows the stored string right away. The
     * observer overwrites it with the parsed value and unit when App answers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().postUserBalance(userBalanceObserver);
        tvBalance.setText(balance);
    }

    @AfterViews
    public void initView() {
        // The adapter is assigned inside the call so the click listener below and getLeaseList can
        // reach the same instance.
        recyclerView.setAdapterWithProgress(rechargeAdapter = new RechargeAdapter(RechargeActivity.this));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // 10 dp spacing is converted to pixels and also applied at the edges, the start, and
        // around the header and footer.
        SpaceDecoration itemDecoration = new SpaceDecoration(ScreenUtil.dip2px(this, 10));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(true);
        recyclerView.addItemDecoration(itemDecoration);
        rechargeAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter marks the tapped position and returns the matching rule. The amount
                // text is built from its total_fee, so a total_fee of 30 shows as "¥ 30".
                rechargeAdapter.setCurrentItemSelect(position);
                selectItem = rechargeAdapter.getSelectItem();
                tvPaymentAmount.setText("¥ " + selectItem.total_fee);
            }
        });
        getLeaseList();
    }

    /**
     * Each delivered list is stored and shown in the grid. Calling clear before addAll makes a
     * repeated callback replace the grid instead of appending to it.
     */
    private void getLeaseList() {
        App.getInstance().postLeaseList(new App.LeaseListObServer() {

            @Override
            public void onLeaseList(LeaseRulesResult rulesResult) {
                leaseRulesResult = rulesResult;
                // Clearing isSelect on every rule means no cell looks chosen when the grid is
                // filled.
                for (LeaseRulesData ld : leaseRulesResult.data) {
                    ld.isSelect = false;
                }
                rechargeAdapter.clear();
                rechargeAdapter.addAll(rulesResult.data);
            }
        });
    }

    @AfterViews
    void setcontent() {
        ivBack.setOnClickListener(this);
        llPayZfb.setOnClickListener(this);
        llPayWechat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.ll_pay_wechat:
                payType=PAY_WECHAT;
                recharge();
                break;
            case R.id.ll_pay_zfb:
                payType=PAY_ZFB;
                recharge();
                break;
        }
    }

    /**
     * 统一 充值
     */
    private void recharge(){
        // The amount comes from the text set on item click, not from selectItem. Empty text, "¥ 0"
        // (set after an Alipay success) or "¥ 0.00" count as no choice.
        String amountStr = tvPaymentAmount.getText().toString();
        if (StringUtils.isEmpty(amountStr)
                || "¥ 0".equals(amountStr)
                || "¥ 0.00".equals(amountStr)
                || selectItem == null) {
            MyToast.showToas(getString(R.string.select_amount));
            return;
        }

        // Strips the two-character "¥ " prefix, so "¥ 12.5" gives 12.5f.
        float amount = Float.parseFloat(amountStr.substring("¥ ".length()));

        if(payType==PAY_WECHAT){
            rechargeWeChatUserBalance(amount);
        }else{
            rechargeUserBalance(amount);
        }
    }

    /**
     * 微信充值
     */
    private void rechargeWeChatUserBalance(float amount) {

        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, so 12.5f
        // becomes "12.50".
        final String amountStr = String.format(Locale.ENGLISH, "%." + DECIMAL_DIGITS + "f", amount);

        showProgressDialog(getString(R.string.recharging), false, false);

        Observable<RechargeWeChatResult> baseResultObservable = waterCleanService.appWeChatRecharge(ParamsHelper.getAppRecharge(amountStr, selectItem.id));
        baseResultObservable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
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
                    public void onNext(RechargeWeChatResult baseResult) {
                        closeProgressDialog();
                        // With errcode 0 the reply carries the fields for a WeChat PayReq. They
                        // are copied onto the request, which is sent from a new thread; any other
                        // errcode only shows the failure toast.
                        if (baseResult.errcode == 0) {
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {

                                    //获取到appid，partnerid，prepayid，noncestr，timestamp，sign等信息后调用微信支付
                                    final IWXAPI iwxapi = WXAPIFactory.createWXAPI(RechargeActivity.this, Constants.WX_APP_ID, false); //初始化微信api
                                    iwxapi.registerApp(Constants.WX_APP_ID); //注册appid
                                    PayReq payReq = new PayReq();  //构造支付请求

                                    payReq.prepayId = baseResult.data.prepayid;
                                    payReq.appId = baseResult.data.appid;
                                    payReq.partnerId = baseResult.data.partnerid;
                                    payReq.nonceStr = baseResult.data.noncestr;
                                    payReq.timeStamp = baseResult.data.timestamp;
                                    payReq.packageValue = "Sign=WXPay";
                                    payReq.sign = baseResult.data.sign;
                                    // Nothing in this activity reads the WeChat pay reply; the
                                    // balance is refreshed when onResume runs again.
                                    iwxapi.sendReq(payReq);  //发起请求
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
     * 支付宝充值
     * @param amount
     */
    private void rechargeUserBalance(float amount) {
        final String amountStr = String.format(Locale.ENGLISH, "%." + DECIMAL_DIGITS + "f", amount);

        showProgressDialog(getString(R.string.recharging), false, false);

        // Uses the same parameters as the WeChat path but sends them to the Alipay endpoint; the
        // reply's order_str is handed to PayTask.
        Observable<RechargeResult> baseResultObservable = waterCleanService.appAliRecharge(ParamsHelper.getAppRecharge(amountStr, selectItem.id));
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
                    public void onNext(RechargeResult baseResult) {
                        Log.d(TAG, "onNext: ---" + baseResult.errcode + "------" + baseResult.errmsg);
                        closeProgressDialog();
                        if (baseResult.errcode == 0) {
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(RechargeActivity.this);
                                    // payV2 blocks until the Alipay flow ends, which is why it
                                    // runs on its own thread. The true argument lets the SDK show
                                    // its loading indicator.
                                    Map<String, String> result = alipay.payV2(baseResult.data.order_str, true);
                                    Log.i("msp", result.toString());
                                    // The result map goes through rechargeResult, which switches
                                    // to the UI thread before touching views.
                                    rechargeResult(result);
                                }
                            };
                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();

                        } else {
                            MyToast.showToas(getString(R.string.recharge_failed));
                        }
                    }

                });
    }

    /**
     * Only resultStatus "9000" counts as success; every other status gets the failure toast. On
     * success the amount text is reset to "¥ 0", so recharge() rejects another payment until a
     * rule is tapped again, and the balance is requested anew.
     */
    private void rechargeResult(final Map<String, String> result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayResult payResult = new PayResult(result);
                String resultStatus = payResult.getResultStatus();

                if (TextUtils.equals(resultStatus, "9000")) {
                    MyToast.showToas("支付成功");
                    tvPaymentAmount.setText("¥ 0");
                    App.getInstance().postUserBalance(userBalanceObserver);
                } else {
                    MyToast.showToas("支付失败");
                }
            }
        });
    }

    /**
     * Stores the raw surplus before the null check, so onResume can still show it when the views
     * were not bound at callback time.
     */
    private App.UserBalanceObserver userBalanceObserver = new App.UserBalanceObserver() {

        @Override
        public void onUserBalance(UserBalanceResult userBalance) {
            balance = userBalance.data.surplus;
            if (tvBalance == null) {
                return;
            }
            try {
                // Type 1 parses as an int, with 天 and the time-billing tip. Any other type parses
                // as a float, with 升 and the flow-billing tip. For example, "12" shows as 12 for
                // type 1 and as 12.0 for type 2, since String.valueOf on a float keeps one
                // decimal. Parse errors are caught and leave all three views as they were.
                if (userBalance.data.type == 1) {
                    int b = Integer.parseInt(userBalance.data.surplus);
                    Log.d(TAG, "updateBalance: -------" + b);
                    tvBalance.setText(String.valueOf(b));
                    tvUnit.setText("天");
                    tvRechargeTip.setText("使用净水器需预先充值，按时间扣费");
                } else {
                    float b = Float.parseFloat(userBalance.data.surplus);
                    Log.d(TAG, "updateBalance: -------" + b);
                    tvBalance.setText(String.valueOf(b));
                    tvUnit.setText("升");
                    tvRechargeTip.setText("使用净水器需预先充值，按流量扣费");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };
}
