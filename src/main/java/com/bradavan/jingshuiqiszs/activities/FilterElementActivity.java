/*
 * Shows how much life is left in each filter cartridge, as progress bars and percentage labels,
 * decoded from device messages of type "180f". The activity registers as a DeviceInfoManager
 * listener in onCreate and unregisters in onDestroy. Once the views are injected, it shows the
 * last "180f" payload cached for the current device's mac, or sends a "100F" query if none is
 * cached. Later messages for that mac either redraw the bars ("180f") or trigger a new query
 * ("1883"). Each redraw also fills a FilterDetailBean, and the reset confirmation passes this bean
 * to FilterElementResetActivity_. Tapping a bar opens RestHistoryActivity_ with a per-filter reset
 * type code.
 */
package com.bradavan.jingshuiqiszs.activities;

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
import com.bradavan.jingshuiqiszs.R;
import com.bradavan.jingshuiqiszs.bean.FilterDetailBean;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.device.DeviceInfoManager;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.utils.BinaryUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 滤芯信息
 * 剩余滤芯寿命百分比
 */
@EActivity(R.layout.activity_filter_element)
public class FilterElementActivity extends BaseActivity implements View.OnClickListener
        , DeviceInfoManager.OnMessageListener {
    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tv_title;
    @ViewById(R.id.tv_reset_history)
    TextView resetHistoryTv;

    @ViewById(R.id.vpb_pp1)
    ProgressBar pp1Vpb;
    @ViewById(R.id.vpb_pp2)
    ProgressBar pp2Vpb;
    @ViewById(R.id.vpb_c1)
    ProgressBar c1Vpb;
    @ViewById(R.id.vpb_c2)
    ProgressBar c2Vpb;
    @ViewById(R.id.vpb_ro)
    ProgressBar roVpb;

    @ViewById(R.id.tv_warn_hint)
    TextView tvWarnHint;

    @ViewById(R.id.tv_pp1_value)
    TextView pp1ValueTv;
    @ViewById(R.id.tv_pp2_value)
    TextView pp2ValueTv;
    @ViewById(R.id.tv_c1_value)
    TextView c1ValueTv;
    @ViewById(R.id.tv_c2_value)
    TextView c2ValueTv;
    @ViewById(R.id.tv_ro_value)
    TextView roValueTv;

    /**
     * The last computed remaining-life percentages. Values above 99 are stored as 100.
     */
    private float pp1Percent, pp2Percent, c1Percent, c2Percent, roPercent;

    /**
     * Threshold in whole percent: a truncated percentage below 10 turns that bar red and counts
     * toward the warning hint.
     */
    private int minFilterWarnValue = 10;

    /**
     * Stays null until a "180f" payload has been decoded; the reset-history click checks this
     * before opening the confirm dialog.
     */
    FilterDetailBean detailBean;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and removing in onDestroy keeps onMessage from reaching the activity
        // after it is destroyed.
        DeviceInfoManager.getInstance().addMessageListener(this);
    }

    @Override
    public void onDestroy() {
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
        setData();
    }

    /**
     * Precondition: a current device is set, because its mac is read without a null check. The
     * filter data ("180f") the manager holds for that mac is shown; a query is sent only when it
     * holds none.
     */
    private void setData() {
        Device device = App.getInstance().getCurrentDevice();
        JSONObject data = DeviceInfoManager.getInstance().getLastDeviceData(device.mac);
        // A missing cache entry and a missing "180f" key both give empty text. Empty text leads to
        // a null payload, which leaves the views as laid out, and to a query.
        String filterHex = data == null ? "" : data.optString("180f");
        updateDeviceData(filterHex.isEmpty() ? null : BinaryUtils.hexStringToBytes(filterHex));
        if (filterHex.isEmpty()) {
            sendQueryCmd();
        }
    }

    private void sendQueryCmd() {
        Device device = App.getInstance().getCurrentDevice();
        if (device == null) {
            MyToast.showToas(getString(R.string.net_error));
            return;
        }
        // Sends type "100F" with body "00" to the current mac. The success callback does nothing,
        // because the views change only when a "180f" message reaches onMessage.
        DeviceManager.sendMessage(device.mac, "100F", "00", new DTIOperateCallback() {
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
     * A null payload changes nothing. Otherwise each filter uses two 2-byte values, max then used:
     * pp1 at bytes 8-11, c1 at 16-19, pp2 at 24-27 and ro at 32-35. Each pair of bytes is passed
     * in swapped order, padded with two zero bytes, to byteArray2Int.
     */
    private void updateDeviceData(byte[] msgBody) {
        if (msgBody != null) {
            // The bean is replaced before decoding. A payload shorter than 36 bytes throws
            // partway, and the catch below swallows it, leaving earlier filters updated and a
            // partly filled bean.
            detailBean = new FilterDetailBean();
            try {
                boolean hasWarnFlag = false;
                int pp1Max = BinaryUtils.byteArray2Int(new byte[]{msgBody[9], msgBody[8], 0, 0});
                int pp1Used = BinaryUtils.byteArray2Int(new byte[]{msgBody[11], msgBody[10], 0, 0});
                // Example: max 1000 and used 950 give 100*(1000-950)/1000 = 5.0, which is below
                // 10, so the bar turns red.
                pp1Percent = calcPercent(pp1Max, pp1Used);
                // Any value above 99, such as 99.5, is shown as 100 rather than being truncated to
                // 99.
                pp1Percent = pp1Percent > 99 ? 100 : pp1Percent;
                pp1Vpb.setProgress((int) pp1Percent);
                pp1ValueTv.setText((int) pp1Percent + "%");
                detailBean.pp1Percent = (int) pp1Percent;
                detailBean.pp1SumValue = pp1Max;
                // The cast truncates before the comparison, so 9.9 becomes 9 and triggers the
                // warning, while 10.0 does not.
                if ((int) pp1Percent < minFilterWarnValue) {
                    hasWarnFlag = true;
                    pp1Vpb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_red_bar));
                } else {
                    pp1Vpb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
                }

                int c1Max = BinaryUtils.byteArray2Int(new byte[]{msgBody[17], msgBody[16], 0, 0});
                int c1Used = BinaryUtils.byteArray2Int(new byte[]{msgBody[19], msgBody[18], 0, 0});
                c1Percent = calcPercent(c1Max, c1Used);
                c1Percent = c1Percent > 99 ? 100 : c1Percent;
                c1Vpb.setProgress((int) c1Percent);
                detailBean.c1Percent = (int) c1Percent;
                c1ValueTv.setText((int) c1Percent + "%");
                detailBean.c1SumValue = c1Max;
                if ((int) c1Percent < minFilterWarnValue) {
                    hasWarnFlag = true;
                    c1Vpb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_red_bar));
                } else {
                    c1Vpb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
                }

                int pp2Max = BinaryUtils.byteArray2Int(new byte[]{msgBody[25], msgBody[24], 0, 0});
                int pp2Used = BinaryUtils.byteArray2Int(new byte[]{msgBody[27], msgBody[26], 0, 0});
                pp2Percent = calcPercent(pp2Max, pp2Used);
                pp2Percent = pp2Percent > 99 ? 100 : pp2Percent;
                pp2Vpb.setProgress((int) pp2Percent);
                pp2ValueTv.setText((int) pp2Percent + "%");
                detailBean.pp2Percent = (int) pp2Percent;
                detailBean.pp2SumValue = pp2Max;
                if ((int) pp2Percent < minFilterWarnValue) {
                    hasWarnFlag = true;
                    pp2Vpb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_red_bar));
                } else {
                    pp2Vpb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
                }

                int roMax = BinaryUtils.byteArray2Int(new byte[]{msgBody[33], msgBody[32], 0, 0});
                int roUsed = BinaryUtils.byteArray2Int(new byte[]{msgBody[35], msgBody[34], 0, 0});
                roPercent = calcPercent(roMax, roUsed);
                roPercent = roPercent > 99 ? 100 : roPercent;
                roVpb.setProgress((int) roPercent);
                roValueTv.setText((int) roPercent + "%");
                detailBean.roPercent = (int) roPercent;
                detailBean.roSumValue = roMax;
                if ((int) roPercent < minFilterWarnValue) {
                    hasWarnFlag = true;
                    roVpb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_red_bar));
                } else {
                    roVpb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
                }

                // The hint shows if any of the four decoded filters is below the threshold.
                // INVISIBLE keeps its layout space, so the rows don't shift.
                tvWarnHint.setVisibility(hasWarnFlag ? View.VISIBLE : View.INVISIBLE);

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A max of zero or less returns 0 instead of dividing by zero. Starting with 100.0f keeps the
     * arithmetic in float; for example, max 2000 and used 500 give 75.0.
     */
    private float calcPercent(int filterMax, int filterUsed) {
        return filterMax <= 0 ? 0.0f : 100.0f * (filterMax - filterUsed) / filterMax;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vpb_pp1:
                // Reset type codes sent to the history screen: pp1 "1", c1 "2", pp2 "3", ro "4",
                // c2 "5".
                Intent intent = new Intent(FilterElementActivity.this, RestHistoryActivity_.class).putExtra("extra_reset_type", "1");
                startActivity(intent);
                break;
            case R.id.vpb_pp2:
                Intent intentpp2 = new Intent(FilterElementActivity.this, RestHistoryActivity_.class).putExtra("extra_reset_type", "3");
                startActivity(intentpp2);
                break;
            case R.id.vpb_c1:
                Intent intentc1 = new Intent(FilterElementActivity.this, RestHistoryActivity_.class).putExtra("extra_reset_type", "2");
                startActivity(intentc1);
                break;

            case R.id.vpb_c2:
                Intent intentc2 = new Intent(FilterElementActivity.this, RestHistoryActivity_.class).putExtra("extra_reset_type", "5");
                startActivity(intentc2);
                break;
            case R.id.vpb_ro:
                Intent intentro = new Intent(FilterElementActivity.this, RestHistoryActivity_.class).putExtra("extra_reset_type", "4");
                startActivity(intentro);
                break;
            case R.id.tv_reset_history:
                // With no decoded data there is no bean to pass on, so the user gets a toast
                // instead of the confirm dialog.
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

    private void showResetConfirmDialog() {
        new ConfirmDialogWithoutTitle(this).setContent("更换新滤芯后，需要复位并重新计算滤芯寿命。是否现在复位滤芯？")
                .setResultListener(new ConfirmDialogWithoutTitle.OnResultListener() {
                    @Override
                    public void onOk(DialogInterface dialog) {
                        Intent intent = new Intent(FilterElementActivity.this, FilterElementResetActivity_.class);
                        Bundle bundle = new Bundle();
                        // Passes the bean from the most recent decode as a Serializable extra
                        // under Constants.FILTER_BEAN.
                        bundle.putSerializable(Constants.FILTER_BEAN, detailBean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                }).setTitle("请确认").show();

    }


    @Override
    public void onMessage(final String mac, final String msgType, final byte[] msgBody) {
        Device device = App.getInstance().getCurrentDevice();
        Log.d(TAG, "onMessageReceive:----- " + msgType + "-----" + BinaryUtils.bytesToHexString(msgBody) + "-------" + mac);
        // Ignores messages when no device is current or when the mac differs from the current
        // device's, so another device's data never reaches these views.
        if (device == null || !(device.mac.equals(mac))) {
            return;
        }
        // View updates and the re-query are posted to the UI thread, because updateDeviceData
        // touches views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The comparison is case-sensitive: incoming data must be lowercase "180f", while
                // the outgoing query uses "100F".
                if (msgType.equals("180f")) {
                    updateDeviceData(msgBody);
                } else if (msgType.equals("1883")) {
                    // A "1883" message starts a fresh query, and its "180f" reply then redraws the
                    // bars.
                    sendQueryCmd();
                }
            }
        });
    }

}
