/*
 * Shows the state of the current water purifier and sends it control commands. Device messages
 * arrive through onMessage, which keeps only those for the current device's mac, moves to the UI
 * thread and hands each body, by message type, to an updater that decodes the bytes and repaints
 * views. View tags of "0" or "1" on the power, wash, heat, cool, making and leak views are the
 * shared state: command methods read them to pick the body to send, and isDeviceClose reads the
 * power tag. Balance results toggle the recharge tip and lock overlay, and the share button saves
 * a screenshot for OnekeyShare.
 */
package com.bradavan.jingshuiqikl.activities;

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
import com.bradavan.jingshuiqikl.R;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.device.DeviceInfoManager;
import com.bradavan.jingshuiqiszs.result.LeaseRulesResult;
import com.bradavan.jingshuiqiszs.result.UserBalanceResult;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.utils.BinaryUtils;
import com.bradavan.jingshuiqiszs.activities.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

@EActivity(R.layout.activity_water_purifier2)
public class WaterPurifier2Activity extends BaseActivity implements View.OnClickListener, DeviceInfoManager.OnMessageListener, EasyPermissions.PermissionCallbacks, DTIDeviceStateCallback {

    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.iv_set)
    ImageView ivSet;
    @ViewById(R.id.iv_share)
    ImageView ivShare;
    @ViewById(R.id.tv_title)
    TextView tv_title;
    @ViewById(R.id.ll_device_close)
    LinearLayout llDeviceClose;
    @ViewById(R.id.cover)
    View cover;
    @ViewById(R.id.iv_switch_wash)
    ImageView switchWashIv;
    @ViewById(R.id.iv_switch_making)
    ImageView switchMakingIv;
    @ViewById(R.id.iv_switch_leak)
    ImageView switchLeakIv;
    @ViewById(R.id.iv_switch_lack)
    ImageView switchLackIv;
    @ViewById(R.id.iv_switch_fix)
    ImageView switchFixIv;
    @ViewById(R.id.iv_switch_eco)
    ImageView switchEcoIv;
    @ViewById(R.id.toolbar)
    Toolbar titleBarTb;
    @ViewById(R.id.ll_device_lock)
    LinearLayout llDeviceLock;
    @ViewById(R.id.img_purifier_bg)
    ImageView imgPurifierBg;
    @ViewById(R.id.tv_fix)
    TextView fixTv;

    /**
     * Bottom bar buttons. The power, wash, heat and cool buttons carry a "0" or "1" tag that the
     * change methods write and the command methods read, so the tag is the screen's record of the
     * device state.
     */
    @ViewById(R.id.tv_bottom_filter)
    TextView filterBottomTv;
    @ViewById(R.id.tv_bottom_wash)
    TextView washBottomTv;
    @ViewById(R.id.tv_bottom_cool)
    TextView tvBottomCool;
    @ViewById(R.id.tv_bottom_heat)
    TextView tvBottomHeat;
    @ViewById(R.id.tv_bottom_power)
    TextView powerBottomTv;
    @ViewById(R.id.tv_eco)
    TextView ecoTv;
    @ViewById(R.id.tv_making)
    TextView makingTv;
    @ViewById(R.id.tv_lack)
    TextView lackTv;
    @ViewById(R.id.tv_leak)
    TextView leakTv;
    @ViewById(R.id.tv_wash)
    TextView washTv;

    /**
     * Pure-water and raw-water TDS readings written by updateDeviceTds; updateDeviceCheckOut
     * resets both to 0.
     */
    @ViewById(R.id.tv_after_value)
    TextView afterValueTv;
    @ViewById(R.id.tv_before_value)
    TextView beforeValueTv;
    @ViewById(R.id.tv_balance)
    TextView tvBalance;

    @ViewById(R.id.tv_heat_temp)
    TextView tvHeatTemp;
    @ViewById(R.id.tv_cool_temp)
    TextView tvCoolTemp;

    @ViewById(R.id.tv_tip)
    TextView tipTv;
    /**
     * Filter warning marker, shown by updateDeviceData while any filter is under 5 percent
     * remaining.
     */
    @ViewById(R.id.tv_filter_flag)
    TextView tvFilterFlag;


    /**
     * Created with the activity on the main thread, so the delayed queries in sendQueryCmd also
     * run on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Rotation loaded in setcontent and started on the purifier image whenever changeSwitchState
     * gets a power state of 1.
     */
    private Animation operatingAnim;
    /**
     * Request code passed to EasyPermissions; the granted and denied callbacks act only when this
     * code comes back.
     */
    private int MY_PRESESSION = 1001;

    /**
     * Passed to postUserBalance in onResume; each result it receives is drawn by updateBalance.
     */
    private App.UserBalanceObserver userBalanceObserver = new App.UserBalanceObserver() {
        @Override
        public void onUserBalance(UserBalanceResult balance) {
            updateBalance(balance);
        }
    };

    /**
     * Registration happens here, before views are injected, and is undone in onDestroy. The lease
     * list is fetched with an observer whose callback does nothing, so its result is not used on
     * this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
        DeviceInfoManager.getInstance().addMessageListener(this);
        DeviceManager.registerDeviceStateCallback(this);

        App.getInstance().postLeaseList(new App.LeaseListObServer() {
            @Override
            public void onLeaseList(LeaseRulesResult rulesResult) {
            }
        });
    }

    /**
     * The balance is requested only while App reports that none has been fetched yet;
     * updateBalance runs only when that request's result reaches the observer.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!App.getInstance().hasGetedBalance()) {
            App.getInstance().postUserBalance(userBalanceObserver);
        }
    }

    /**
     * Both listeners are removed so later device messages and online notices no longer reach this
     * finished screen, then the rotation on the purifier image is stopped.
     */
    @Override
    public void onDestroy() {
        DeviceInfoManager.getInstance().removeMessageListener(this);
        DeviceManager.unregisterDeviceStateCallback(this);
        super.onDestroy();

        imgPurifierBg.clearAnimation();

    }

    /**
     * Runs once the generated subclass has injected views. The rotation is loaded before setData
     * because power-on repaints start operatingAnim, and setData gives the power button its first
     * tag, which the heat and cool change methods read with equals.
     */
    @AfterViews
    void setcontent() {
        // Fully transparent colour (alpha 00), so the screen background shows through the toolbar.
        titleBarTb.setBackgroundColor(Color.parseColor("#00000000"));

        //设置标题
        Device device = App.getInstance().getCurrentDevice();
        // getCurrentDevice is used without a null check here, so a device has to be selected
        // before this screen opens.
        tv_title.setText(device.deviceName);

        ivBack.setOnClickListener(this);
        ivShare.setVisibility(View.VISIBLE);
        ivSet.setVisibility(View.VISIBLE);

        ivSet.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        // The power button is not routed through onClick; setListener gives it its own handler.
        filterBottomTv.setOnClickListener(this);
        washBottomTv.setOnClickListener(this);
        tvBottomCool.setOnClickListener(this);
        tvBottomHeat.setOnClickListener(this);
        llDeviceLock.setOnClickListener(this);
        tipTv.setOnClickListener(this);

        // A linear interpolator keeps the rotation speed constant instead of easing in and out on
        // each turn.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);


        setListener();
        setData();

    }

    /**
     * The cached last data only decides whether to query. The screen always starts from
     * updateDeviceData(null), the powered-off look with power tag "0"; when nothing is cached,
     * sendQueryCmd asks the device for its state, provided it is online.
     */
    private void setData() {

        Device device = App.getInstance().getCurrentDevice();
        JSONObject data = DeviceInfoManager.getInstance().getLastDeviceData(device.mac);
        updateDeviceData(null);

        if (data == null) {
            sendQueryCmd();
        }
    }


    /**
     * Tap behaviour follows the power tag: a null or "0" tag sends power-on straight away, while
     * "1" first asks for confirmation through showSwitchCloseDialog. The tag itself changes only
     * when a 1880 or state message arrives, not on the tap.
     */
    private void setListener() {
        powerBottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null || v.getTag().equals("0")) {
                    sendOnOffCmd(true);
                } else {
                    showSwitchCloseDialog();
                }
            }
        });
    }

    /**
     * 更新是否显示租赁标识
     *
     * @param balance
     */
    private void updateBalance(final UserBalanceResult balance) {
        // Type 1 counts in days and any other type in litres. Days above 7 or litres above 20 hide
        // the tip; at or below that the tip shows the reminder text, and at zero or below it shows
        // the recharge text plus the lock overlay. Example: type 1 with surplus "3" shows the
        // reminder, hides the lock and sets "余量：3天". A null balance or an unparsable surplus
        // throws before any view changes and is caught.
        if (tipTv != null) {
            try {
                if (balance.data.type == 1) {
                    //day
                    int b = Integer.parseInt(balance.data.surplus);
                    Log.d(TAG, "updateBalance: -------" + b);
                    if (b > 7) {
                        tipTv.setVisibility(View.GONE);
                        llDeviceLock.setVisibility(View.INVISIBLE);
                    } else {
                        tipTv.setVisibility(View.VISIBLE);
                        if (b <= 0) {
                            llDeviceLock.setVisibility(View.VISIBLE);
                            tipTv.setText(R.string.purifier_tip_recharge);
                        } else {
                            tipTv.setText(R.string.purifier_tip);
                            llDeviceLock.setVisibility(View.INVISIBLE);
                        }
                    }

                    tvBalance.setText("余量：" + b + "天");
                } else {
                    //liter
                    float b = Float.parseFloat(balance.data.surplus);
                    Log.d(TAG, "updateBalance: -------" + b);
                    if (b > 20) {
                        tipTv.setVisibility(View.GONE);
                        llDeviceLock.setVisibility(View.INVISIBLE);
                    } else {
                        tipTv.setVisibility(View.VISIBLE);
                        if (b <= 0) {
                            llDeviceLock.setVisibility(View.VISIBLE);
                            tipTv.setText(R.string.purifier_tip_recharge);
                        } else {
                            tipTv.setText(R.string.purifier_tip);
                            llDeviceLock.setVisibility(View.INVISIBLE);
                        }
                    }
                    tvBalance.setText("余量：" + b + "升");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新净水和原水tds
     *
     * @param msgBody
     */
    private void updateDeviceTds(byte[] msgBody) {
        if (msgBody != null) {

            // Raw water is read from bytes 0 and 1 and pure water from bytes 2 and 3. A body
            // shorter than 4 bytes changes nothing.
            try {
                // Each reading is two body bytes passed to byteArray2Int in swapped order, padded
                // with two zero bytes.
                int pureWater = BinaryUtils.byteArray2Int(new byte[]{msgBody[3], msgBody[2], 0x0, 0x0});
                int rawWater = BinaryUtils.byteArray2Int(new byte[]{msgBody[1], msgBody[0], 0x0, 0x0});

                afterValueTv.setText(pureWater + "");
                beforeValueTv.setText(rawWater + "");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新设备状态及滤芯警告
     *
     * @param msgBody
     */
    private void updateDeviceData(byte[] msgBody) {
        // A null body only paints the powered-off look through changeSwitchState(0). Otherwise
        // byte 1 holds the state bits, bytes 2 to 4 the eco, heat and cool flags, and bytes 8 to
        // 27 five filters of four bytes each: two bytes of capacity, then two of amount used. A
        // body too short for an index throws there; views already updated stay updated and the
        // exception is caught.
        if (msgBody == null) {
            changeSwitchState(0);
        } else {
            try {
                // State bits go first: checkedDeviceState sets the power tag, and the heat, cool
                // and eco updates below read it through isDeviceClose.
                checkedDeviceState(Byte.toString(msgBody[1]));

                // Only a byte value of exactly 1 counts as on; any other value, such as 2 or -1,
                // is treated as off.
                int energy_conservation = (msgBody[2] == 1) ? 1 : 0;
                int heating_state = (msgBody[3] == 1) ? 1 : 0;
                int cool_state = (msgBody[4] == 1) ? 1 : 0;
                int water_tank_state = (msgBody[5] == 1) ? 1 : 0;
                float pp1Percent = 0, c1Percent = 0, pp2Percent = 0, roPercent = 0, c2Percent = 0;

                boolean isWarn = false;

                //PP1
                int value = BinaryUtils.byteArray2Int(new byte[]{msgBody[9], msgBody[8], 0x0, 0x0});
                int used = BinaryUtils.byteArray2Int(new byte[]{msgBody[11], msgBody[10], 0x0, 0x0});
                // Example: capacity 1000 and used 250 give 75 percent; used 960 gives 4 percent,
                // which is under 5 and sets the warning.
                pp1Percent = calcPercent(value, used);
                if (pp1Percent > 99)
                    pp1Percent = 100;
                if (pp1Percent < 5) {
                    isWarn = true;
                }

                //c1
                value = BinaryUtils.byteArray2Int(new byte[]{msgBody[13], msgBody[12], 0x0, 0x0});
                used = BinaryUtils.byteArray2Int(new byte[]{msgBody[15], msgBody[14], 0x0, 0x0});
                c1Percent = calcPercent(value, used);

                if (c1Percent > 99)
                    c1Percent = 100;
                if (c1Percent < 5) {
                    isWarn = true;
                }

                //pp2
                value = BinaryUtils.byteArray2Int(new byte[]{msgBody[17], msgBody[16], 0x0, 0x0});
                used = BinaryUtils.byteArray2Int(new byte[]{msgBody[19], msgBody[18], 0x0, 0x0});
                pp2Percent = calcPercent(value, used);
                if (pp2Percent > 99)
                    pp2Percent = 100;
                if (pp2Percent < 5) {
                    isWarn = true;
                }

                //ro
                value = BinaryUtils.byteArray2Int(new byte[]{msgBody[21], msgBody[20], 0x0, 0x0});
                used = BinaryUtils.byteArray2Int(new byte[]{msgBody[23], msgBody[22], 0x0, 0x0});
                roPercent = calcPercent(value, used);
                if (roPercent > 99)
                    roPercent = 100;
                if (roPercent < 5) {
                    isWarn = true;
                }

                //c2
                value = BinaryUtils.byteArray2Int(new byte[]{msgBody[25], msgBody[24], 0x0, 0x0});
                used = BinaryUtils.byteArray2Int(new byte[]{msgBody[27], msgBody[26], 0x0, 0x0});
                c2Percent = calcPercent(value, used);
                if (c2Percent > 99)
                    c2Percent = 100;
                if (c2Percent < 5) {
                    isWarn = true;
                }

                // One filter under 5 percent is enough to show the marker; it is hidden only when
                // all five are at 5 or more.
                changeWarnFlagDisplay(isWarn);

                // These three run after checkedDeviceState so that, when the new state bits say
                // the power is off, they paint the idle look even if their own flag is 1.
                changeHeatState(heating_state);
                changeCoolState(cool_state);
                changeJienengState(energy_conservation);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 改圈是否警告提示
     *
     * @param isDisplay
     */
    private void changeWarnFlagDisplay(boolean isDisplay) {
        // INVISIBLE keeps the marker's space in the layout, so hiding it does not shift
        // neighbouring views.
        tvFilterFlag.setVisibility(isDisplay ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns the remaining share as a percent, 100 * (max - used) / max. A max of zero or below
     * returns 0 instead of dividing by zero, which also trips the under-5 warning in
     * updateDeviceData. A used amount above max gives a negative value, for example max 200 and
     * used 250 give -25.
     */
    private float calcPercent(int max, int used) {
        float percent = 0;
        if (max <= 0) {
            percent = 0;
        } else {
            percent = (100f * (max - used)) / max;
        }
        return percent;
    }

    /**
     * 检测设备状态并进行提示
     *
     * @param deviceState
     */
    private void checkedDeviceState(String deviceState) {
        // The byte arrives here as text and is parsed back to an int, then each Constants bit mask
        // is tested with AND, so each of the six flags is 1 only when all bits of its mask are
        // set. A parse failure is caught and leaves every view unchanged.
        try {
            int stateValue = Integer.parseInt(deviceState);
            int water_lack = ((stateValue & Constants.bit1) == Constants.bit1) ? 1 : 0;
            int water_making = ((stateValue & Constants.bit2) == Constants.bit2) ? 1 : 0;
            int water_leakage = ((stateValue & Constants.bit3) == Constants.bit3) ? 1 : 0;
            int wash = ((stateValue & Constants.bit4) == Constants.bit4) ? 1 : 0;
            int inspection = ((stateValue & Constants.bit5) == Constants.bit5) ? 1 : 0;
            int power = ((stateValue & Constants.bit6) == Constants.bit6) ? 1 : 0;
            Log.d(TAG, "checkedDeviceState: ----" + power);

            // The wash tag is written before changeSwitchState; a power-on there runs
            // switchChanged, which resets the wash button to its idle icon, and changeWashState
            // below then repaints the running icon when wash is 1.
            if (wash == 1) {
                washBottomTv.setTag("1");
                washBottomTv.setText(R.string.washing);
            } else {
                washBottomTv.setTag("0");
                washBottomTv.setText(R.string.wash);
            }

            // Power goes before the rest so that each later change method sees the new power tag
            // through isDeviceClose.
            changeSwitchState(power);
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
     * Only a null body resets both TDS readings to 0, by passing four zero bytes to
     * updateDeviceTds; any other body leaves them as they are.
     */
    private void updateDeviceCheckOut(byte[] msgBody) {
        if (msgBody == null) {
            updateDeviceTds(new byte[]{0x0, 0x0, 0x0, 0x0});
        }
    }

    /**
     * Byte 0 equal to 1 means the wash reply is accepted; any other value changes nothing. When
     * byte 1 is 1, washing is shown as started and the making and overflow indicators are cleared,
     * which also clears the tags that wash() reads. The body needs at least two bytes when byte 0
     * is 1.
     */
    private void updateWashData(byte[] data) {

        if (data[0] == 1) {
            if (data[1] == 1) {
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


    /**
     * Any value other than 1 is treated as off. The tag is set before switchChanged so later
     * isDeviceClose calls see the new state; switchChanged then repaints the whole bottom bar and
     * the background, and the rotation starts or stops with it.
     */
    private void changeSwitchState(int switchState) {
        if (switchState == 1) {
            powerBottomTv.setTag("1");
            powerBottomTv.setTextColor(getColorResour(R.color.open_text_color));
            powerBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_power, 0, 0);
            switchChanged(true);
            imgPurifierBg.startAnimation(operatingAnim);
        } else {
            powerBottomTv.setTag("0");
            powerBottomTv.setTextColor(getColorResour(R.color.close_power_text_color));
            powerBottomTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_btn_power_close, 0, 0);
            switchChanged(false);
            imgPurifierBg.clearAnimation();
        }
    }

    /**
     * The running look needs both a state of 1 and a power tag that isDeviceClose reads as on.
     * Otherwise the tag becomes "0" and the idle icon is picked by power: open colours when on,
     * closed colours when off. Reading the power tag with equals requires setData to have set it
     * first.
     */
    private void changeHeatState(int switchState) {
        if (switchState == 1 && !isDeviceClose()) {
            tvBottomHeat.setTag("1");
            tvBottomHeat.setTextColor(getColorResour(R.color.open_text_color_heat_run));
            // The relative variant takes start, top, end and bottom; only the top slot is filled,
            // so the icon lands in the same place as with the other calls.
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

    /**
     * Same rules as changeHeatState, applied to the cool button with its own running colour and
     * icons.
     */
    private void changeCoolState(int switchState) {
        if (switchState == 1 && !isDeviceClose()) {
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

    private void changeDeviceLockState(int device_lock) {
        if (device_lock ==
                1) {
            llDeviceLock.setVisibility(View.VISIBLE);
        } else {
            llDeviceLock.setVisibility(View.GONE);
        }
    }

    /**
     * The making tag written here is one of the conditions wash() checks before offering a forced
     * wash.
     */
    private void changeMakingState(int switchState) {
        if (switchState == 1 && !isDeviceClose()) {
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
     * The eco indicator keeps no tag; it is only repainted.
     */
    private void changeJienengState(int switchState) {
        if (switchState == 1 && !isDeviceClose()) {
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
        if (switchState == 1 && !isDeviceClose()) {
            switchLackIv.setImageResource(R.drawable.ic_tag_on);
            lackTv.setTextColor(Color.parseColor("#ffff00"));
            lackTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_icon_water_shortage_sel, 0, 0, 0);
        } else {
            switchLackIv.setImageResource(R.drawable.ic_tag_off);
            lackTv.setTextColor(Color.parseColor("#d4ebfe"));
            lackTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_icon_water_shortage, 0, 0, 0);
        }
    }

    /**
     * The leak tag written here is the overflow condition that wash() checks.
     */
    private void changeOverFlowState(int switchState) {
        if (switchState == 1 && !isDeviceClose()) {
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
     * Besides the side indicator, this repaints the bottom wash button's icon and colour; its tag
     * and text are set by the callers.
     */
    private void changeWashState(int switchState) {
        if (switchState == 1 && !isDeviceClose()) {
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

    private void changeRepairState(int switchState) {
        if (switchState == 1 && !isDeviceClose()) {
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
     * Repaints every bottom button and the background cover for the power state and shows or hides
     * the powered-off overlay. It resets the heat, cool and wash buttons to their idle icons, so a
     * caller that knows a running state repaints it afterwards, as checkedDeviceState does for
     * wash.
     */
    public void switchChanged(boolean open) {
        if (open) {
            tvBottomCool.setTextColor(getColorResour(R.color.open_text_color));
            tvBottomHeat.setTextColor(getColorResour(R.color.open_text_color));
            washBottomTv.setTextColor(getColorResour(R.color.open_text_color));
            filterBottomTv.setTextColor(getColorResour(R.color.open_text_color));
            powerBottomTv.setTextColor(getColorResour(R.color.open_text_color));

            cover.setBackgroundResource(R.drawable.icon_bg_water_purifier);
            // The next line replaces this icon, so home_btn_power is the one that stays.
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

    /**
     * Looks up a colour resource for the setTextColor calls in the change methods.
     */
    private int getColorResour(int resId) {
        return getResources().getColor(resId);
    }


    /**
     * Handles the back, settings, share, filter, tip, wash, heat and cool views; the power button
     * has its own listener from setListener. The filter screen opens only while the power tag
     * reads as on, and the heat and cool senders make the same check themselves.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.iv_set:
                MoreActivity_.intent(this).start();
                break;
            case R.id.iv_share:
                checkedPermission();
                break;
            case R.id.tv_bottom_filter:
                if (!isDeviceClose()) {
                    FilterElementActivity_.intent(this).start();
                }
                break;
            case R.id.tv_tip:
                RechargeActivity_.intent(this).start();
                break;
            case R.id.tv_bottom_wash:
                wash();
                break;

            case R.id.tv_bottom_heat:
                sendCommandHeat();
                break;
            case R.id.tv_bottom_cool:
                sendCommandCool();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while the device is off. A null or "1" wash tag counts as washing and sends the
     * wash command at once, which then asks to cancel. Otherwise a making or leak tag of "1" leads
     * to the forced-wash confirmation, and with neither the user gets an OK-only notice. Example:
     * wash tag "0" and making tag "1" open showWashDialog.
     */
    private void wash() {
        if (!isDeviceClose()) {
            boolean isMaking = (switchMakingIv.getTag() != null && switchMakingIv.getTag().equals("1"));
            boolean isOverflow = (switchLeakIv.getTag() != null && switchLeakIv.getTag().equals("1"));
            boolean isWashing = (washBottomTv.getTag() == null || washBottomTv.getTag().equals("1"));

            if (isMaking || isOverflow || isWashing) {
                if (isWashing) {
                    sendCommandWash();
                } else {
                    showWashDialog();
                }
            } else {
                new ConfirmDialogWithoutTitle(this)
                        .setContent("设备只有处于制水或水满状态才能进行冲洗")
                        .hideCancleButton()
                        .show();
            }
        }
    }

    /**
     * When both storage permissions are held the share starts at once; otherwise EasyPermissions
     * asks, and onPermissionsGranted starts the share when the request with MY_PRESESSION is
     * granted.
     */
    private void checkedPermission() {
        String[] permiss = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, permiss)) {
            showShare();
        } else {
            //申请权限
            EasyPermissions.requestPermissions(this, "文件读取", MY_PRESESSION, permiss);
        }
    }

    /**
     * Forwarding the result lets EasyPermissions call onPermissionsGranted or onPermissionsDenied
     * on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The screenshot is saved first; a null path means saving failed, so a failure toast is shown
     * and nothing is shared.
     */
    private void showShare() {

        String imagePath = saveCroppedImage(getScreenshot());
        if (imagePath == null) {
            MyToast.showToas("操作失败");
            return;
        }

        // ShareSDK is initialised again here, as in onCreate, before the share panel is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setImagePath(imagePath);
        oks.show(this);
    }

    /**
     * Writes the bitmap as JPEG at quality 50 into myFolder under external storage. The name comes
     * from "temp.jpg": the part before the last dot is "temp" and the rest ".jpg", giving
     * myFolder/temp_cropped.jpg, so each share overwrites the same file. Returns the path, or null
     * when creating or writing the file throws an IOException.
     */
    private String saveCroppedImage(Bitmap bmp) {
        String filePath = null;
        String root = Environment.getExternalStorageDirectory().getPath();
        File file = new File(root + "/myFolder");
        // If the folder still cannot be made, opening the stream below throws and the method
        // returns null.
        if (!file.exists()) {
            file.mkdir(); //create destination directory
        }

        File file1 = new File(root + "/temp.jpg".trim());
        String fileName = file1.getName();
        String mName = fileName.substring(0, fileName.lastIndexOf("."));
        String sName = fileName.substring(fileName.lastIndexOf("."));
        String newFilePath = root + "/myFolder/" + mName + "_cropped" + sName;
        File file2 = new File(newFilePath);
        try {
            // createNewFile returns false for an existing file, and the stream then truncates and
            // rewrites it.
            file2.createNewFile();
            FileOutputStream fos = new FileOutputStream(file2);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos); //只写了JPEG的,好像PNG可以不损失失真.
                fos.flush();
            } finally {
                fos.close();
            }
            filePath = file2.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return filePath;
    }

    /**
     * Returns the root view's drawing cache, which replaces the bitmap created above, so the
     * result belongs to the view's cache. The cache has to be enabled and built before
     * getDrawingCache returns content.
     */
    Bitmap getScreenshot() {
        int width = getWindow().getDecorView().getRootView().getWidth();
        int height = getWindow().getDecorView().getRootView().getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        View view = getWindow().getDecorView().getRootView();
        view.setDrawingCacheEnabled(true);//Must
        view.buildDrawingCache();

        bmp = view.getDrawingCache();
        return bmp;
    }

    /**
     * Sends one message to the current device. Success is ignored because the device's reply comes
     * back through onMessage; a failure shows a toast. With no current device a network error
     * toast is shown and nothing is sent.
     */
    private void sendCommand(String msgType, String msgBody) {
        Device device = App.getInstance().getCurrentDevice();

        if (device == null) {
            MyToast.showToas(getString(R.string.net_error));
            return;
        }

        DeviceManager.sendMessage(device.mac, msgType, msgBody, new DTIOperateCallback() {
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
     * 判读设备是否在线
     *
     * @return
     */
    private boolean isDeviceOffline() {
        Device device = App.getInstance().getCurrentDevice();
        DTDeviceState devicesState = DeviceManager.getDevicesState(device.mac);
        return devicesState == null || !devicesState.isOnline();
    }

    /**
     * Sends three queries one second apart, at 0, 1 and 2 seconds, only if the device is online at
     * the moment of the call; the delayed two run without a new online check. Their replies come
     * back through onMessage.
     */
    private void sendQueryCmd() {
        if (!isDeviceOffline()) {
            sendCommand("1012", "00");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendCommand("100a", "00");
                }
            }, 1000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendCommand("1004", "00");
                }
            }, 2000);
        }
    }


    //开关机
    private void sendOnOffCmd(boolean on) {
        if (isDeviceOffline()) {
            MyToast.showToas("设备不在线");
            return;
        }

        String msgBody = "01";
        if (!on) msgBody = "00";

        Device device = App.getInstance().getCurrentDevice();

        DeviceManager.sendMessage(device.mac, "1080", msgBody, new DTIOperateCallback() {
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
     * On OK the wash command goes out; wash() opens this dialog only when the wash tag is not
     * washing, so it normally sends the start body. A progress dialog then stays up for five
     * seconds and is cancelled by a delayed task, independent of any reply.
     */
    private void showWashDialog() {
        new ConfirmDialogWithoutTitle(this)
                .setContent("是否开始强制冲洗")
                .setResultListener(new ConfirmDialogWithoutTitle.OnResultListener() {
                    @Override
                    public void onOk(DialogInterface dialog) {
                        sendCommandWash();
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
                        }, 5 * 1000);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .show();
    }

    /**
     * Asks for confirmation before sending power-off; cancelling sends nothing.
     */
    private void showSwitchCloseDialog() {
        new ConfirmDialogWithoutTitle(this)
                .setContent("是否关闭净水器")
                .setResultListener(new ConfirmDialogWithoutTitle.OnResultListener() {
                    @Override
                    public void onOk(DialogInterface dialog) {
                        sendOnOffCmd(false);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .show();
    }

    /**
     * A null or "1" wash tag sends "00" and any other tag sends "01", as message type 1081.
     * Example: tag "0" gives washFlag 0 and body "01". No online check is made here; the tag
     * changes when the 1881 reply reaches updateWashData.
     */
    private void sendCommandWash() {
        int washFlag = 0; //0 正常冲洗， 1 取消冲洗
        if (washBottomTv.getTag() == null || washBottomTv.getTag().equals("1")) {
            washFlag = 1;
        }

        String msgBody = "00";
        if (washFlag == 0) msgBody = "01";

        Device device = App.getInstance().getCurrentDevice();

        DeviceManager.sendMessage(device.mac, "1081", msgBody, new DTIOperateCallback() {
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
     * Only a non-null tag other than "1" counts as closed; a missing tag counts as open.
     */
    private boolean isDeviceClose() {
        boolean switchOpen = (powerBottomTv.getTag() == null || powerBottomTv.getTag().equals("1"));
        return !switchOpen;
    }

    /**
     * Returns early while the device is off. A null or "1" heat tag sends "00" to stop heating,
     * otherwise "01" to start, as type 1089; the tag changes only when a 1889 or 1806 message
     * arrives.
     */
    private void sendCommandHeat() {
        if (isDeviceClose()) return;

        int heatFlag = 0; //0 开启加热， 1 关闭加热
        if (tvBottomHeat.getTag() == null || tvBottomHeat.getTag().equals("1")) {
            heatFlag = 1;
        }

        String msgBody = "00";
        if (heatFlag == 0) msgBody = "01";

        Device device = App.getInstance().getCurrentDevice();

        DeviceManager.sendMessage(device.mac, "1089", msgBody, new DTIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {

            }

            @Override
            public void onFail(Object o, int i, String s) {
                MyToast.showToas("操作失败");
            }
        });
    }

    //主动制冷
    private void sendCommandCool() {
        if (isDeviceClose()) return;

        int coolFlag = 0; //0 开启制冷， 1 关闭制冷
        if (tvBottomCool.getTag() == null || tvBottomCool.getTag().equals("1")) {
            coolFlag = 1;
        }

        String msgBody = "00";
        if (coolFlag == 0) msgBody = "01";

        Device device = App.getInstance().getCurrentDevice();

        DeviceManager.sendMessage(device.mac, "108a", msgBody, new DTIOperateCallback() {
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
     * Messages for any device other than the current one are dropped before touching views. The
     * work is moved to the UI thread because every branch updates views. Body indexes are read
     * without length checks except for temperature, so each branch expects the body its type
     * carries.
     */
    @Override
    public void onMessage(String mac, final String msgType, final byte[] msgBody) {

        Device device = App.getInstance().getCurrentDevice();
        if (device == null || !device.mac.equals(mac))
            return;

        Log.d(TAG, "onMessageReceive:----- " + msgType + "-----" + BinaryUtils.bytesToHexString(msgBody) + "-------" + mac);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Power reply: acted on only when byte 0 is 1 and byte 1 is exactly 0 or 1.
                if (msgType.equals("1880")) {
                    if (msgBody[0] == 1) {
                        int switchTag = msgBody[1];
                        if (switchTag == 0 || switchTag == 1) {
                            changeSwitchState(switchTag);
                        }
                    }
                } else if (msgType.equals("1881")) {
                    updateWashData(msgBody);
                } else if (msgType.equals("1802") || msgType.equals("1803")) {
                    //剩余流量
                } else if (msgType.equals("1804")) {
                    //温度
                    updateWaterTempInfo(msgBody);
                } else if (msgType.equals("1806")) {
                    // Byte 0 is the heat state; only 1 paints the running look.
                    changeHeatState(msgBody[0]);
                } else if (msgType.equals("1807")) {
                    changeCoolState(msgBody[0]);

                } else if (msgType.equals("180a")) {
                    //TDS
                    updateDeviceTds(msgBody);

                } else if (msgType.equals("180c")) {
                    //改圈
                    updateDeviceData(msgBody);
                } else if (msgType.equals("1812")) {
                    //sync 状态
                    updateDeviceData(msgBody);
                } else if (msgType.equals("180d")) {
                    // Only a null body resets the TDS readings; see updateDeviceCheckOut.
                    updateDeviceCheckOut(msgBody);
                } else if ("188a".equals(msgType)) {
                    //平台同步制冷状态
                    if (msgBody[0] == 1) {
                        // Byte 0 of 1 means the cooling command succeeded and byte 1 carries the
                        // new state; any other byte 0 shows a failure toast and leaves the button
                        // as it was.
                        changeCoolState(msgBody[1]);
                    } else {
                        MyToast.showToas("制冷控制失败");
                    }
                } else if ("1889".equals(msgType)) {
                    //平台同步加热状态
                    if (msgBody[0] == 1) {
                        // Same for heating: byte 1 is applied only after a successful byte 0.
                        changeHeatState(msgBody[1]);
                    } else {
                        MyToast.showToas("制热控制失败");
                    }
                } else if ("180b".equals(msgType)) {
                    //水箱主动锁定
                }
            }
        });
    }

    /**
     * 接收剩余天数
     *
     * @param msgBody
     */
    private void updateDeviceDays(byte[] msgBody) {
        // Reads the body's hex text as one base-16 number, so a hex text of "001e" shows 30 days;
        // null shows 0. A text too long for an int throws NumberFormatException, which is not
        // caught here.
        if (msgBody == null) {
            tvBalance.setText("余量：0天");
        } else {
            int days = Integer.valueOf(BinaryUtils.bytesToHexString(msgBody), 16);
            tvBalance.setText("余量：" + days + "天");
        }
    }

    /**
     * 接收设备流量
     *
     * @param msgBody
     */
    private void updateDeviceFlow(byte[] msgBody) {
        // Same hex decoding as updateDeviceDays, shown in litres with an L suffix.
        if (msgBody == null) {
            tvBalance.setText("余量：0L");
        } else {
            int flow = Integer.valueOf(BinaryUtils.bytesToHexString(msgBody), 16);
            tvBalance.setText("余量：" + flow + "L");
        }
    }

    /**
     * 接温度
     *
     * @param msgBody
     */
    private void updateWaterTempInfo(byte[] msgBody) {

        // Byte 0 is the hot-water temperature and byte 1 the cold; a null or one-byte body shows 0
        // for both.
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


    /**
     * Reacts only to the current device and asks DeviceManager for the fresh state before querying
     * again, so the screen refreshes its data when the device comes back online.
     */
    @Override
    public void onDeviceOnlineNotice(DTDeviceState deviceState) {
        Device device = App.getInstance().getCurrentDevice();
        if (device.mac.equals(deviceState.getMac())) {
            DTDeviceState dtDeviceState = DeviceManager.getDevicesState(deviceState.getMac());
            if (dtDeviceState != null && dtDeviceState.isOnline()) {
                sendQueryCmd();
            }
        }
    }

    /**
     * For the current device, once DeviceManager confirms it offline, shows a toast and paints the
     * powered-off look; the power tag becomes "0", which blocks the filter, heat, cool and wash
     * actions.
     */
    @Override
    public void onDeviceOfflineNotice(DTDeviceState deviceState) {
        Device device = App.getInstance().getCurrentDevice();
        if (device.mac.equals(deviceState.getMac())) {
            DTDeviceState dtDeviceState = DeviceManager.getDevicesState(deviceState.getMac());
            if (dtDeviceState == null || !dtDeviceState.isOnline()) {
                MyToast.showToas("设备离线");
                changeSwitchState(0);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the share request's code starts the share.
        if (requestCode == MY_PRESESSION) {
            showShare();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial of the share request only shows a toast asking for the permission.
        if (requestCode == MY_PRESESSION) {
            MyToast.showToas("请先获取文件读取权限");
        }
    }
}
