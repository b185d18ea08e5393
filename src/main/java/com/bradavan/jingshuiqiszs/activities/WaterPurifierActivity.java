/*
 * Runs the control screen for the app's current water purifier: it shows status flags, two water
 * readings and power state pushed by a cloud device service, and sends power, wash and query
 * commands back to that device. Device messages enter through onMessage, are filtered by the
 * current device's MAC and handed on the UI thread to decoders that repaint icons, colors and view
 * tags. Those view tags are the screen's shared state: the decoders write "1" or "0" into them,
 * and the power click handler, wash() and sendCommandWash read them to decide which command body
 * to send. Listeners added in onCreate are removed again in onDestroy, and the toolbar also offers
 * a screenshot share.
 */
package com.bradavan.jingshuiqiszs.activities;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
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
import com.bradavan.jingshuiqikl.activities.MoreActivity_;
import com.bradavan.jingshuiqiszs.R;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.device.DeviceInfoManager;
import com.bradavan.jingshuiqiszs.result.UserBalanceResult;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.utils.Activitystack;
import com.bradavan.jingshuiqiszs.utils.BinaryUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_water_purifier)
public class WaterPurifierActivity extends BaseActivity implements View.OnClickListener, DeviceInfoManager.OnMessageListener, DTIDeviceStateCallback {

    @ViewById(R.id.toolbar)
    Toolbar titleBarTb;
    @ViewById(R.id.tv_title)
    TextView tv_title;
    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.iv_share)
    ImageView ivShare;
    @ViewById(R.id.iv_set)
    ImageView ivSet;
    @ViewById(R.id.tv_before_value)
    TextView beforeValueTv;
    @ViewById(R.id.tv_after_value)
    TextView afterValueTv;
    /**
     * Its tag is written only by changeMakingState and is read by wash() to allow a wash.
     */
    @ViewById(R.id.iv_switch_making)
    ImageView switchMakingIv;
    @ViewById(R.id.iv_switch_eco)
    ImageView switchEcoIv;
    @ViewById(R.id.iv_switch_wash)
    ImageView switchWashIv;
    @ViewById(R.id.iv_switch_lack)
    ImageView switchLackIv;
    /**
     * Its tag is written only by changeOverFlowState, from status code 2, and is read by wash() as
     * the second state that allows a wash.
     */
    @ViewById(R.id.iv_switch_leak)
    ImageView switchLeakIv;
    @ViewById(R.id.iv_switch_fix)
    ImageView switchFixIv;
    @ViewById(R.id.tv_making)
    TextView makingTv;
    @ViewById(R.id.tv_eco)
    TextView ecoTv;
    @ViewById(R.id.tv_wash)
    TextView washTv;
    @ViewById(R.id.tv_lack)
    TextView lackTv;
    @ViewById(R.id.tv_leak)
    TextView leakTv;
    @ViewById(R.id.tv_fix)
    TextView fixTv;
    /**
     * Overlay whose background switchChanged sets to transparent while powered and to translucent
     * black while off.
     */
    @ViewById(R.id.cover)
    View cover;
    /**
     * Its tag, written by changeSwitchState, tells the power click listener whether the next
     * command turns the device off or on.
     */
    @ViewById(R.id.tv_bottom_filter)
    TextView filterBottomTv;
    @ViewById(R.id.tv_bottom_power)
    TextView powerBottomTv;
    /**
     * Its tag is "1" while the last status reported a wash and "0" otherwise; wash() and
     * sendCommandWash both branch on it.
     */
    @ViewById(R.id.tv_bottom_wash)
    TextView washBottomTv;
    @ViewById(R.id.tv_tip)
    TextView tipTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
        // Both registrations are undone in onDestroy; without that the managers would keep calling
        // a finished screen.
        DeviceInfoManager.getInstance().addMessageListener(this);
        DeviceManager.registerDeviceStateCallback(this);

        // The balance is requested only once per app run, and the reply goes to
        // userBalanceObserver.
        if (!App.getInstance().hasGetedBalance()) {
            App.getInstance().postUserBalance(userBalanceObserver);
        }

    }

    @Override
    public void onDestroy() {
        DeviceInfoManager.getInstance().removeMessageListener(this);
        DeviceManager.unregisterDeviceStateCallback(this);
        super.onDestroy();
    }

    @AfterViews
    void setcontent() {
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

        // Listeners are attached before setData so the default off state it paints is already
        // clickable.
        setListener();
        setData();
    }


    /**
     * 设置数据
     */
    private void setData() {

        // 没有缓存数据时发送查询指令
        Device device = App.getInstance().getCurrentDevice();
        // The cached data is only tested for presence here; the screen is first painted in the off
        // state either way.
        JSONObject data = DeviceInfoManager.getInstance().getLastDeviceData(device.mac);
        // A null body takes the reset branch, which paints power off and tags the power button
        // "0".
        updateDeviceData(null);
        // A query goes out only when nothing is cached for this MAC, so reopening the screen does
        // not resend it.
        if (data == null) {
            sendQueryCmd();
        }


    }

    private void setListener() {
        powerBottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tag "0" or no tag means the device is off, so a tap sends power on; any other
                // tag sends power off.
                if (v.getTag() != null && (!v.getTag().equals("0")))
                    sendOnOffCmd(false);
                else
                    sendOnOffCmd(true);
            }
        });
    }

    private void updateBalance(UserBalanceResult balance) {

    }


    /**
     * Decodes the two water readings from a "180a" message: bytes 0 and 1 hold the raw-water value
     * and bytes 2 and 3 the purified value.
     */
    private void updateDeviceTds(byte[] msgBody) {
        if (msgBody != null) {

            // 转换出来
            try {
                // Each two-byte pair is passed in swapped order with two zero bytes after it, so
                // the result never uses more than the pair's 16 bits.
                int pureWater = BinaryUtils.byteArray2Int(new byte[]{msgBody[3], msgBody[2], 0, 0});
                int rawWater = BinaryUtils.byteArray2Int(new byte[]{msgBody[1], msgBody[0], 0, 0});
                afterValueTv.setText(pureWater + "");
                beforeValueTv.setText(rawWater + "");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新设备数据
     */
    private void updateDeviceData(byte[] msgBody) {

        if (msgBody == null) {
            changeSwitchState(0);
        } else {

            // 转换出来
            try {
                // Byte 0 is the power flag; changeSwitchState treats any value but 1 as off.
                int switch_state = msgBody[0];
                // Byte 1 is one status code, so at most one of these five flags is 1; for example
                // {1, 3, 0} gives power on, wash 1 and the other four 0, while a code above 4
                // turns all five off.
                int water_lack = msgBody[1] == 0 ? 1 : 0;
                int water_making = msgBody[1] == 1 ? 1 : 0;
                int water_leakage = msgBody[1] == 2 ? 1 : 0;
                int wash = msgBody[1] == 3 ? 1 : 0;
                int inspection = msgBody[1] == 4 ? 1 : 0;
                // Byte 2 equal to 1 means energy saving is on; any other value means off.
                int energy_conservation = msgBody[2] == 1 ? 1 : 0;
                // The tag written here is what wash() and sendCommandWash later read to tell
                // whether a wash is running.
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
     * Paints the power button and the cover overlay; the tag written here drives the power
     * listener's next command.
     */
    private void changeSwitchState(int switchState) {
        if (switchState == 1) {
            powerBottomTv.setTag("1");
            powerBottomTv.setTextColor(Color.parseColor("#11EEC2"));
            powerBottomTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, this.getResources().getDrawable(R.mipmap.home_btn_power_on), null, null);
            switchChanged(true);
        } else {
            powerBottomTv.setTag("0");
            powerBottomTv.setTextColor(Color.parseColor("#ffffff"));
            powerBottomTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, this.getResources().getDrawable(R.mipmap.home_btn_power_off), null, null);
            switchChanged(false);
        }
    }

    /**
     * Only this indicator and the overflow indicator store a tag, because wash() needs just these
     * two states.
     */
    private void changeMakingState(int switchState) {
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
     * Paints the energy-saving indicator; unlike the making indicator it stores no tag.
     */
    private void changeJienengState(int switchState) {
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

    private void changeWaterLackState(int switchState) {
        if (switchState == 1) {
            switchLackIv.setImageResource(R.drawable.ic_tag_on);
            lackTv.setTextColor(Color.parseColor("#ffff00"));
            lackTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_icon_water_shortage_sel, 0, 0, 0);
        } else {
            switchLackIv.setImageResource(R.drawable.ic_tag_off);
            lackTv.setTextColor(Color.parseColor("#d4ebfe"));
            lackTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_icon_water_shortage, 0, 0, 0);
        }
    }

    private void changeOverFlowState(int switchState) {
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
     * #4c000000 is black at alpha 0x4c, about 30 percent opacity, so the controls behind look
     * dimmed while the device is off.
     */
    public void switchChanged(boolean open) {
        if (open) {
            cover.setBackgroundColor(Color.parseColor("#00000000"));
        } else {
            cover.setBackgroundColor(Color.parseColor("#4c000000"));
        }
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id to every view that setcontent registered with this listener; the
        // power button has its own listener from setListener.
        switch (v.getId()) {
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.iv_share:
                showShare();
                break;
            case R.id.iv_set:
                MoreActivity_.intent(this).start();
                break;
            case R.id.tv_bottom_filter:
                FilterElementActivity_.intent(this).start();
                break;
            case R.id.tv_bottom_wash:
                wash();
                break;
            case R.id.tv_tip:
                RechargeActivity_.intent(this).start();
                break;
        }
    }

    private void wash() {
        boolean isMaking = switchMakingIv.getTag() != null && switchMakingIv.getTag().equals("1");
        boolean isOverflow = switchLeakIv.getTag() != null && switchLeakIv.getTag().equals("1");
        // A null tag counts as washing, and only a non-null tag other than "1" counts as not
        // washing.
        boolean isWashing = washBottomTv.getTag() == null || washBottomTv.getTag().equals("1");

        // With no making, full or washing state, only an informational dialog without a cancel
        // button is shown and no command is sent.
        if (isMaking == false && isOverflow == false && isWashing == false) {
            new ConfirmDialogWithoutTitle(this).setContent("设备只有处于制水和水满状态才能进行冲洗").hideCancleButton().show();
        } else if (isWashing == true) {
            sendCommandWash();
        } else {
            // Making or full without a running wash asks for confirmation before starting one.
            showWashDialog();
        }

    }

    private void showShare() {

        // The screenshot is written to a file first, because the share sheet is given an image
        // path and not a bitmap.
        String imagePath = saveCroppedImage(getScreenshot());
        // A failed write gives a toast and skips the share sheet.
        if (imagePath == null) {
            MyToast.showToas("操作失败");
            return;
        }

        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 分享当前屏幕截图
        oks.setImagePath(imagePath);

        // 启动分享GUI
        oks.show(this);

    }

    /**
     * The name is derived from "temp.jpg": mName "temp" plus "_cropped" plus sName ".jpg" gives
     * myFolder/temp_cropped.jpg under external storage. Every share overwrites this one file. The method returns
     * null when writing fails.
     */
    private String saveCroppedImage(Bitmap bmp) {
        String path = null;
        String root = Environment.getExternalStorageDirectory().getPath();
        File file = new File(root + "/myFolder");
        if (!file.exists())
            file.mkdir();
        // Only the name of this path is used; the file is written under the myFolder directory
        // built above.
        File tempFile = new File("/sdcard/temp.jpg".trim());
        String fileName = tempFile.getName();    // 字符串，图片名
        String mName = fileName.substring(0, fileName.lastIndexOf(".")); // 主文件名   temp
        String sName = fileName.substring(fileName.lastIndexOf("."));    // 扩展名		.jpg

        String newFilePath = root + "/myFolder/" + mName + "_cropped" + sName;
        File croppedFile = new File(newFilePath);
        try {

            // createNewFile leaves an existing file alone, and the stream then overwrites its
            // contents.
            croppedFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(croppedFile);

            try {
                // JPEG quality 50 keeps the shared file small; the finally block closes the stream
                // even if flush throws.
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // The path is set only after the write completes, so any IOException leaves the method
            // returning null.
            path = croppedFile.getPath();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    Bitmap getScreenshot() {
        // 获取屏幕
        int width = getWindow().getDecorView().getRootView().getWidth();
        int height = getWindow().getDecorView().getRootView().getHeight();
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        // View是你需要截图的View
        View view = getWindow().getDecorView().getRootView();
        // The returned bitmap is the root view's drawing cache, captured from what the window
        // currently shows.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }


    /**
     * 发送查询指令
     */
    private void sendQueryCmd() {


        Device device = App.getInstance().getCurrentDevice();
        // With no current device a network-error toast is shown and neither query is sent.
        if (device == null) {
            MyToast.showToas(getString(R.string.net_error));
        } else {
            // Two query types go out; success callbacks are empty because the screen is repainted
            // only from messages arriving in onMessage.
            DeviceManager.sendMessage(device.mac, "1001", "00", new DTIOperateCallback() {
                @Override
                public void onSuccess(Object data, int code) {

                }

                @Override
                public void onFail(Object data, int code, String message) {
                    MyToast.showToas("操作失败");
                }
            });
            DeviceManager.sendMessage(device.mac, "100a", "00", new DTIOperateCallback() {
                @Override
                public void onSuccess(Object data, int code) {

                }

                @Override
                public void onFail(Object data, int code, String message) {
                    MyToast.showToas("操作失败");
                }
            });
        }
    }

    private void sendOnOffCmd(boolean on) {
        // Body "01" for on and "00" for off, sent with message type "1080"; the button repaints
        // only when a "1880" reply reaches onMessage.
        String msgBody = "01";

        if (on == false)
            msgBody = "00";

        Device device = App.getInstance().getCurrentDevice();
        DeviceManager.sendMessage(device.mac, "1080", msgBody, new DTIOperateCallback() {
            @Override
            public void onSuccess(Object data, int code) {

            }

            @Override
            public void onFail(Object data, int code, String message) {
                MyToast.showToas("操作失败");
            }
        });
    }


    private void showWashDialog() {
        new ConfirmDialogWithoutTitle(this).setContent("是否开始强制冲洗").setResultListener(new ConfirmDialogWithoutTitle.OnResultListener() {
            @Override
            public void onOk(DialogInterface dialog) {
                sendCommandWash();
                // The progress dialog only shows feedback for five seconds and is not tied to any
                // reply from the device.
                final MumProgressDialog mumProgressDialog = new MumProgressDialog(WaterPurifierActivity.this, false, false);
                mumProgressDialog.setProgressText(R.string.washing);
                mumProgressDialog.show();
                // 延时5s关闭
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

    private void sendCommandWash() {
        // washing is 0 only for a non-null tag other than "1"; a null tag counts as washing, for
        // example a screen that never received a status.
        int washing = washBottomTv.getTag() != null && (!washBottomTv.getTag().equals("1")) ? 0 : 1;

        // 未冲洗时发送开始冲洗，冲洗中发送停止
        String msgBody = "00";

        // Not washing sends "01" to start, washing sends "00" to stop; the tag itself changes only
        // when the next status message arrives.
        if (washing == 0)
            msgBody = "01";

        Device device = App.getInstance().getCurrentDevice();
        DeviceManager.sendMessage(device.mac, "1081", msgBody, new DTIOperateCallback() {
            @Override
            public void onSuccess(Object data, int code) {

            }

            @Override
            public void onFail(Object data, int code, String message) {
                MyToast.showToas("操作失败");
            }
        });
    }

    @Override
    public void onMessage(final String mac, final String msgType, final byte[] msgBody) {
        Device device = App.getInstance().getCurrentDevice();
        // Messages for other devices are dropped, and the views are touched only inside
        // runOnUiThread because the callback may arrive on another thread.
        if (device != null && device.mac.equals(mac)) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (msgType.equals("1801")) {
                        updateDeviceData(msgBody);
                    } else if (msgType.equals("180a")) {
                        updateDeviceTds(msgBody);
                    } else if (msgType.equals("1881")) {
                        // Wash replies are handed to updateWashData, which is empty, so they do
                        // not change the screen.
                        updateWashData(msgBody);
                    } else if (msgType.equals("1880")) {
                        // A "1880" reply repaints power only when byte 0 is 0x01 and byte 1 is 0
                        // or 1; any other body is ignored.
                        if (msgBody[0] == 0x01) {
                            int switchTag = msgBody[1];
                            if (switchTag == 0 || switchTag == 1) {
                                changeSwitchState(switchTag);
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
        // The cached state is read again so a later online state for the same MAC keeps the screen
        // open.
        if (device.mac.equals(deviceState.getMac())) {
            DTDeviceState dtDeviceState = DeviceManager.getDevicesState(deviceState.getMac());
            if (dtDeviceState == null || (!dtDeviceState.isOnline())) {
                // A missing or offline state calls Activitystack.finishOther with MainActivity_'s
                // simple name.
                Activitystack.finishOther(MainActivity_.class.getSimpleName());
            }
        }
    }

    /**
     * Kept as a field so onCreate can pass it to postUserBalance; it forwards to updateBalance,
     * which is empty.
     */
    private App.UserBalanceObserver userBalanceObserver = new App.UserBalanceObserver() {
        @Override
        public void onUserBalance(UserBalanceResult balance) {
            updateBalance(balance);
        }
    };

}
