/*
 * Lets the user top up their balance: it loads recharge plans into a three-column grid and shows
 * the chosen plan's fee. On an Alipay or WeChat tap it asks the server for an order and hands that
 * order to the matching payment SDK. The chosen plan lives in selectItem and the amount in the
 * tvPaymentAmount label, and recharge() reads both, so a plan must be tapped before paying.
 * Network calls run on the IO scheduler and deliver results on the main thread. The balance is
 * fetched again on every resume and after an Alipay success, and userBalanceObserver renders it in
 * days or litres.
 */
package com.bradavan.jingshuiqiszs.activities;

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
    @ViewById(R.id.recyclerView)
    EasyRecyclerView recyclerView;
    @ViewById(R.id.tv_payment_amount)
    TextView tvPaymentAmount;
    @ViewById(R.id.tv_balance)
    TextView tvBalance;
    @ViewById(R.id.tv_unit)
    TextView tvUnit;
    @ViewById(R.id.ll_pay_zfb)
    LinearLayout llPayZfb;
    @ViewById(R.id.ll_pay_wechat)
    LinearLayout llPayWechat;
    @ViewById(R.id.tv_recharge_tip)
    TextView tvRechargeTip;
    private RechargeAdapter rechargeAdapter;
    private WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);
    /**
     * Last balance text received from the server, shown at once in onResume before the fresh
     * request answers; starts at "0".
     */
    private String balance = "0";

    private static final int PAY_ZFB = 1;
    private static final int PAY_WECHAT = 2;
    /**
     * Set by onClick just before recharge(); any value but PAY_WECHAT, including the initial -1,
     * takes the Alipay path.
     */
    private int payType = -1;
    /**
     * Spliced into the format pattern, giving "%.2f".
     */
    private static final int DECIMAL_DIGITS = 2;

    private EditText customAmountEt;
    private MaterialDialog customAmountDialog;

    /**
     * Plan picked in the grid; null until the first tap, and recharge() refuses to pay while it is
     * null.
     */
    LeaseRulesData selectItem;
    /**
     * Holds the last plan list received in getLeaseList.
     */
    LeaseRulesResult leaseRulesResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the balance on every return to the screen, so it is refreshed after coming back
        // from a payment app.
        App.getInstance().postUserBalance(userBalanceObserver);
        tvBalance.setText(balance);
    }

    @AfterViews
    public void initView() {
        // The adapter is kept in a field because the click listener and getLeaseList both use it.
        recyclerView.setAdapterWithProgress(rechargeAdapter = new RechargeAdapter(this));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Gaps of 10dp, also applied on the outer edges, at the start and around header and
        // footer.
        SpaceDecoration itemDecoration = new SpaceDecoration(ScreenUtil.dip2px(this, 10));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(true);
        recyclerView.addItemDecoration(itemDecoration);
        rechargeAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter marks the tapped tile and getSelectItem returns it; for total_fee 30
                // the label becomes "¥ 30", which recharge() later parses back.
                rechargeAdapter.setCurrentItemSelect(position);
                selectItem = rechargeAdapter.getSelectItem();
                tvPaymentAmount.setText("¥ " + selectItem.total_fee);
            }
        });

        getLeaseList();
    }

    private void getLeaseList() {
        App.getInstance().postLeaseList(new App.LeaseListObServer() {
            @Override
            public void onLeaseList(LeaseRulesResult rulesResult) {
                leaseRulesResult = rulesResult;
                // Clears any selection flags so no tile starts highlighted; clear() before addAll
                // keeps a repeat load from doubling the list.
                for (LeaseRulesData rulesData : leaseRulesResult.data) {
                    rulesData.isSelect = false;
                }
                rechargeAdapter.clear();
                rechargeAdapter.addAll(rulesResult.data);
            }
        });
    }

    @AfterViews
    void setcontent() {
        // The activity itself is the click listener, and onClick routes by view id.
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
                payType = PAY_WECHAT;
                recharge();
                break;
            case R.id.ll_pay_zfb:
                payType = PAY_ZFB;
                recharge();
                break;
        }
    }

    private void recharge() {
        // The amount is read back from the label, not from selectItem, so the label must keep the
        // "¥ " prefix that substring strips below.
        String amountStr = tvPaymentAmount.getText().toString();
        // Blocks paying with no plan chosen. It also blocks paying again after an Alipay success,
        // because rechargeResult resets the label to "¥ 0" until a plan is tapped again.
        if (StringUtils.isEmpty(amountStr) || "¥ 0".equals(amountStr) || "¥ 0.00".equals(amountStr) || selectItem == null) {
            MyToast.showToas(getString(R.string.select_amount));
            return;
        }
        // Example: "¥ 30" gives 30.0f; a non-numeric total_fee would throw NumberFormatException
        // here.
        float amount = Float.parseFloat(amountStr.substring("¥ ".length()));
        if (payType == PAY_WECHAT) {
            rechargeWeChatUserBalance(amount);
        } else {
            rechargeUserBalance(amount);
        }
    }



    private void rechargeWeChatUserBalance(float amount) {
        // Locale.ENGLISH keeps '.' as the decimal separator on any device locale; 30.0f becomes
        // "30.00", sent with the plan id.
        final String amountStr = String.format(Locale.ENGLISH, "%." + DECIMAL_DIGITS + "f", amount);
        showProgressDialog(getString(R.string.recharging), false, false);
        Observable<RechargeWeChatResult> baseResultObservable = waterCleanService.appWeChatRecharge(
                ParamsHelper.getAppRecharge(amountStr, selectItem.id));
        // The request runs on the IO scheduler and callbacks arrive on the main thread, so the
        // dialog and toasts are touched directly.
        baseResultObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Observer<RechargeWeChatResult>() {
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
                // Only errcode 0 counts as success; the returned fields fill a WeChat PayReq whose
                // packageValue is the fixed "Sign=WXPay".
                if (baseResult.errcode == 0) {
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            IWXAPI iwxapi = WXAPIFactory.createWXAPI(RechargeActivity.this, Constants.WX_APP_ID, false);
                            iwxapi.registerApp(Constants.WX_APP_ID);
                            PayReq payReq = new PayReq();
                            payReq.prepayId = baseResult.data.prepayid;
                            payReq.appId = baseResult.data.appid;
                            payReq.partnerId = baseResult.data.partnerid;
                            payReq.nonceStr = baseResult.data.noncestr;
                            payReq.timeStamp = baseResult.data.timestamp;
                            payReq.packageValue = "Sign=WXPay";
                            payReq.sign = baseResult.data.sign;
                            iwxapi.sendReq(payReq);
                        }
                    };
                    // sendReq only dispatches the request; this activity does not read the payment
                    // outcome, and the balance is next reloaded by onResume.
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    MyToast.showToas(getString(R.string.recharge_failed));
                }
            }
        });
    }

    private void rechargeUserBalance(float amount) {
        // Same amount formatting and request parameters as the WeChat path, sent to the Alipay
        // endpoint instead.
        final String amountStr = String.format(Locale.ENGLISH, "%." + DECIMAL_DIGITS + "f", amount);
        showProgressDialog(getString(R.string.recharging), false, false);
        Observable<RechargeResult> baseResultObservable = waterCleanService.appAliRecharge(
                ParamsHelper.getAppRecharge(amountStr, selectItem.id));
        baseResultObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Observer<RechargeResult>() {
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
                            PayTask alipay = new PayTask(RechargeActivity.this);
                            // payV2 blocks until the Alipay flow ends, which is why this runs on
                            // its own thread rather than the main one.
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

    private void rechargeResult(final Map<String, String> result) {
        // Called from the payment thread, so the result is handled on the UI thread before any
        // view is touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayResult payResult = new PayResult(result);

                String resultStatus = payResult.getResultStatus();
                // Only status "9000" counts as success: it shows a success toast, resets the
                // amount label and reloads the balance. Any other status shows the failure toast.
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
     * Renders a balance response: type 1 is an integer shown with the day unit and the time-based
     * tip, and any other type is a float shown with the litre unit and the flow-based tip. balance
     * is stored before the view check so onResume can show it later. A surplus that fails to parse
     * is caught and leaves the previous texts in place; for example, surplus "12.5" with type 1
     * throws in parseInt and keeps the old label.
     */
    private App.UserBalanceObserver userBalanceObserver = new App.UserBalanceObserver() {
        @Override
        public void onUserBalance(UserBalanceResult blc) {
            balance = blc.data.surplus;
            if (tvBalance != null)
                try {
                    if (blc.data.type == 1) {
                        int b = Integer.parseInt(blc.data.surplus);
                        Log.d(TAG, "updateBalance: -------" + b);
                        tvBalance.setText(String.valueOf(b));
                        tvUnit.setText("天");
                        tvRechargeTip.setText("使用净水器需预先充值，按时间扣费");
                    } else {
                        float b = Float.parseFloat(blc.data.surplus);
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
