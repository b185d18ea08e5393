/*
 * Resets a single filter of the current device. It first shows the four life percentages passed in
 * from the filter screen. Each reset button opens a confirm dialog. Only a confirm sends the reset
 * command, with that filter's two-digit number, to the device's mac through DeviceManager. A
 * successful send closes the screen; a failure leaves it open with an error toast.
 */
package com.bradavan.jingshuiqiszs.activities;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.dialogutils.ConfirmDialogWithoutTitle;
import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.jingshuiqiszs.App;
import com.bradavan.jingshuiqiszs.R;
import com.bradavan.jingshuiqiszs.bean.FilterDetailBean;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.toast.MyToast;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 滤芯复位
 * Shows the life left of each filter as read by the filter screen and resets one filter on the
 * device with command "1083". The device answers "1883", on which the filter screen queries again.
 */
@EActivity(R.layout.activity_filter_element_reset)
public class FilterElementResetActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tvTitle;

    @ViewById(R.id.tv_pp1_value)
    TextView pp1ValueTv;
    @ViewById(R.id.tv_c1_value)
    TextView c1ValueTv;
    @ViewById(R.id.tv_pp2_value)
    TextView pp2ValueTv;
    @ViewById(R.id.tv_ro_value)
    TextView roValueTv;

    @ViewById(R.id.btn_reset_pp1)
    Button pp1ResetBtn;
    @ViewById(R.id.btn_reset_c1)
    Button c1ResetBtn;
    @ViewById(R.id.btn_reset_pp2)
    Button pp2ResetBtn;
    @ViewById(R.id.btn_reset_ro)
    Button roResetBtn;

    /**
     * The bean is read as soon as the views are bound, so the caller must always pass it under
     * Constants.FILTER_BEAN.
     */
    @Extra(Constants.FILTER_BEAN)
    FilterDetailBean detailBean;

    @AfterViews
    void setcontent() {
        tvTitle.setText(R.string.filter_reset_title);
        ivBack.setOnClickListener(this);
        pp1ResetBtn.setOnClickListener(this);
        c1ResetBtn.setOnClickListener(this);
        pp2ResetBtn.setOnClickListener(this);
        roResetBtn.setOnClickListener(this);

        // Each percent is shown as sent with a percent sign appended, so a pp1Percent of 80 shows
        // "80%".
        pp1ValueTv.setText(detailBean.pp1Percent + "%");
        c1ValueTv.setText(detailBean.c1Percent + "%");
        pp2ValueTv.setText(detailBean.pp2Percent + "%");
        roValueTv.setText(detailBean.roPercent + "%");
    }

    /**
     * The body of "1083" is the filter number: "01" pp1, "02" c1, "03" pp2, "04" ro.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.btn_reset_pp1:
                showResetDialog(getString(R.string.filter_pp1), "01");
                break;
            case R.id.btn_reset_c1:
                showResetDialog(getString(R.string.filter_c1), "02");
                break;
            case R.id.btn_reset_pp2:
                showResetDialog(getString(R.string.filter_pp2), "03");
                break;
            case R.id.btn_reset_ro:
                showResetDialog(getString(R.string.filter_ro), "04");
                break;
        }
    }

    /**
     * filterNumber is final so that the anonymous listener can capture it and pass it on when OK
     * is pressed.
     */
    private void showResetDialog(String filterName, final String filterNumber) {
        new ConfirmDialogWithoutTitle(this).setContent("确定复位" + filterName + "吗？复位后将重新计算该滤芯寿命。")
                .setResultListener(new ConfirmDialogWithoutTitle.OnResultListener() {
                    @Override
                    public void onOk(DialogInterface dialog) {
                        // Only the OK path sends the command; Cancel sends nothing and the device
                        // is left untouched.
                        sendResetCmd(filterNumber);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                }).setTitle("请确认").show();
    }

    private void sendResetCmd(String filterNumber) {
        Device device = App.getInstance().getCurrentDevice();
        // The command is addressed by the device's mac, not its server id. The filter number is
        // the whole message body, so tapping c1 sends "1083" with "02".
        DeviceManager.sendMessage(device.mac, "1083", filterNumber, new DTIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
                MyToast.showToas(getString(R.string.filter_reset_success));
                // Closing the screen after a successful send sends the user back to the filter
                // screen, which refreshes its values when the device answers.
                finish();
            }

            @Override
            public void onFail(Object o, int i, String s) {
                // The screen stays open on failure so the user can try the same reset again.
                MyToast.showToas(getString(R.string.filter_reset_failed));
            }
        });
    }
}
