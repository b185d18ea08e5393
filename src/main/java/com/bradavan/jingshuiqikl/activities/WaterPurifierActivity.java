/*
 * Shows the live status of the current water purifier and sends it power, wash and query commands.
 * Device frames arrive through onMessage, which picks an update method by message type and runs it
 * on the UI thread. Those methods pass 0/1 flags to the change methods, which redraw icons and
 * colors and store "0"/"1" tags on some views. The click handlers read these tags back to choose
 * the next command, so the power and wash buttons act on whatever the last frame reported.
 * onCreate registers the listeners that onDestroy removes, and setcontent wires clicks and resets
 * the display once views exist; sharing saves a screenshot as a JPEG, and an offline notice for
 * the current device closes screens.
 */
package com.bradavan.jingshuiqikl.activities;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bradavan.dialogutils.ConfirmDialogWithoutTitle;
import com.bradavan.dialogutils.MumProgressDialog;
import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.jingshuiqiszs.App;
import com.bradavan.jingshuiqikl.R;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.device.DeviceInfoManager;
import com.bradavan.jingshuiqiszs.result.UserBalanceResult;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.utils.Activitystack;
import com.bradavan.jingshuiqiszs.utils.BinaryUtils;
import com.bradavan.jingshuiqiszs.activities.BaseActivity;
import com.bradavan.jingshuiqiszs.activities.MainActivity_;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 净水器主界面
 */
@EActivity(R.layout.activity_water_purifier)
public class WaterPurifierActivity extends BaseActivity implements View.OnClickListener, DeviceInfoManager.OnMessageListener, DTIDeviceStateCallback {


    /**
     * Made fully transparent in setcontent, so the screen background shows through behind the
     * title.
     */
    @ViewById(R.id.toolbar)
    Toolbar titleBarTb;
    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.iv_share)
    ImageView ivShare;
    @ViewById(R.id.iv_set)
    ImageView ivSet;

    // 底部三个功能选项
    @ViewById(R.id.tv_bottom_wash)
    TextView washBottomTv;
    @ViewById(R.id.tv_bottom_filter)
    TextView filterBottomTv;
    /**
     * Its "0"/"1" tag is written by changeSwitchState and read by the listener in setListener to
     * pick between the on and off commands.
     */
    @ViewById(R.id.tv_bottom_power)
    TextView powerBottomTv;
    /**
     * Overlay whose background switchChanged sets: clear while the device is on, dimmed while it
     * is off.
     */
    @ViewById(R.id.cover)
    View cover;

    @ViewById(R.id.tv_title)
    TextView tv_title;

    @ViewById(R.id.tv_before_value)
    TextView beforeValueTv;
    @ViewById(R.id.tv_after_value)
    TextView afterValueTv;

    @ViewById(R.id.tv_tip)
    TextView tipTv;

    @ViewById(R.id.tv_making)
    TextView makingTv;
    @ViewById(R.id.tv_eco)
    TextView ecoTv;
    @ViewById(R.id.tv_lack)
    TextView lackTv;
    @ViewById(R.id.tv_wash)
    TextView washTv;
    @ViewById(R.id.tv_fix)
    TextView fixTv;
    @ViewById(R.id.tv_leak)
    TextView leakTv;

    /**
     * Only switchMakingIv and switchLeakIv among these six icons carry "0"/"1" tags, and wash()
     * reads them; the other four only change their image.
     */
    @ViewById(R.id.iv_switch_making)
    ImageView switchMakingIv;
    @ViewById(R.id.iv_switch_eco)
    ImageView switchEcoIv;
    @ViewById(R.id.iv_switch_lack)
    ImageView switchLackIv;
    @ViewById(R.id.iv_switch_wash)
    ImageView switchWashIv;
    @ViewById(R.id.iv_switch_fix)
    ImageView switchFixIv;
    @ViewById(R.id.iv_switch_leak)
    ImageView switchLeakIv;
    /**
     * Receives the balance requested in onCreate and forwards it to updateBalance.
     */
    private App.UserBalanceObserver userBalanceObserver = new App.UserBalanceObserver() {

        @Override
        public void onUserBalance(UserBalanceResult balance) {
            updateBalance(balance);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareSDK is initialised here and again in showShare before each share.
        ShareSDK.initSDK(this);
        // Both registrations must be undone in onDestroy; until then the managers deliver frames
        // and device state notices to this activity.
        DeviceInfoManager.getInstance().addMessageListener(this);
        DeviceManager.registerDeviceStateCallback(this);
        // The balance is requested only while App reports that it has not been fetched yet.
        if (!App.getInstance().hasGetedBalance()) {
            App.getInstance().postUserBalance(userBalanceObserver);
        }
    }


    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops the managers from delivering frames into the
        // views of a finished activity.
        DeviceInfoManager.getInstance().removeMessageListener(this);
        DeviceManager.unregisterDeviceStateCallback(this);
        super.onDestroy();
    }


    @AfterViews
    void setcontent() {
        // Eight hex digits are ARGB, and alpha 00 makes the toolbar fully transparent.
        titleBarTb.setBackgroundColor(Color.parseColor("#00000000"));
        tv_title.setText(R.string.purifier_title);
        ivBack.setOnClickListener(this);
        ivShare.setVisibility(View.VISIBLE);
        ivSet.setVisibility(View.VISIBLE);
        ivSet.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        filterBottomTv.setOnClickListener(this);
        washBottomTv.setOnClickListener(this);
        tipTv.setOnClickListener(this);
        // The power button gets its own listener in setListener, so onClick has no case for it.
        setListener();
        setData();

    }

    private void setData() {
        // The cached JSON is used only to decide whether to ask the device for data; it is never
        // drawn.
        Device device = App.getInstance().getCurrentDevice();
        JSONObject data = DeviceInfoManager.getInstance().getLastDeviceData(device.mac);
        // A null body only resets power: the button is tagged "0" and the cover is dimmed, while
        // the six status rows keep their layout defaults until a 1801 frame arrives.
        updateDeviceData(null);
        // With no cached frame for this MAC, ask the device to report.
        if (data == null) {
            sendQueryCmd();
        }
    }


    /**
     * 设置监听事件
     */
    private void setListener() {
        powerBottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing tag, meaning no frame yet, counts as off, so the first tap sends the
                // on command; tag "1" sends off.
                if (v.getTag() == null || v.getTag().equals("0")) {
                    sendOnOffCmd(true);
                } else {
                    sendOnOffCmd(false);
                }
            }
        });
    }

    private void updateBalance(UserBalanceResult balance) {
    }


    /**
     * 更新TDS数据
     *
     * @param msgBody
     */
    private void updateDeviceTds(byte[] msgBody) {
        // A null body is ignored and both readings keep their current text.
        if (msgBody != null) {
            try {
                // Bytes 0-1 hold the raw water and 2-3 the purified water, each passed in swapped
                // order, padded with two zero bytes. A body shorter than four bytes is caught below
                // and both values keep their old text.
                int pureWater = BinaryUtils.byteArray2Int(new byte[]{msgBody[3], msgBody[2], 0, 0});
                int rawWater = BinaryUtils.byteArray2Int(new byte[]{msgBody[1], msgBody[0], 0, 0});
                // Both readings are shown as plain decimal numbers with no unit.
                afterValueTv.setText(pureWater + "");
                beforeValueTv.setText(rawWater + "");

            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * 更新状态信息数据
     *
     * @param msgBody
     */
    private void updateDeviceData(byte[] msgBody) {

        // A null body means no data, so only power is reset to off.
        if (msgBody == null) {
            changeSwitchState(0);
        } else {
            try {
                // Byte 0 is the power flag and goes straight to changeSwitchState, where anything
                // but 1 counts as off. All three bytes are read before any view changes. A body
                // shorter than three bytes therefore throws into the catch below and leaves the
                // screen as it was.
                int switch_state = msgBody[0];
                int water_making = 0;
                int energy_conservation = 0;
                int water_lack =0;
                // Byte 1 is a single mode code tested five times: 0 lack, 1 making, 2 leakage, 3
                // wash, 4 inspection. At most one of these is lit, and any other value leaves all
                // five off.
                if (msgBody[1] == 0) {
                    water_lack = 1;
                } else {
                    water_lack = 0;
                }
                // Byte 2 is independent of the mode code, so eco can be lit together with any one
                // mode.
                if (msgBody[2] == 1) {
                    energy_conservation = 1;
                } else {
                    energy_conservation = 0;
                }
                if (msgBody[1] == 1) {
                    water_making = 1;
                } else {
                    water_making = 0;
                }
                int water_leakage = 0;
                if (msgBody[1] == 2) {
                    water_leakage = 1;
                } else {
                    water_leakage = 0;
                }


                int wash = 0;



                if (msgBody[1] == 3) {
                    wash = 1;
                } else {
                    wash = 0;
                }




                int inspection = 0;

                if (msgBody[1] == 4) {
                    inspection = 1;
                } else {
                    inspection = 0;
                }

                // Example: body {1, 3, 1} gives power on, wash and eco lit, the wash button tagged
                // "1" with its washing label, and making, leakage, lack and inspection off. wash()
                // and sendCommandWash read this tag to choose between stopping and starting.
                if (wash == 1) {
                    washBottomTv.setTag("1");
                    washBottomTv.setText(R.string.washing);
                } else {
                    washBottomTv.setTag("0");
                    washBottomTv.setText(R.string.wash);
                }
                changeSwitchState(switch_state);
                changeMakingState(water_making);
                changeJienengState(energy_conservation);
                changeWashState(wash);
                changeOverFlowState(water_leakage);
                changeWaterLackState(water_lack);
                changeRepairState(inspection);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }


    }

    private void updateWashData(byte[] data) {
    }


    /**
     * 根据开关标记值来切换UI状态
     *
     * @param switchState 1:开启设备;0:关闭设备
     */
    private void changeSwitchState(int switchState) {
        // Only exactly 1 means on. The tag written here makes the next tap on the power button
        // send the opposite command.
        if (switchState == 1) {
            powerBottomTv.setTag("1");
            powerBottomTv.setTextColor(Color.parseColor("#11EEC2"));
            powerBottomTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.home_btn_power_on), null, null);
            switchChanged(true);

        } else {
            powerBottomTv.setTag("0");
            powerBottomTv.setTextColor(Color.parseColor("#ffffff"));
            powerBottomTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.home_btn_power_off), null, null);

            switchChanged(false);
        }
    }

    /**
     * 制水
     *
     * @param switchState
     */
    private void changeMakingState(int switchState) {
        // The tag marks making mode for wash(), where it leads to the forced-wash confirmation.
        if (switchState == 1) {
            switchMakingIv.setTag("1");
            switchMakingIv.setImageResource(R.drawable.ic_tag_on);
            makingTv.setTextColor(Color.parseColor("#ffff00"));
            makingTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_making_sel, 0, 0, 0);
        } else {
            switchMakingIv.setTag("0");
            switchMakingIv.setImageResource(R.drawable.ic_tag_off);
            makingTv.setTextColor(Color.parseColor("#d4ebfe"));
            makingTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_making, 0, 0, 0);
        }
    }

    /**
     * 节能
     *
     * @param switchState
     */
    private void changeJienengState(int switchState) {
        // Unlike the making and leak rows, this row stores no tag, and nothing in this class reads
        // the eco state back.
        if (switchState == 1) {
            switchEcoIv.setImageResource(R.drawable.ic_tag_on);
            ecoTv.setTextColor(Color.parseColor("#ffff00"));
            ecoTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_eco_sel, 0, 0, 0);
        } else {
            switchEcoIv.setImageResource(R.drawable.ic_tag_off);
            ecoTv.setTextColor(Color.parseColor("#d4ebfe"));
            ecoTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_eco, 0, 0, 0);
        }
    }


    /**
     * 缺水
     *
     * @param switchState
     */
    private void changeWaterLackState(int switchState) {
        if (switchState == 1) {
            switchLackIv.setImageResource(R.drawable.ic_tag_on);
            lackTv.setTextColor(Color.parseColor("#ffff00"));
            lackTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_icon_water_shortage_sel
                    , 0, 0, 0);
        } else {
            switchLackIv.setImageResource(R.drawable.ic_tag_off);
            lackTv.setTextColor(Color.parseColor("#d4ebfe"));
            lackTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_icon_water_shortage, 0, 0, 0);
        }
    }

    /**
     * 漏水
     *
     * @param switchState
     */
    private void changeOverFlowState(int switchState) {
        // Tagged like the making row: wash() treats a "1" on either tag as grounds to offer a
        // forced wash.
        if (switchState == 1) {
            switchLeakIv.setTag("1");
            switchLeakIv.setImageResource(R.drawable.ic_tag_on);
            leakTv.setTextColor(Color.parseColor("#ffff00"));
            leakTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_icon_water_full_sel, 0, 0, 0);
        } else {
            switchLeakIv.setTag("0");
            switchLeakIv.setImageResource(R.drawable.ic_tag_off);
            leakTv.setTextColor(Color.parseColor("#d4ebfe"));
            leakTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_icon_water_full, 0, 0, 0);
        }
    }


    /**
     * 冲洗
     *
     * @param switchState
     */
    private void changeWashState(int switchState) {
        if (switchState == 1) {
            switchWashIv.setImageResource(R.drawable.ic_tag_on);
            washTv.setTextColor(Color.parseColor("#ffff00"));
            washTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_wash_sel, 0, 0, 0);
        } else {
            switchWashIv.setImageResource(R.drawable.ic_tag_off);
            washTv.setTextColor(Color.parseColor("#d4ebfe"));
            washTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_wash, 0, 0, 0);
        }
    }

    /**
     * 维护
     *
     * @param switchState
     */
    private void changeRepairState(int switchState) {
        if (switchState == 1) {
            switchFixIv.setImageResource(R.drawable.ic_tag_on);
            fixTv.setTextColor(Color.parseColor("#ffff00"));
            fixTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_fix_sel, 0, 0, 0);
        } else {
            switchFixIv.setImageResource(R.drawable.ic_tag_off);
            fixTv.setTextColor(Color.parseColor("#d4ebfe"));
            fixTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_fix, 0, 0, 0);
        }
    }


    /**
     * 切换设备开启关闭状态
     *
     * @param on
     */
    public void switchChanged(boolean on) {
        // Alpha 00 hides the overlay; alpha 4c (76 of 255, about 30%) dims the screen while the
        // device is off.
        if (on) {
            cover.setBackgroundColor(Color.parseColor("#00000000"));
        } else {
            cover.setBackgroundColor(Color.parseColor("#4c000000"));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Each case opens a screen or starts an action; power taps never reach this switch
            // because that button has its own listener.
            case R.id.tv_bottom_filter:
                FilterElementActivity_.intent(this).start();
                break;

            case R.id.iv_nav_left:
                finish();

                break;
            case R.id.tv_tip:
                RechargeActivity_.intent(this).start();

                break;
            case R.id.tv_bottom_wash:
                wash();
                break;

            case R.id.iv_share:
                showShare();
                break;
            case R.id.iv_set:
                MoreActivity_.intent(this).start();
                break;
            default:
                break;
        }

    }

    private void wash() {

        boolean making = false;
        boolean overflow = false;
        boolean washing = false;

        if (switchMakingIv.getTag() != null && switchMakingIv.getTag().equals("1")) {
            making = true;
        }
        if (switchLeakIv.getTag() != null && switchLeakIv.getTag().equals("1")) {
            overflow = true;
        }
        // 无标记时视为冲洗中
        if (washBottomTv.getTag() == null || washBottomTv.getTag().equals("1")) {
            washing = true;
        }

        // Three outcomes. If none of the flags is set, only a notice is shown. A running wash goes
        // straight to sendCommandWash, which then sends the stop code "00". Otherwise making or
        // leak mode asks for confirmation first. Example: wash tag "0" and making tag "1" open
        // showWashDialog, and OK there sends "01".
        if (!making && !overflow && !washing) {
            new ConfirmDialogWithoutTitle(this).setContent("设备只有处于制水和水满状态才能进行冲洗").hideCancleButton().show();
        } else if (washing) {
            sendCommandWash();
        } else {
            showWashDialog();
        }
    }

    private void showShare() {
        // A null path means saving failed, so the share panel opens only with a written file.
        String imagePath = saveCroppedImage(getScreenshot());
        if (imagePath == null) {
            MyToast.showToas("操作失败");
            return;
        }
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // imagePath是图片的本地路径
        oks.setImagePath(imagePath);
        // 启动分享GUI
        oks.show(this);

    }


    private String saveCroppedImage(Bitmap bmp) {
        String path = null;
        // mkdir creates only this one folder; if that fails, creating the file below throws and
        // the method returns null.
        File file = new File("/sdcard/myFolder");
        if (!file.exists())
            file.mkdir();
        // The name is split at its last dot: "temp.jpg" gives "temp" and ".jpg", so the target is
        // /sdcard/myFolder/temp_cropped.jpg, rewritten on every share.
        file = new File("/sdcard/temp.jpg".trim());
        String fileName = file.getName();
        String mName = fileName.substring(0, fileName.lastIndexOf("."));
        String sName = fileName.substring(fileName.lastIndexOf("."));

        // 剪切的文件名为原文件名+"_cropped"
        String newFilePath = "/sdcard/myFolder/" + mName + "_cropped" + sName;
        file = new File(newFilePath);
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // JPEG at quality 50. On IOException the path stays null and showShare only toasts
                // the failure.
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                fos.flush();
            } finally {
                // The stream is closed even when compress or flush throws.
                fos.close();
            }
            // The path is set only after the write and close succeed.
            path = file.getPath();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return path;
    }

    //获取截屏
    Bitmap getScreenshot() {
        // Size comes from the decor root view, so the capture covers the whole window, toolbar
        // included.
        int mScreenWidth = this.getWindow().getDecorView().getRootView().getWidth();
        int mScreenHeight = this.getWindow().getDecorView().getRootView().getHeight();
        Bitmap bmp = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
        View view = this.getWindow().getDecorView().getRootView();
        // Caching is turned on before the build so that getDrawingCache below has a bitmap to
        // return.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        bmp = view.getDrawingCache();
        return bmp;
    }

    private void sendQueryCmd() {
        Device device = App.getInstance().getCurrentDevice();
        // With no current device nothing is sent, and a network-error toast is shown instead.
        if (device == null) {
            MyToast.showToas(getString(R.string.net_error));
        } else {
            // Two independent messages of types 1001 and 100a, both with payload "00". The success
            // callbacks do nothing, and each failure shows its own toast, so two failures show two
            // toasts.
            DeviceManager.sendMessage(device.mac, "1001", "00", new DTIOperateCallback() {

                @Override
                public void onSuccess(Object result, int code) {
                }

                @Override
                public void onFail(Object result, int code, String message) {
                    MyToast.showToas("操作失败");
                }
            });


            DeviceManager.sendMessage(device.mac, "100a", "00", new DTIOperateCallback() {

                @Override
                public void onSuccess(Object result, int code) {
                }

                @Override
                public void onFail(Object result, int code, String message) {
                    MyToast.showToas("操作失败");
                }
            });
        }
    }

    /**
     * 发送开启、关闭指令
     *
     * @param on 是否开启命令
     */
    private void sendOnOffCmd(boolean on) {
        // Payload "01" means on and "00" off, sent as type 1080. The screen is not changed here;
        // the power button only redraws when a frame reports the new state.
        String command = "01";
        if (!on) {
            command = "00";
        }
        Device device = App.getInstance().getCurrentDevice();
        DeviceManager.sendMessage(device.mac, "1080", command, new DTIOperateCallback() {

            @Override
            public void onSuccess(Object result, int code) {
            }

            @Override
            public void onFail(Object result, int code, String message) {
                MyToast.showToas("操作失败");

            }
        });
    }


    /**
     * 显示是否冲洗提示对话框
     */
    @SuppressWarnings("deprecation")
    private void showWashDialog() {
        // OK sends the wash command first, then covers the screen with a washing progress dialog.
        new ConfirmDialogWithoutTitle(this).setContent("是否开始强制冲洗").setResultListener(new ConfirmDialogWithoutTitle.OnResultListener() {

            @Override
            public void onOk(DialogInterface dialog) {
                sendCommandWash();
                final MumProgressDialog mumProgressDialog = new MumProgressDialog(WaterPurifierActivity.this, false, false);
                mumProgressDialog.setProgressText(R.string.washing);
                mumProgressDialog.show();
                // The progress dialog closes on a fixed 5-second timer, not on any reply from the
                // device.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A screen closed in the meantime has taken the dialog's window with it.
                        if (!isDestroyed()) {
                            mumProgressDialog.cancel();
                        }
                    }
                }, 5 * 1000);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
            }

        }).show();
    }


    /**
     * 发送冲洗命令
     */
    private void sendCommandWash() {
        // Same rule as in wash(): a missing tag counts as washing. Tag "1" or no tag sends "00",
        // any other tag sends "01", and the message type is 1081.
        boolean washing = true;
        if (washBottomTv.getTag() != null && !washBottomTv.getTag().equals("1")) {
            washing = false;
        } else if (washBottomTv.getTag() != null && washBottomTv.getTag().equals("1")) {
            washing = true;
        }
        String command = "01";
        if (washing) {
            command = "00";
        }
        Device device = App.getInstance().getCurrentDevice();
        DeviceManager.sendMessage(device.mac, "1081", command, new DTIOperateCallback() {

            @Override
            public void onSuccess(Object result, int code) {
            }

            @Override
            public void onFail(Object result, int code, String message) {
                MyToast.showToas("操作失败");

            }
        });
    }

    @Override
    public void onMessage(String deviceMac, final String msgType, final byte[] msgBody) {
        // Frames for any other device, or frames arriving while no device is current, are dropped.
        Device device = App.getInstance().getCurrentDevice();
        if (device != null && device.mac.equals(deviceMac)) {
            // The updates are posted to the UI thread because they change views.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 1801 carries the status flags and 180a the two water readings. 1880 is
                    // checked for a power flag, 1881 goes to an empty handler, and any other type
                    // is ignored.
                    if (msgType.equals("1801")) {
                        updateDeviceData(msgBody);
                    } else if (msgType.equals("180a")) {
                        updateDeviceTds(msgBody);
                    } else if (msgType.equals("1881")) {
                        updateWashData(msgBody);
                    } else if (msgType.equals("1880")) {
                        // Byte 0 must be 1 before byte 1 is read. Only 0 or 1 in byte 1 changes
                        // the power button; any other value leaves it as it is.
                        if (msgBody[0] == 1) {
                            int onOffFlag = msgBody[1];
                            if (onOffFlag == 0 || onOffFlag == 1) {
                                changeSwitchState(onOffFlag);
                            }
                        }
                    }
                }
            });

        }

    }

    @Override
    public void onDeviceOnlineNotice(DTDeviceState deviceState) {
    }

    @Override
    public void onDeviceOfflineNotice(DTDeviceState deviceState) {
        Device device = App.getInstance().getCurrentDevice();
        // Only the current device matters. Its state is read again from DeviceManager, so a device
        // already back online keeps the screens open, while a null state counts as offline.
        if (device.mac.equals(deviceState.getMac())) {
            DTDeviceState dtDeviceState = DeviceManager.getDevicesState(deviceState.getMac());
            if (dtDeviceState == null || !dtDeviceState.isOnline()) {
                Activitystack.finishOther(MainActivity_.class.getSimpleName());
            }
        }
    }

}
