/*
 * Settings screen for the current device, with rows for recharge, sharing, address, repair and
 * firmware upgrade plus a back button, all routed through one click handler. Once views are
 * injected it runs a silent firmware check that only toggles the upgrade flag. Tapping the upgrade
 * row repeats the check with a progress dialog, asks for confirmation when an update exists, then
 * starts the upgrade and reacts to its staged results. Sharing first asks the server who
 * administers the device and opens the share screen only for that user. The balance row is filled
 * by an App observer, and only when App has not fetched the balance yet.
 */
package com.bradavan.jingshuiqikl.activities;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavan.dialogutils.ConfirmDialogWithoutTitle;
import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.jingshuiqiszs.App;
import com.bradavan.jingshuiqikl.R;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.db.User;
import com.bradavan.jingshuiqiszs.result.AdminResult;
import com.bradavan.jingshuiqiszs.result.UserBalanceResult;
import com.bradavan.jingshuiqiszs.retrofit.ParamsHelper;
import com.bradavan.jingshuiqiszs.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqiszs.retrofit.WaterCleanService;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.activities.BaseActivity;
import com.bradavan.jingshuiqiszs.activities.DeviceInfoActivity_;
import com.bradavan.jingshuiqiszs.activities.RechargeActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_more)
public class MoreActivity extends BaseActivity implements View.OnClickListener {


    @ViewById(R.id.tv_title)
    TextView tvTitle;

    @ViewById(R.id.rl_recharge)
    RelativeLayout rlRecharge;

    @ViewById(R.id.rl_share)
    RelativeLayout rlShare;

    @ViewById(R.id.rl_update_addr)
    RelativeLayout rlUpdateAddr;

    @ViewById(R.id.rl_upgrade)
    RelativeLayout rlUpgrade;

    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.rl_repair)
    RelativeLayout rlRepair;
    @ViewById(R.id.tv_balance)
    TextView tvBalance;
    @ViewById(R.id.tv_upgrade_flag)
    TextView tvUpgradeFlag;

    boolean isUpgrade = false;

    /**
     * Loading dialog used by the share check. It is assigned only in showDialog, so dismissDialog
     * relies on showDialog having run first.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs after view injection. The listeners need the injected views, and the firmware check's
     * callback writes tvUpgradeFlag.
     */
    @AfterViews
    void setcontent() {
        tvTitle.setText(R.string.setting);

        rlRecharge.setOnClickListener(this);
        rlShare.setOnClickListener(this);
        rlUpdateAddr.setOnClickListener(this);
        rlUpgrade.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        rlRepair.setOnClickListener(this);
        sendInitFirmwareCheck();
    }

    /**
     * Reads the online state that DeviceManager holds for the current device's mac. True means the
     * device is not online, or DeviceManager holds no state for it.
     */
    private boolean isDeviceOffline() {
        Device device = App.getInstance().getCurrentDevice();
        DTDeviceState devicesState = DeviceManager.getDevicesState(device.mac);
        return devicesState == null || !devicesState.isOnline();
    }

    /**
     * The balance is only requested when App reports it has none yet; otherwise tvBalance keeps
     * what the layout or an earlier callback put there.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!App.getInstance().hasGetedBalance()) {
            App.getInstance().postUserBalance(userBalanceObserver);
        }
    }


    @Override
    public void onClick(View v) {
        // Recharge and upgrade need the device online and stop with a toast otherwise. Address and
        // repair open directly, and share goes through the server admin check in isAdmin.
        switch (v.getId()) {
            case R.id.rl_recharge:
                if (isDeviceOffline()) {
                    MyToast.showToas("设备不在线");
                    return;
                }
                RechargeActivity_.intent(this).start();
                break;
            case R.id.rl_share:
                isAdmin();
                break;
            case R.id.rl_update_addr:
                DeviceInfoActivity_.intent(this).start();
                break;
            case R.id.rl_repair:
                RepairsActivity_.intent(this).start();
                break;
            case R.id.rl_upgrade:
                if (isDeviceOffline()) {
                    MyToast.showToas("设备不在线");
                    return;
                }
                sendFirmwareCheck();
                break;
            case R.id.iv_nav_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化时，进行固件版本检查，并提示
     */
    public void sendInitFirmwareCheck() {
        Device device = App.getInstance().getCurrentDevice();
        // Mode 1 only asks whether newer firmware exists. Result 2 hides the flag and result 1
        // shows it, any other result leaves it unchanged, and a failure hides it.
        DeviceManager.gprsFirmwareUpgrade(device.mac, 1, new DTIOperateCallback<DTFirmwareUpgradeResult>() {

            @Override
            public void onSuccess(DTFirmwareUpgradeResult upgradeResult, int i) {
                Log.d(TAG, "onSuccess: -----" + upgradeResult.getResult());

                if (2 == upgradeResult.getResult()) {
                    tvUpgradeFlag.setVisibility(View.INVISIBLE);
                } else if (1 == upgradeResult.getResult()) {
                    tvUpgradeFlag.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(Object o, int i, String s) {
                tvUpgradeFlag.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 手动检查固件版本，并提示
     */
    public void sendFirmwareCheck() {
        // The dialog opens before the request and is closed from both onSuccess and onFail.
        showProgressDialog(R.string.checking_firmware_version, true, false);
        Device device = App.getInstance().getCurrentDevice();
        DeviceManager.gprsFirmwareUpgrade(device.mac, 1, new DTIOperateCallback<DTFirmwareUpgradeResult>() {

            @Override
            public void onSuccess(DTFirmwareUpgradeResult upgradeResult, int i) {
                closeProgressDialog();
                Log.d(TAG, "onSuccess: -----" + upgradeResult.getResult());
                // Result 2 gets only a toast. Result 1 opens the confirm dialog, whose OK button
                // calls sendFirmwareUpgrade.
                if (2 == upgradeResult.getResult()) {
                    MyToast.showToas("已是最新固件版本");
                } else if (1 == upgradeResult.getResult()) {
                    closeProgressDialog();
                    showFirmwareTipDialog();
                }
            }

            @Override
            public void onFail(Object o, int i, String s) {
                MyToast.showToas("固件版本检查失败: " + o.toString());
                closeProgressDialog();
            }
        });
    }

    /**
     * Holds the confirm dialog built in showFirmwareTipDialog; both of its buttons set it back to
     * null.
     */
    ConfirmDialogWithoutTitle confirmDialogWithoutTitle;

    private void showFirmwareTipDialog() {
        confirmDialogWithoutTitle = new ConfirmDialogWithoutTitle(MoreActivity.this)
                .setContent("检测到新版本，是否升级固件版本?")
                .setResultListener(new ConfirmDialogWithoutTitle.OnResultListener() {
                    @Override
                    public void onOk(DialogInterface dialog) {
                        // This progress dialog stays up until the upgrade callback reports 5 or 6, or
                        // fails.
                        showProgressDialog("正在下载固件...", true, false);
                        confirmDialogWithoutTitle = null;
                        sendFirmwareUpgrade();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancel only drops the reference; no upgrade request is sent.
                        confirmDialogWithoutTitle = null;
                    }
                });
        confirmDialogWithoutTitle.show();
    }

    public void sendFirmwareUpgrade() {
        Device device = App.getInstance().getCurrentDevice();
        // Mode 2 starts the upgrade. Results 3 and 4 only show a toast and keep the progress
        // dialog open. 5, 6 and a failure close it.
        DeviceManager.gprsFirmwareUpgrade(device.mac, 2, new DTIOperateCallback<DTFirmwareUpgradeResult>() {

            @Override
            public void onSuccess(DTFirmwareUpgradeResult upgradeResult, int i) {
                Log.d(TAG, "onSuccess: -----" + i + " result:" + upgradeResult.getResult());
                if (5 == upgradeResult.getResult()) {
                    closeProgressDialog();
                    MyToast.showToas("固件升级成功");
                    // Hiding the flag here means the screen no longer marks the upgrade row after
                    // the success toast.
                    tvUpgradeFlag.setVisibility(View.INVISIBLE);
                } else if (6 == upgradeResult.getResult()) {
                    closeProgressDialog();
                    MyToast.showToas("固件升级失败");
                } else if (3 == upgradeResult.getResult() || 4 == upgradeResult.getResult()) {
                    MyToast.showToas("正在下载固件");
                }
            }

            @Override
            public void onFail(Object o, int i, String s) {
                Log.d(TAG, "onFail() called with: o = [" + o + "], i = [" + i + "], s = [" + s + "]");
                closeProgressDialog();
                MyToast.showToas("固件升级失败");
            }
        });
    }

    /**
     * Shows the loading dialog, asks the server for the device's admin uid by deviceId, and
     * compares it with the current user's uid. The request runs on the io scheduler and the
     * observer on the main thread, so the callbacks can open activities and dialogs. Each branch
     * of onNext and onError dismisses the loading dialog; a nonzero errcode does so without any
     * message.
     */
    void isAdmin() {
        showDialog();
        Device device = App.getInstance().getCurrentDevice();
        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
        Observable<AdminResult> admin = service.getAdmin(ParamsHelper.getAdmin(device.deviceId));
        admin.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<AdminResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        MyToast.showToas("网络错误");
                    }

                    @Override
                    public void onNext(AdminResult adminResult) {
                        if (adminResult.errcode == 0) {
                            User currentUser = App.getInstance().getCurrentUser();
                            // A match opens the share screen. Any other admin_uid, including null,
                            // leads to the notice dialog with a single button that only closes it.
                            if (currentUser.uid.equals(adminResult.admin_uid)) {
                                //是此设备管理员
                                dismissDialog();
                                ShareDeviceActivity_.intent(MoreActivity.this).start();
                            } else {
                                dismissDialog();
                                new AlertDialog.Builder(MoreActivity.this)
                                        .setTitle("提示")
                                        .setMessage("您不是本设备管理员,无权进行此项操作")
                                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }
                        } else {
                            dismissDialog();
                        }
                    }
                });

    }

    /**
     * Inflates the loading layout and rotates the whole view from 0 to 360 degrees over 1000 ms
     * with a linear interpolator. No repeat count is set, so the animator stops after one turn.
     * Each call builds a new Dialog and stores it in the field.
     */
    void showDialog() {
        View view = View.inflate(this, R.layout.loading, null);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f).setDuration(1000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(view);
        dialog.show();
    }

    void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Fills tvBalance when App delivers the balance. The null check skips the update when the view
     * is not bound.
     */
    private App.UserBalanceObserver userBalanceObserver = new App.UserBalanceObserver() {

        @Override
        public void onUserBalance(UserBalanceResult balance) {
            if (tvBalance == null) {
                return;
            }
            try {
                // Type 1 is parsed as a whole number with the unit 天, any other type as a float
                // with 升. For example, surplus "30" with type 1 gives 余量：30天, while "12" with type
                // 2 gives 余量：12.0升 because float concatenation keeps one decimal. A surplus that
                // does not parse is caught, and the text stays as it was.
                if (balance.data.type == 1) {
                    int b = Integer.parseInt(balance.data.surplus);
                    Log.d(TAG, "updateBalance: -------" + b);
                    tvBalance.setText("余量：" + b + "天");
                } else {
                    float b = Float.parseFloat(balance.data.surplus);
                    Log.d(TAG, "updateBalance: -------" + b);
                    tvBalance.setText("余量：" + b + "升");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };
}
