/*
 * A settings screen with a back button and three rows. Back closes the screen, and each row only
 * shows a toast built from its own string resource.
 */
package com.bradavan.jingshuiqikl.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavan.jingshuiqikl.R;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.activities.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting)
public class SettingActivity  extends BaseActivity implements View.OnClickListener{

    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.rl_user_setting)
    RelativeLayout rlUserSetting;
    @ViewById(R.id.rl_change_password)
    RelativeLayout rlChangePassword;
    @ViewById(R.id.rl_log_out)
    RelativeLayout rlLogOut;
    /**
     * Sets the title and makes this activity the click listener for the back button and all three
     * rows, so every tap goes through `onClick`.
     */
    @AfterViews
    void setcontent() {
        tvTitle.setText(R.string.setting);
        ivBack.setOnClickListener(this);
        rlUserSetting.setOnClickListener(this);
        rlChangePassword.setOnClickListener(this);
        rlLogOut.setOnClickListener(this);
    }
    /**
     * Dispatches on the view id. The password, user-setting and log-out rows only show their label
     * as a toast and do not open anything. Back calls `finish()`, and any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_change_password:
            {
                MyToast.showToas(getString(R.string.modify_password));
                break;
            }
            case R.id.iv_nav_left:
            {
                finish();
                break;
            }
            case R.id.rl_user_setting:
            {
                MyToast.showToas(getString(R.string.user_setting));
                break;
            }
            case R.id.rl_log_out:{
                MyToast.showToas(getString(R.string.log_out));
                break;
            }
            default:
            {
                break;
            }
        }

    }

}
