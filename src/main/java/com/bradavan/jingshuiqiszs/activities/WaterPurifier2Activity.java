/*
 * Shows and controls the app's current water purifier. Messages from DeviceInfoManager are checked
 * against the device's MAC and then handled on the UI thread; they update the TDS readings, the
 * status indicators, the filter warning, the temperatures and the bottom buttons. View tags hold
 * the screen's last known state as "1" or "0", mainly on the power, wash, heat, cool, making and
 * overflow views. The power, wash, heat and cool commands read these tags to pick the value they
 * send. Power state has to be applied before the other indicators, because most change methods
 * check it through isDeviceClose. The share button saves a screenshot to external storage once
 * storage permission is granted, then opens the share panel.
 */
package com.bradavan.jingshuiqiszs.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.device.DeviceInfoManager;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.utils.BinaryUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 第二版净水器主页
 */
@EActivity(R.layout.activity_water_purifier2)
public class WaterPurifier2Activity extends BaseActivity implements View.OnClickListener, DeviceInfoManager.OnMessageListener
        , EasyPermissions.PermissionCallbacks, DTIDeviceStateCallback {
    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;//页面左侧返回按钮
    @ViewById(R.id.tv_after_value)
    TextView afterValueTv;//净化后TDS值
    @ViewById(R.id.tv_before_value)
    TextView beforeValueTv;//原水TDS值
    /**
     * Tag is "1" while the overflow indicator is lit; wash reads it to decide whether washing is
     * allowed.
     */
    @ViewById(R.id.iv_switch_leak)
    ImageView switchLeakIv;//溢满
    /**
     * Tag is "1" while the making-water indicator is lit; wash reads it to decide whether washing
     * is allowed.
     */
    @ViewById(R.id.iv_switch_making)
    ImageView switchMakingIv;//制水
    @ViewById(R.id.iv_switch_lack)
    ImageView switchLackIv;//缺水
    @ViewById(R.id.iv_switch_wash)
    ImageView switchWashIv;//冲洗
    @ViewById(R.id.iv_switch_eco)
    ImageView switchEcoIv;//节能
    @ViewById(R.id.iv_switch_fix)
    ImageView switchFixIv;//维修
    @ViewById(R.id.tv_tip)
    TextView tipTv;//充值点击事件
    @ViewById(R.id.tv_wash)
    TextView washTv;//冲洗
    @ViewById(R.id.tv_making)
    TextView makingTv;//制水
    @ViewById(R.id.tv_lack)
    TextView lackTv;//缺水
    @ViewById(R.id.tv_eco)
    TextView ecoTv;//节能
    @ViewById(R.id.tv_fix)
    TextView fixTv;//检修
    @ViewById(R.id.tv_leak)
    TextView leakTv;//溢满
    @ViewById(R.id.tv_title)
    TextView tv_title;//标题文本
    @ViewById(R.id.ll_device_close)
    LinearLayout llDeviceClose;//关机提示
    @ViewById(R.id.ll_device_lock)
    LinearLayout llDeviceLock;//设备锁
    @ViewById(R.id.iv_set)
    ImageView ivSet;//设置
    @ViewById(R.id.iv_share)
    ImageView ivShare;//分享
    /**
     * Its tag, "1" for on and "0" for off, is set only by changeSwitchState. It is the power state
     * that isDeviceClose, changeHeatState and changeCoolState read.
     */
    @ViewById(R.id.tv_bottom_power)
    TextView powerBottomTv;//开关机
    /**
     * Tag is "1" while washing and "0" otherwise. wash and sendCommandWash read it, and a null tag
     * counts as washing.
     */
    @ViewById(R.id.tv_bottom_wash)
    TextView washBottomTv;//一键冲洗
    /**
     * Tag is "1" only while heating is reported running with power on; sendCommandHeat sends the
     * opposite of this state.
     */
    @ViewById(R.id.tv_bottom_heat)
    TextView tvBottomHeat;//加热
    /**
     * Tag is "1" only while cooling is reported running with power on; sendCommandCool sends the
     * opposite of this state.
     */
    @ViewById(R.id.tv_bottom_cool)
    TextView tvBottomCool;//制冷
    @ViewById(R.id.tv_bottom_filter)
    TextView filterBottomTv;//滤芯元件
    @ViewById(R.id.img_purifier_bg)
    ImageView imgPurifierBg;//净水器背景
    @ViewById(R.id.toolbar)
    Toolbar titleBarTb;
    @ViewById(R.id.tv_balance)
    TextView tvBalance;//用户余量
    /**
     * switchChanged swaps its background between the powered-on and powered-off images.
     */
    @ViewById(R.id.cover)
    View cover;
    @ViewById(R.id.tv_cool_temp)
    TextView tvCoolTemp;
    @ViewById(R.id.tv_heat_temp)
    TextView tvHeatTemp;
    /**
     * Visible when any of the four filter percentages computed in updateDeviceData is below 5.
     * Otherwise INVISIBLE, so the layout keeps its space.
     */
    @ViewById(R.id.tv_filter_flag)
    TextView tvFilterFlag;
    //旋转动画
    private Animation operatingAnim;


    /**
     * Created with the activity on the main thread, so the delayed second query in sendQueryCmd
     * runs there too.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for device messages and online/offline notices; onDestroy undoes both so a
        // finished screen gets no more callbacks.
        ShareSDK.initSDK(this);
        DeviceInfoManager.getInstance().addMessageListener(this);
        DeviceManager.registerDeviceStateCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Listeners are removed first, so no message or notice reaches this instance while its
        // views are being torn down.
        DeviceInfoManager.getInstance().removeMessageListener(this);
        DeviceManager.unregisterDeviceStateCallback(this);
        super.onDestroy();
        // Stops the background rotation that changeSwitchState may have started.
        imgPurifierBg.clearAnimation();
    }

    //视图绑定
    @AfterViews
    void setcontent() {
        titleBarTb.setBackgroundColor(Color.parseColor("#00000000"));//设置ToolBar透明
        // Requires App to hold a current device; its name becomes the toolbar title.
        Device device = App.getInstance().getCurrentDevice();
        tv_title.setText(device.deviceName);//设置标题栏
        ivBack.setOnClickListener(this);
        ivShare.setVisibility(View.VISIBLE);
        ivShare.setOnClickListener(this);
        ivSet.setVisibility(View.VISIBLE);
        ivSet.setOnClickListener(this);
        filterBottomTv.setOnClickListener(this);
        washBottomTv.setOnClickListener(this);
        tvBottomCool.setOnClickListener(this);
        tvBottomHeat.setOnClickListener(this);
        llDeviceLock.setOnClickListener(this);
        // The rotation is loaded once here and reused by every power-on. The linear interpolator
        // keeps the spin at an even speed with no easing at each turn.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        tipTv.setOnClickListener(this);
        setListener();
        // Runs last, so the listeners and operatingAnim exist before changeSwitchState can use
        // them.
        setData();
    }

    private void setData() {
        Device device = App.getInstance().getCurrentDevice();
        // The cached data only decides whether a query is sent. The screen always starts from
        // updateDeviceData(null), which draws the powered-off look until a 180f or 1812 message
        // arrives.
        JSONObject data = DeviceInfoManager.getInstance().getLastDeviceData(device.mac);
        updateDeviceData(null);
        // With no cached data the device is asked directly; sendQueryCmd returns without sending
        // anything when the device is offline.
        if (data == null) {
            //发送查询指令
            sendQueryCmd();
        }
    }

    private void setListener() {
        powerBottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or "0" tag means off, so a tap powers on at once. Powering off goes
                // through a confirm dialog first.
                if (v.getTag() == null || v.getTag().equals("0")) {
                    sendOnOffCmd(true);
                } else {
                    //关机
                    showSwitchCloseDialog();
                }
            }
        });
    }

    /**
     * 更新原水和净水的TDS值
     */
    private void updateDeviceTds(byte[] msgBody) {
        // Bytes 0-1 carry the raw-water reading and bytes 2-3 the purified one. Each pair is
        // handed to byteArray2Int with its two bytes swapped, followed by two zero bytes. A null
        // body leaves both texts as they are. A body under four bytes throws on the first read,
        // before any text is set, and the catch swallows it.
        if (msgBody != null) {
            try {
                int after = BinaryUtils.byteArray2Int(new byte[]{msgBody[3], msgBody[2], 0, 0});
                int before = BinaryUtils.byteArray2Int(new byte[]{msgBody[1], msgBody[0], 0, 0});
                afterValueTv.setText("" + after);
                beforeValueTv.setText("" + before);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新设备状态开关
     */
    private void updateDeviceData(byte[] msgBody) {
        // A null body only draws the powered-off state and the bottom buttons; the status
        // indicators keep their last look.
        if (msgBody == null) {
            changeSwitchState(0);
        } else {
            try {
                // Layout: byte 0 is power and is passed on as is, so only the value 1 counts as
                // on. Byte 1 is a single mode code, so at most one of lack, making, overflow, wash
                // and repair is lit; for example, 2 lights only overflow. Bytes 2, 3, 4 and 6 are
                // eco, heat, cool and lock, each on only when equal to 1.
                int device_switch = msgBody[0];//设备开关机

                int water_lack = msgBody[1] == 0 ? 1 : 0;//缺水
                int water_making = msgBody[1] == 1 ? 1 : 0;//制水
                int water_leakage = msgBody[1] == 2 ? 1 : 0;//漏水
                int wash = msgBody[1] == 3 ? 1 : 0;//冲洗
                int inspection = msgBody[1] == 4 ? 1 : 0;//是否维修

                int energy_conservation = msgBody[2] == 1 ? 1 : 0;//是否节能
                int heating_state = msgBody[3] == 1 ? 1 : 0;//加热状态
                int cool_state = msgBody[4] == 1 ? 1 : 0;//制冷状态
                int device_lock = msgBody[6] == 1 ? 1 : 0;//设备锁

                // The wash label is set before the filter reads. A body shorter than 36 bytes
                // throws in those reads; the catch then skips every change call below, so only
                // this label is updated.
                if (wash == 1) {//正在冲洗
                    washBottomTv.setTag("1");
                    washBottomTv.setText(R.string.washing);
                } else {
                    washBottomTv.setTag("0");
                    washBottomTv.setText(R.string.wash);
                }
                boolean isWarn = false;
                // Four filters start at offsets 8, 16, 24 and 32. In each block the first byte
                // pair is the capacity and the next pair is the amount used, swapped as in
                // updateDeviceTds. A percentage above 99 is shown as 100. Any filter below 5, for
                // example capacity 1000 with 960 used giving 4, raises the warning.
                int out_elem_max = BinaryUtils.byteArray2Int(new byte[]{msgBody[9], msgBody[8], 0, 0});
                int out_elem_use = BinaryUtils.byteArray2Int(new byte[]{msgBody[11], msgBody[10], 0, 0});
                float pp1Percent = calcPercent(out_elem_max, out_elem_use);
                pp1Percent = pp1Percent > 99f ? 100f : pp1Percent;
                if (pp1Percent < 5f) isWarn = true;

                out_elem_max = BinaryUtils.byteArray2Int(new byte[]{msgBody[17], msgBody[16], 0, 0});
                out_elem_use = BinaryUtils.byteArray2Int(new byte[]{msgBody[19], msgBody[18], 0, 0});
                float c1Percent = calcPercent(out_elem_max, out_elem_use);
                c1Percent = c1Percent > 99f ? 100f : c1Percent;
                if (c1Percent < 5f) isWarn = true;

                out_elem_max = BinaryUtils.byteArray2Int(new byte[]{msgBody[25], msgBody[24], 0, 0});
                out_elem_use = BinaryUtils.byteArray2Int(new byte[]{msgBody[27], msgBody[26], 0, 0});
                float pp2Percent = calcPercent(out_elem_max, out_elem_use);
                pp2Percent = pp2Percent > 99f ? 100f : pp2Percent;
                if (pp2Percent < 5f) isWarn = true;

                out_elem_max = BinaryUtils.byteArray2Int(new byte[]{msgBody[33], msgBody[32], 0, 0});
                out_elem_use = BinaryUtils.byteArray2Int(new byte[]{msgBody[35], msgBody[34], 0, 0});
                float roPercent = calcPercent(out_elem_max, out_elem_use);
                roPercent = roPercent > 99f ? 100f : roPercent;
                if (roPercent < 5f) isWarn = true;

                // Power goes first: the later change methods check isDeviceClose and the power
                // tag. switchChanged also resets the bottom heat, cool and wash icons, so those
                // must be redrawn afterwards to show their running look.
                changeSwitchState(device_switch);
                changeWarnFlagDisplay(isWarn);
                changeHeatState(heating_state);
                changeCoolState(cool_state);
                changeDeviceLockState(device_lock);
                changeJienengState(energy_conservation);
                changeMakingState(water_making);
                changeWashState(wash);
                changeOverFlowState(water_leakage);
                changeWaterLackState(water_lack);
                changeRepairState(inspection);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void changeWarnFlagDisplay(boolean isDisplay) {
        tvFilterFlag.setVisibility(isDisplay ? View.VISIBLE :View.INVISIBLE);
    }

    /**
     * Returns the remaining share as 100*(max-use)/max in float, so nothing is truncated. For
     * example, max 2000 and use 500 give 75. A max of zero or below gives 0, and use above max
     * gives a negative value; both fall under 5 and raise the filter warning.
     */
    private float calcPercent(int out_elem_max, int out_elem_use) {
        float percent = 0f;
        if (out_elem_max <= 0)
            percent = 0f;
        else
            percent = 100f * (out_elem_max - out_elem_use) / out_elem_max;
        return percent;
    }

    /**
     * Parses a decimal string and tests six masks from Constants; each set bit lights its
     * indicator, and unlike the byte-coded mode several can be lit at once. A string that is not a
     * number throws NumberFormatException, which the catch swallows, and nothing changes. Heat,
     * cool, eco, lock and the filter warning are not touched.
     */
    private void checkedDeviceState(String deviceState) {
        try {
            int stateValue = Integer.parseInt(deviceState);
            int water_lack = 0;//缺水
            int water_making = 0;//制水
            int water_leakage = 0;//漏水
            int wash = 0;//冲洗
            int inspection = 0;//是否维修
            int device_switch = 0;//设备开关机
            if ((Constants.bit1 & stateValue) == Constants.bit1) {//缺水
                water_lack = 1;
            }
            if ((Constants.bit2 & stateValue) == Constants.bit2) {//制水
                water_making = 1;
            }
            if ((Constants.bit3 & stateValue) == Constants.bit3) {//漏水
                water_leakage = 1;
            }
            if ((Constants.bit4 & stateValue) == Constants.bit4) {//正在冲洗
                wash = 1;
            }
            if ((Constants.bit5 & stateValue) == Constants.bit5) {//维修
                inspection = 1;
            }
            if ((Constants.bit6 & stateValue) == Constants.bit6) {//是否开机
                device_switch = 1;
            }
            Log.d(TAG, "checkedDeviceState: ----" + device_switch);
            if (wash == 1) {//正在冲洗
                washBottomTv.setTag("1");
                washBottomTv.setText(R.string.washing);
            } else {
                washBottomTv.setTag("0");
                washBottomTv.setText(R.string.wash);
            }
            // Power goes first for the same reason as in updateDeviceData: the indicator methods
            // check isDeviceClose.
            changeSwitchState(device_switch);
            changeMakingState(water_making);
            changeWashState(wash);
            changeOverFlowState(water_leakage);
            changeWaterLackState(water_lack);
            changeRepairState(inspection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断设备自动检测状态，通过TDS值来判断
     */
    private void updateDeviceCheckOut(byte[] data) {
        // A null body shows zero for both TDS readings through updateDeviceTds.
        if (data == null) {
            updateDeviceTds(new byte[]{0, 0, 0, 0});
        }

    }

    /**
     * 更新冲洗数据
     */
    private void updateWashData(byte[] data) {
        // Acts only when the first byte is 0x01; any other first byte leaves the screen as it is.
        // A second byte of 0x01 means washing: the overflow and making indicators are cleared and
        // the wash button switches to its washing label and tag.
        if (data[0] == 0x01) {
            if (data[1] == 0x01) {
                changeWashState(1);
                changeOverFlowState(0);
                changeMakingState(0);
                washBottomTv.setTag("1");
                washBottomTv.setText(R.string.washing);
            } else {
                changeWashState(0);
                washBottomTv.setTag("0");
                washBottomTv.setText(R.string.wash);
            }
        }
    }

    private void changeSwitchState(int state) {
        // The tag is set before switchChanged and before any later change call, because those read
        // it.
        if (state == 1) {//开机
            powerBottomTv.setTag("1");
            powerBottomTv.setTextColor(getColorResour(R.color.open_text_color));
            powerBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_power, 0, 0);
            switchChanged(true);
            // Called on every power-on update, so the rotation restarts each time.
            imgPurifierBg.startAnimation(operatingAnim);
        } else {
            powerBottomTv.setTag("0");
            powerBottomTv.setTextColor(getColorResour(R.color.close_power_text_color));
            powerBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_power_close, 0, 0);
            switchChanged(false);
            imgPurifierBg.clearAnimation();
        }
    }

    private void changeHeatState(int state) {
        // Only the value 1 counts, and only while power is on. Otherwise the idle icon depends on
        // the power tag: normal when on, greyed when off. That tag is read with equals, so
        // changeSwitchState must already have set it; setData does this at startup.
        if (state == 1 && !isDeviceClose()) {
            tvBottomHeat.setTag("1");
            tvBottomHeat.setTextColor(getColorResour(R.color.open_text_color_heat_run));
            tvBottomHeat.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.icon_hot_pre_run, 0, 0);
        } else {
            tvBottomHeat.setTag("0");
            if (powerBottomTv.getTag().equals("1")) {
                tvBottomHeat.setTextColor(getColorResour(R.color.open_text_color));
                tvBottomHeat.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_hot_nor, 0, 0);
            } else {
                tvBottomHeat.setTextColor(getColorResour(R.color.close_text_color));
                tvBottomHeat.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_hot_sel_close, 0, 0);
            }
        }
    }

    private void changeCoolState(int state) {
        // Same rule as changeHeatState: running look only for 1 with power on, otherwise normal or
        // greyed following the power tag.
        if (state == 1 && !isDeviceClose()) {
            tvBottomCool.setTag("1");
            tvBottomCool.setTextColor(getColorResour(R.color.open_text_color_cool_run));
            tvBottomCool.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_cold_pre, 0, 0);
        } else {
            tvBottomCool.setTag("0");
            if (powerBottomTv.getTag().equals("1")) {
                tvBottomCool.setTextColor(getColorResour(R.color.open_text_color));
                tvBottomCool.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_cold_nor, 0, 0);
            } else {
                tvBottomCool.setTextColor(getColorResour(R.color.close_text_color));
                tvBottomCool.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_cold_nor_close, 0, 0);
            }

        }
    }

    private void changeDeviceLockState(int state) {
        // Only the value 1 shows the lock overlay; any other value removes it from the layout.
        if (state == 1) {
            llDeviceLock.setVisibility(View.VISIBLE);
        } else {
            llDeviceLock.setVisibility(View.GONE);
        }
    }

    private void changeMakingState(int state) {
        // Yellow text and the selected icon mark an active indicator, pale blue marks an inactive
        // one, and power off always shows it inactive. The tag feeds the wash check.
        if (state == 1 && !isDeviceClose()) {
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

    private void changeJienengState(int state) {
        // Eco indicator: lit only for 1 with power on, with no tag kept.
        if (state == 1 && !isDeviceClose()) {
            switchEcoIv.setImageResource(R.drawable.ic_tag_on);
            ecoTv.setTextColor(Color.parseColor("#ffff00"));
            ecoTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_eco_sel, 0, 0, 0);
        } else {
            switchEcoIv.setImageResource(R.drawable.ic_tag_off);
            ecoTv.setTextColor(Color.parseColor("#d4ebfe"));
            ecoTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_eco, 0, 0, 0);
        }
    }

    private void changeWaterLackState(int state) {
        // Water-lack indicator: lit only for 1 with power on, with no tag kept.
        if (state == 1 && !isDeviceClose()) {
            switchLackIv.setImageResource(R.drawable.ic_tag_on);
            lackTv.setTextColor(Color.parseColor("#ffff00"));
            lackTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_icon_water_shortage_sel, 0, 0, 0);
        } else {
            switchLackIv.setImageResource(R.drawable.ic_tag_off);
            lackTv.setTextColor(Color.parseColor("#d4ebfe"));
            lackTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_icon_water_shortage, 0, 0, 0);
        }
    }

    private void changeOverFlowState(int state) {
        // Overflow indicator: lit only for 1 with power on; its tag feeds the wash check.
        if (state == 1 && !isDeviceClose()) {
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

    private void changeWashState(int state) {
        // Also recolours the bottom wash button, so it must run after switchChanged, which resets
        // that button.
        if (state == 1 && !isDeviceClose()) {
            switchWashIv.setImageResource(R.drawable.ic_tag_on);
            washTv.setTextColor(Color.parseColor("#ffff00"));
            washTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_wash_sel, 0, 0, 0);
            washBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_water_pre_run, 0, 0);
            washBottomTv.setTextColor(getColorResour(R.color.open_text_color_wash_run));
        } else {
            switchWashIv.setImageResource(R.drawable.ic_tag_off);
            washTv.setTextColor(Color.parseColor("#d4ebfe"));
            washTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_wash, 0, 0, 0);
            washBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_water_wash, 0, 0);
            washBottomTv.setTextColor(getColorResour(R.color.open_text_color));
        }
    }

    private void changeRepairState(int state) {
        // Repair indicator: lit only for 1 with power on, with no tag kept.
        if (state == 1 && !isDeviceClose()) {
            switchFixIv.setImageResource(R.drawable.ic_tag_on);
            fixTv.setTextColor(Color.parseColor("#ffff00"));
            fixTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_fix_sel, 0, 0, 0);
        } else {
            switchFixIv.setImageResource(R.drawable.ic_tag_off);
            fixTv.setTextColor(Color.parseColor("#d4ebfe"));
            fixTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_water_fix, 0, 0, 0);
        }
    }

    public void switchChanged(boolean on) {
        // Redraws all bottom buttons, the background and the power-off notice for the given power
        // state. It changes no tags, so the heat and cool tags stay as they were until their own
        // change methods run.
        if (on) {
            tvBottomCool.setTextColor(getColorResour(R.color.open_text_color));
            tvBottomHeat.setTextColor(getColorResour(R.color.open_text_color));
            washBottomTv.setTextColor(getColorResour(R.color.open_text_color));
            filterBottomTv.setTextColor(getColorResour(R.color.open_text_color));
            powerBottomTv.setTextColor(getColorResour(R.color.open_text_color));
            cover.setBackgroundResource(R.drawable.icon_bg_water_purifier);
            powerBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_power_on, 0, 0);
            powerBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_power, 0, 0);
            tvBottomCool.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_cold_nor, 0, 0);
            tvBottomHeat.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_hot_nor, 0, 0);
            washBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_water_wash, 0, 0);
            filterBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_water_filter, 0, 0);
            llDeviceClose.setVisibility(View.GONE);
        } else {
            tvBottomCool.setTextColor(getColorResour(R.color.close_text_color));
            tvBottomHeat.setTextColor(getColorResour(R.color.close_text_color));
            washBottomTv.setTextColor(getColorResour(R.color.close_text_color));
            filterBottomTv.setTextColor(getColorResour(R.color.close_text_color));
            powerBottomTv.setTextColor(getColorResour(R.color.close_power_text_color));
            cover.setBackgroundResource(R.mipmap.icon_bg_water_purifier_close);
            powerBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_power_close, 0, 0);
            tvBottomCool.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_cold_nor_close, 0, 0);
            tvBottomHeat.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_hot_sel_close, 0, 0);
            washBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_water_pre_close, 0, 0);
            filterBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_water_filter_close, 0, 0);
            llDeviceClose.setVisibility(View.VISIBLE);
        }
    }

    private int getColorResour(int id) {
        // Turns a colour resource id into the ARGB int that setTextColor needs.
        return getResources().getColor(id);
    }

    @Override
    public void onClick(final View v) {
        // Wash, heat and cool each check power in their own methods; the filter page is gated here
        // and opens only while power is on.
        switch (v.getId()) {
            case R.id.iv_nav_left://点击返回
                finish();
                break;
            case R.id.tv_bottom_wash://一键冲洗
                wash();
                break;
            case R.id.tv_bottom_cool:
                //制冷
                sendCommandCool();
                break;
            case R.id.tv_bottom_heat:
                //加热
                sendCommandHeat();
                break;
            case R.id.tv_bottom_filter://滤芯元器
                if (!isDeviceClose()) {
                    FilterElementActivity_.intent(this).start();
                }
                break;
            case R.id.iv_share://分享
                checkedPermission();
                break;
            case R.id.iv_set:
                MoreActivity_.intent(this).start();
                break;
            case R.id.tv_tip:
                RechargeActivity_.intent(this).start();
                break;
            default:
                break;
        }

    }

    private void wash() {
        if (!isDeviceClose()) {
            // Washing is allowed only with power on and while the device is making water, full, or
            // already washing. A null wash tag counts as washing.
            boolean isMaking = false, isOverflow = false, isWashing = false;
            if (switchMakingIv.getTag() != null && switchMakingIv.getTag().equals("1")) {
                isMaking = true;
            }
            if (switchLeakIv.getTag() != null && switchLeakIv.getTag().equals("1")) {
                isOverflow = true;
            }
            if (washBottomTv.getTag() == null || washBottomTv.getTag().equals("1")) {
                isWashing = true;
            }
            // For example, making "0", overflow "0" and wash "0" lead here: a one-button dialog
            // says washing needs the making or full state.
            if (!isMaking && !isOverflow && !isWashing) {
                new ConfirmDialogWithoutTitle(this)
                        .setContent("设备只有处于制水或水满状态才能进行冲洗")
                        .hideCancleButton()
                        .show();
                return;
            }
            // An ongoing wash is stopped directly. Otherwise a confirm dialog starts it; for
            // example, making "1" with wash "0" opens the dialog.
            if (isWashing) {
                sendCommandWash();
            } else {
                showWashDialog();
            }
        }
    }

    /**
     * Ties the EasyPermissions callbacks to this share request.
     */
    private int MY_PRESESSION = 1001;//请求码

    /**
     * 检测是否有获取文件存储权限
     */
    private void checkedPermission() {
        // Both storage permissions are needed because the screenshot is written under external
        // storage before sharing.
        String[] permiss = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, permiss)) {//有获取权限
            showShare();
        } else {//没有获取权限,先提示用户权限用处然后判断是否需要再次请求权限
            // EasyPermissions shows the given rationale text when needed, then asks; the answer
            // comes back through onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, "文件读取", MY_PRESESSION, permiss);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result here is what makes EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /*分享*/
    private void showShare() {
        String savePath = saveCroppedImage(getScreenshot());
        // A null path means the screenshot could not be saved: a failure toast is shown and no
        // share panel opens.
        if (savePath == null) {
            MyToast.showToas("操作失败");
            return;
        }
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setImagePath(savePath);
        // 启动分享GUI
        oks.show(this);
    }

    /*保存图片*/
    private String saveCroppedImage(Bitmap bmp) {
        String savePath = null;
        // The path works out as root plus "/myFolder/temp_cropped.jpg": name "temp.jpg" splits at
        // its last dot into "temp" and ".jpg". Every share writes this same file.
        String root = Environment.getExternalStorageDirectory().getPath();
        File file = new File(root + "/myFolder"); //图片输出路径

        if (!file.exists()) {   //判断文件夹路径是否存在，若不存在就创建
            file.mkdir();
        }
        File file1 = new File(root + "/temp.jpg".trim()); //原图路径
        String name = file1.getName();
        String mName = name.substring(0, name.lastIndexOf("."));
        String sName = name.substring(name.lastIndexOf("."));
        String newFilePath = root + "/myFolder/" + mName + "_cropped" + sName;
        File file2 = new File(newFilePath); //新图路径
        try {
            // createNewFile returns false if the file already exists, and FileOutputStream then
            // truncates it, so an old image is replaced.
            file2.createNewFile();
            FileOutputStream fos = new FileOutputStream(file2);
            try {
                // Saved as JPEG at quality 50. The finally block closes the stream even if
                // compress or flush throws; an IOException leaves the returned path null.
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            savePath = file2.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return savePath;
    }


    /*截图*/
    Bitmap getScreenshot() {
        // The returned bitmap is the root view's drawing cache, built after enabling the cache; it
        // is sized to the root view.
        int width = getWindow().getDecorView().getRootView().getWidth();
        int height = getWindow().getDecorView().getRootView().getHeight();
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        View decorView = getWindow().getDecorView().getRootView(); //获取根View
        decorView.setDrawingCacheEnabled(true); //开启绘图功能
        decorView.buildDrawingCache();
        b = decorView.getDrawingCache(); //把根View转为Bitmap
        return b;
    }

    /**
     * 发送指令
     */
    private void sendCommand(String cmdType, String cmdBody) {
        // With no current device a network-error toast is shown and nothing is sent. Success is
        // ignored, because the screen changes only when the device's reply reaches onMessage. A
        // failure shows the callback's object as text.
        final Device device = App.getInstance().getCurrentDevice();
        if (device == null) {
            MyToast.showToas(getString(R.string.net_error));
            return;
        }
        DeviceManager.sendMessage(device.mac, cmdType, cmdBody, new DTIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {

            }

            @Override
            public void onFail(Object o, int i, String s) {
                MyToast.showToas(o.toString());
            }
        });
    }

    /**
     * Counts as offline when the SDK has no state for the MAC or its state is not online.
     */
    private boolean isDeviceOffline() {
        Device device = App.getInstance().getCurrentDevice();
        DTDeviceState devicesState = DeviceManager.getDevicesState(device.mac);
        return devicesState == null || !devicesState.isOnline();
    }

    /**
     * 发送查询指令
     */
    private void sendQueryCmd() {
        // Nothing is sent while offline. "100F" goes out now and "100a" one second later;
        // onMessage turns tags 180f and 180a into updateDeviceData and updateDeviceTds.
        if (isDeviceOffline()) return;
        sendCommand("100F", "00");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendCommand("100a", "00");
            }
        }, 1000);
    }

    /**
     * 开关机
     */
    private void sendOnOffCmd(boolean on) {
        if (isDeviceOffline()) {
            MyToast.showToas("设备不在线");
            return;
        }
        // Type "1080" carries "01" for on and "00" for off. The power look changes only when a
        // 1880 message confirms it in onMessage.
        String cmd = "01";
        if (!on) cmd = "00";
        final Device device = App.getInstance().getCurrentDevice();
        DeviceManager.sendMessage(device.mac, "1080", cmd, new DTIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {

            }

            @Override
            public void onFail(Object o, int i, String s) {
                MyToast.showToas("操作失败");
            }
        });
    }

    //冲洗提示框
    private void showWashDialog() {
        new ConfirmDialogWithoutTitle(this)
                .setContent("是否开始强制冲洗")
                .setResultListener(new ConfirmDialogWithoutTitle.OnResultListener() {
                    @Override
                    public void onOk(DialogInterface dialog) {
                        sendCommandWash();
                        // The progress dialog is shown for a fixed five seconds, whatever the
                        // device replies.
                        final MumProgressDialog mumProgressDialog = new MumProgressDialog(WaterPurifier2Activity.this, false, false);
                        mumProgressDialog.setProgressText(R.string.washing);
                        mumProgressDialog.show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A screen closed in the meantime has taken the dialog's window with it.
                                if (!isDestroyed()) {
                                    mumProgressDialog.cancel();
                                }
                            }
                        }, 5000);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .show();
    }

    private void showSwitchCloseDialog() {
        new ConfirmDialogWithoutTitle(this)
                .setContent("是否关闭净水器")
                .setResultListener(new ConfirmDialogWithoutTitle.OnResultListener() {
                    @Override
                    public void onOk(DialogInterface dialog) {
                        // Powering off happens only after the user confirms in this dialog.
                        sendOnOffCmd(false);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .show();

    }

    /**
     * 发送冲洗指令
     */
    private void sendCommandWash() {
        // Toggles washing: a "1" or null tag sends "00" to stop, and "0" sends "01" to start,
        // under type "1081". The 1881 reply is handled by updateWashData.
        int currentState = 0;
        if (washBottomTv.getTag() == null || washBottomTv.getTag().equals("1")) {
            currentState = 1;
        }
        String textState = "00";
        if (currentState == 0) {
            textState = "01";
        }
        final Device device = App.getInstance().getCurrentDevice();
        DeviceManager.sendMessage(device.mac, "1081", textState, new DTIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
            }

            @Override
            public void onFail(Object o, int i, String s) {
                MyToast.showToas("操作失败");
            }
        });

    }

    private boolean isDeviceClose() {
        boolean state = false;
        // The device counts as closed only when the tag is set and is not "1". For example, "0"
        // gives true, while a null tag counts as powered on.
        if (powerBottomTv.getTag() == null || powerBottomTv.getTag().equals("1")) {
            state = true;
        }
        return !state;
    }

    /**
     * 控制加热
     */
    private void sendCommandHeat() {
        // Returns silently while off. Otherwise a "1" or null tag sends "00" and "0" sends "01"
        // under type "1089". The 1889 reply applies its second byte if the first byte is 0x01.
        if (isDeviceClose()) {
            return;
        }
        int currentState = 0;
        if (tvBottomHeat.getTag() == null || tvBottomHeat.getTag().equals("1")) {
            currentState = 1;
        }
        String textState = "00";
        if (currentState == 0) {
            textState = "01";
        }
        final Device device = App.getInstance().getCurrentDevice();
        DeviceManager.sendMessage(device.mac, "1089", textState, new DTIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
            }

            @Override
            public void onFail(Object o, int i, String s) {
                MyToast.showToas("操作失败");
            }
        });

    }

    /**
     * 控制制冷
     */
    private void sendCommandCool() {
        // Same toggle as sendCommandHeat, under type "108a"; the answer comes back as 188a.
        if (isDeviceClose()) {
            return;
        }
        int currentState = 0;
        if (tvBottomCool.getTag() == null || tvBottomCool.getTag().equals("1")) {
            currentState = 1;
        }
        String textState = "00";
        if (currentState == 0) {
            textState = "01";
        }
        final Device device = App.getInstance().getCurrentDevice();
        DeviceManager.sendMessage(device.mac, "108a", textState, new DTIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
            }

            @Override
            public void onFail(Object o, int i, String s) {
                MyToast.showToas("操作失败");
            }
        });

    }

    @Override
    public void onMessage(String mac, String msgTag, final byte[] msgBody) {
        Device device = App.getInstance().getCurrentDevice();
        // Messages without a current device, or for another MAC, are dropped. The rest is handled
        // on the UI thread because every handler touches views.
        if (device == null || !device.mac.equals(mac)) {
            return;
        }
        Log.d(TAG, "onMessageReceive:----- " + msgTag + "-----" + BinaryUtils.bytesToHexString(msgBody) + "-------" + mac);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (msgTag.equals("1880")) {
                    // Power changes only when the first byte is 0x01 and the second is 0 or 1; any
                    // other value is ignored.
                    if (msgBody[0] == 0x01) {
                        int val = msgBody[1];
                        if (val == 0 || val == 1) {
                            changeSwitchState(val);
                        }
                    }
                } else if (msgTag.equals("1881")) {
                    updateWashData(msgBody);
                } else if (msgTag.equals("1802") || msgTag.equals("1803")) {//设备状态
                } else if (msgTag.equals("1804")) {//加热|制冷温度
                    updateWaterTempInfo(msgBody);
                } else if (msgTag.equals("1806")) {//加热状态

                    // The raw first byte is passed on, so only the value 1 shows heating as
                    // running.
                    changeHeatState(msgBody[0]);
                } else if (msgTag.equals("1807")) {//制冷状态

                    changeCoolState(msgBody[0]);
                } else if (msgTag.equals("180a")) {
                    updateDeviceTds(msgBody);
                } else if (msgTag.equals("180f")) {
                    updateDeviceData(msgBody);
                } else if (msgTag.equals("1812")) {
                    updateDeviceData(msgBody);
                } else if (msgTag.equals("180d")) {
                    updateDeviceCheckOut(msgBody);
                } else if ("188a".equals(msgTag)) {//制冷控制
                    // A first byte of 0x01 acknowledges the command and the second byte gives the
                    // new state; anything else shows a failure toast.
                    if (msgBody[0] == 0x01) {
                        changeCoolState(msgBody[1]);
                    } else {
                        MyToast.showToas("制冷控制失败");
                    }
                } else if ("1889".equals(msgTag)) {//加热控制
                    if (msgBody[0] == 0x01) {
                        changeHeatState(msgBody[1]);
                    } else {
                        MyToast.showToas("制热控制失败");
                    }
                } else if ("180b".equals(msgTag)) {//设备检测状态
                }
            }
        });
    }

    /**
     * 更新设备剩余天数
     */
    private void updateDeviceDays(byte[] msgBody) {
        // The hex string is parsed in base 16, so "00000e" gives 14 days. A null body shows 0. A
        // string beyond int range throws NumberFormatException, which nothing here catches.
        if (msgBody == null) {
            tvBalance.setText("余量：0天");
        } else {
            int hex = Integer.valueOf(BinaryUtils.bytesToHexString(msgBody), 16);
            tvBalance.setText("余量：" + hex + "天");
        }
    }

    private void updateDeviceFlow(byte[] msgBody) {
        if (msgBody == null) {
            tvBalance.setText("余量：0L");
        } else {
            // Parsed the same way as the days: for example, "012c" gives 300 L.
            int hex = Integer.valueOf(BinaryUtils.bytesToHexString(msgBody), 16);
            tvBalance.setText("余量：" + hex + "L");
        }
    }

    /**
     * 更新设备加热制冷温度
     */
    private void updateWaterTempInfo(byte[] msgBody) {
        // Byte 0 is the heating temperature and byte 1 the cooling one, each converted by
        // BinaryUtils.byteToInt. A null body or one shorter than two bytes shows "0" for both.
        if (msgBody != null && msgBody.length >= 2) {
            int heatTemp = BinaryUtils.byteToInt(msgBody[0]);
            int coolTemp = BinaryUtils.byteToInt(msgBody[1]);
            tvCoolTemp.setText(String.valueOf(coolTemp));
            tvHeatTemp.setText(String.valueOf(heatTemp));
        } else {
            tvCoolTemp.setText("0");
            tvHeatTemp.setText("0");
        }
    }

    @Override
    public void onDeviceOnlineNotice(DTDeviceState deviceState) {
        Device device = App.getInstance().getCurrentDevice();
        // The current device's MAC is read directly, so a current device must exist. The SDK's
        // stored state is checked again before querying, and the query refreshes the whole screen.
        if (device.mac.equals(deviceState.getMac())) {
            DTDeviceState dtDeviceState = DeviceManager.getDevicesState(deviceState.getMac());
            if (dtDeviceState != null && dtDeviceState.isOnline()) {
                sendQueryCmd();
            }
        }
    }

    @Override
    public void onDeviceOfflineNotice(DTDeviceState deviceState) {
        Device device = App.getInstance().getCurrentDevice();
        if (device.mac.equals(deviceState.getMac())) {
            DTDeviceState dtDeviceState = DeviceManager.getDevicesState(deviceState.getMac());
            // Acts only when the SDK also reports offline: a toast is shown and
            // changeSwitchState(0) sets the power tag to "0", so the controls refuse commands
            // through isDeviceClose.
            if (dtDeviceState == null || !dtDeviceState.isOnline()) {
                MyToast.showToas("设备离线");
                changeSwitchState(0);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A late grant continues exactly as if permission had already been held.
        if (requestCode == MY_PRESESSION) {
            showShare();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A refusal ends the share with a toast asking for storage permission.
        if (requestCode == MY_PRESESSION) {
            MyToast.showToas("请先获取文件读取权限");
        }
    }
}
