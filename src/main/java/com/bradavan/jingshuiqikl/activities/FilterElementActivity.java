/*
 * Shows the remaining life of five filters (pp1, c1, pp2, ro and c2) as progress bars and
 * percentages for the current device. After the views are bound, setData draws the last cached
 * "1812" data for the device's MAC, or sends a "1012" query when none is cached. The activity
 * listens to DeviceInfoManager for its lifetime; onMessage keeps only messages for the current
 * MAC, redraws on "1812" and queries again on "1883". updateDeviceData also fills detailBean,
 * which the reset link needs before a confirm dialog opens FilterElementResetActivity_. Tapping a
 * bar opens RestHistoryActivity_ with a type from "1" to "5".
 */
package com.bradavan.jingshuiqikl.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavan.dialogutils.ConfirmDialogWithoutTitle;
import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.jingshuiqiszs.App;
import com.bradavan.jingshuiqikl.R;
import com.bradavan.jingshuiqiszs.bean.FilterDetailBean;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.device.DeviceInfoManager;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.utils.BinaryUtils;
import com.bradavan.jingshuiqiszs.activities.BaseActivity;
import com.bradavan.jingshuiqiszs.activities.FilterElementResetActivity_;
import com.bradavan.jingshuiqiszs.activities.RestHistoryActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 滤芯状态
 */
@EActivity(R.layout.activity_filter_element)
public class FilterElementActivity extends BaseActivity implements View.OnClickListener, DeviceInfoManager.OnMessageListener {
    /**
     * Compared with the truncated percent: 9.9 becomes 9 and turns the bar red, while 10.0 keeps
     * the normal drawable.
     */
    private int minFilterWarnValue = 10; //滤芯寿命低于10%后，进度条变红
    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tv_title;
    @ViewById(R.id.tv_reset_history)
    TextView resetHistoryTv;
    @ViewById(R.id.vpb_pp1)
    ProgressBar pp1Vpb;
    @ViewById(R.id.vpb_c1)
    ProgressBar c1Vpb;
    @ViewById(R.id.vpb_pp2)
    ProgressBar pp2Vpb;
    @ViewById(R.id.vpb_ro)
    ProgressBar roVpb;
    @ViewById(R.id.vpb_c2)
    ProgressBar c2Vpb;
    @ViewById(R.id.tv_pp1_value)
    TextView pp1ValueTv;
    @ViewById(R.id.tv_c1_value)
    TextView c1ValueTv;
    @ViewById(R.id.tv_pp2_value)
    TextView pp2ValueTv;
    @ViewById(R.id.tv_ro_value)
    TextView roValueTv;
    @ViewById(R.id.tv_c2_value)
    TextView c2ValueTv;

    /**
     * Percent values from the last parsed packet, already capped at the top; they are set and read
     * only inside updateDeviceData.
     */
    private float pp1Percent;
    private float c1Percent;
    private float pp2Percent;
    private float roPercent;
    private float c2Percent;

    /**
     * Stays null until a packet has been parsed; until then the reset link shows a toast instead
     * of the dialog.
     */
    FilterDetailBean detailBean;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The listener is added here and removed in onDestroy, so onMessage reaches this activity
        // only between the two.
        super.onCreate(savedInstanceState);
        // 添加监听器
        DeviceInfoManager.getInstance().addMessageListener(this);
    }

    @Override
    public void onDestroy() {
        // 移出监听器
        DeviceInfoManager.getInstance().removeMessageListener(this);
        super.onDestroy();
    }

    @AfterViews
    void setcontent() {
        tv_title.setText(R.string.filter_element_title);
        ivBack.setOnClickListener(this);
        resetHistoryTv.setOnClickListener(this);
        pp1Vpb.setOnClickListener(this);
        c1Vpb.setOnClickListener(this);
        pp2Vpb.setOnClickListener(this);
        roVpb.setOnClickListener(this);
        c2Vpb.setOnClickListener(this);

        fakeData();
        // 现有的设备信息
        setData();
    }

    private void setData() {
        // A current device must already be set when the views are bound, since device.mac is read
        // directly here.
        Device device = App.getInstance().getCurrentDevice();
        JSONObject state = DeviceInfoManager.getInstance().getLastDeviceData(device.mac);
        // The cached "1812" reply for this MAC fills the bars. With none, a query is sent. Its
        // reply arrives in onMessage as "1812" and fills them.
        String filterHex = state == null ? "" : state.optString("1812");
        // An empty hex string passes null, which updateDeviceData ignores, so the bars keep their
        // layout state until the query reply arrives.
        updateDeviceData(filterHex.isEmpty() ? null : BinaryUtils.hexStringToBytes(filterHex));
        if (filterHex.isEmpty()) {
            // 重新查询
            sendQueryCmd();
        }
    }

    /**
     * 发送查询指令
     */
    private void sendQueryCmd() {
        Device device = App.getInstance().getCurrentDevice();
        if (device == null) {
            MyToast.showToas(getString(R.string.net_error));
            return;
        }
        // Sends type "1012" with body "00" to the device's MAC. Success does nothing because the
        // reply arrives separately through onMessage; only a failed send shows a toast.
        DeviceManager.sendMessage(device.mac, "1012", "00", new DTIOperateCallback() {
            @Override
            public void onSuccess(Object data, int code) {
                // 已经在监听中更新了
            }

            @Override
            public void onFail(Object data, int code, String message) {
                MyToast.showToas("操作失败");
            }
        });
    }

    /**
     * Each filter uses four bytes, starting at index 8: pp1 uses 8 to 11, c1 12 to 15, pp2 16 to
     * 19, ro 20 to 23 and c2 24 to 27. The first two bytes give maxValue and the next two give
     * sum. Each pair goes to byteArray2Int with the higher index first and two zero bytes after,
     * so at least 28 bytes are needed.
     */
    private void updateDeviceData(final byte[] data) {
        if (data != null) {
            // detailBean is replaced before parsing. A packet shorter than 28 bytes throws inside
            // the try, which leaves the earlier filters drawn and the later fields of the new bean
            // unset.
            detailBean = new FilterDetailBean();
            try {
                int maxValue;
                int sum;
                // pp1
                maxValue = BinaryUtils.byteArray2Int(new byte[]{data[9], data[8], 0, 0});
                sum = BinaryUtils.byteArray2Int(new byte[]{data[11], data[10], 0, 0});
                pp1Percent = calcPercent(maxValue, sum);
                // Values above 99 become 100, so 99.5 shows 100%, while 99.0 stays and shows 99%.
                // The int casts below truncate, so 57.8 shows 57%.
                pp1Percent = pp1Percent > 99 ? 100 : pp1Percent;
                pp1Vpb.setProgress((int) pp1Percent);
                pp1ValueTv.setText((int) pp1Percent + "%");
                detailBean.pp1Percent = (int) pp1Percent;
                // The bean keeps the truncated percent and maxValue, the first value of the pair,
                // and is later passed to the reset screen.
                detailBean.pp1SumValue = maxValue;
                // The drawable is set on both branches, so a bar whose value rises back to the
                // threshold or above turns from red to normal.
                if ((int) pp1Percent < minFilterWarnValue) {
                    pp1Vpb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_red_bar));
                } else {
                    pp1Vpb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
                }
                // C1
                maxValue = BinaryUtils.byteArray2Int(new byte[]{data[13], data[12], 0, 0});
                sum = BinaryUtils.byteArray2Int(new byte[]{data[15], data[14], 0, 0});
                c1Percent = calcPercent(maxValue, sum);
                c1Percent = c1Percent > 99 ? 100 : c1Percent;
                c1Vpb.setProgress((int) c1Percent);
                detailBean.c1Percent = (int) c1Percent;
                c1ValueTv.setText((int) c1Percent + "%");
                detailBean.c1SumValue = maxValue;
                if ((int) c1Percent < minFilterWarnValue) {
                    c1Vpb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_red_bar));
                } else {
                    c1Vpb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
                }
                // pp2
                maxValue = BinaryUtils.byteArray2Int(new byte[]{data[17], data[16], 0, 0});
                sum = BinaryUtils.byteArray2Int(new byte[]{data[19], data[18], 0, 0});
                pp2Percent = calcPercent(maxValue, sum);
                pp2Percent = pp2Percent > 99 ? 100 : pp2Percent;
                pp2Vpb.setProgress((int) pp2Percent);
                pp2ValueTv.setText((int) pp2Percent + "%");
                detailBean.pp2Percent = (int) pp2Percent;
                detailBean.pp2SumValue = maxValue;
                if ((int) pp2Percent < minFilterWarnValue) {
                    pp2Vpb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_red_bar));
                } else {
                    pp2Vpb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
                }
                // ro
                maxValue = BinaryUtils.byteArray2Int(new byte[]{data[21], data[20], 0, 0});
                sum = BinaryUtils.byteArray2Int(new byte[]{data[23], data[22], 0, 0});
                roPercent = calcPercent(maxValue, sum);
                roPercent = roPercent > 99 ? 100 : roPercent;
                roVpb.setProgress((int) roPercent);
                roValueTv.setText((int) roPercent + "%");
                detailBean.roPercent = (int) roPercent;
                detailBean.roSumValue = maxValue;
                if ((int) roPercent < minFilterWarnValue) {
                    roVpb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_red_bar));
                } else {
                    roVpb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
                }
                // C2
                maxValue = BinaryUtils.byteArray2Int(new byte[]{data[25], data[24], 0, 0});
                sum = BinaryUtils.byteArray2Int(new byte[]{data[27], data[26], 0, 0});
                c2Percent = calcPercent(maxValue, sum);
                c2Percent = c2Percent > 99 ? 100 : c2Percent;
                c2Vpb.setProgress((int) c2Percent);
                c2ValueTv.setText((int) c2Percent + "%");
                detailBean.c2Percent = (int) c2Percent;
                detailBean.c2SumValue = maxValue;
                if ((int) c2Percent < minFilterWarnValue) {
                    c2Vpb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_red_bar));
                } else {
                    c2Vpb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Remaining share in percent: maxValue 2000 and sum 1500 give 100 * 500 / 2000 = 25.0. A
     * maxValue of 0 or less returns 0 instead of dividing by zero.
     */
    private float calcPercent(int maxValue, int sum) {
        return maxValue <= 0 ? 0 : 100.0f * (maxValue - sum) / maxValue;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The reset types "1" to "5" follow the bar order pp1, c1, pp2, ro, c2.
            case R.id.vpb_pp1:
                intent = new Intent(this, RestHistoryActivity_.class);
                intent.putExtra("extra_reset_type", "1");
                startActivity(intent);
                break;
            case R.id.vpb_c1:
                intent = new Intent(this, RestHistoryActivity_.class);
                intent.putExtra("extra_reset_type", "2");
                startActivity(intent);
                break;
            case R.id.vpb_pp2:
                intent = new Intent(this, RestHistoryActivity_.class);
                intent.putExtra("extra_reset_type", "3");
                startActivity(intent);
                break;
            case R.id.vpb_ro:
                intent = new Intent(this, RestHistoryActivity_.class);
                intent.putExtra("extra_reset_type", "4");
                startActivity(intent);
                break;
            case R.id.vpb_c2:
                intent = new Intent(this, RestHistoryActivity_.class);
                intent.putExtra("extra_reset_type", "5");
                startActivity(intent);
                break;
            case R.id.tv_reset_history:
                if (detailBean == null) {
                    MyToast.showToas("手机网络异常");
                    return;
                }
                showResetConfirmDialog();
                break;
            case R.id.iv_nav_left:
                finish();
                break;
        }
    }

    private void fakeData() {
    }

    //显示复位确认对话框
    private void showResetConfirmDialog() {
        // onOk opens the reset screen with detailBean as a serializable extra under
        // Constants.FILTER_BEAN; cancel does nothing.
        new ConfirmDialogWithoutTitle(this).setContent("更换新滤芯后，需要复位并重新计算滤芯寿命。是否现在复位滤芯？")
                .setResultListener(new ConfirmDialogWithoutTitle.OnResultListener() {
                    @Override
                    public void onOk(DialogInterface dialog) {
                        //确定
                        Intent intent = new Intent(FilterElementActivity.this, FilterElementResetActivity_.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(Constants.FILTER_BEAN, detailBean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        //取消
                    }
                }).setTitle("请确认").show();
    }

    @Override
    public void onMessage(final String mac, final String msgType, final byte[] msgBody) {
        Device device = App.getInstance().getCurrentDevice();
        // Every message is logged as hex before the MAC filter runs.
        Log.d(TAG, "onMessageReceive:----- " + msgType + "-----"
                + BinaryUtils.bytesToHexString(msgBody) + "-------" + mac);
        // Messages for every device reach this listener; only those whose MAC equals the current
        // device's are handled.
        if (device == null || !device.mac.equals(mac)) { // 不是同一个设备的消息
            return;
        }
        // Both branches touch views or show toasts, so the work is posted to the UI thread;
        // msgType and msgBody are final so the Runnable can capture them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (msgType.equals("1812")) {
                    // 查询结果
                    updateDeviceData(msgBody);
                } else if (msgType.equals("1883")) {
                    // A "1883" message triggers a fresh "1012" query, whose "1812" reply comes
                    // back through this method and redraws the bars.
                    sendQueryCmd();
                }
            }
        });
    }
}
