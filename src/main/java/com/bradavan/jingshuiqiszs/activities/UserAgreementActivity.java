/*
 * User agreement screen that only sets its title and closes on the back arrow. Its body comes from
 * the layout alone. The activity itself receives the arrow's click and finishes.
 */
package com.bradavan.jingshuiqiszs.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.jingshuiqiszs.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 用户协议
 */
@EActivity(R.layout.activity_user_agreement)
public class UserAgreementActivity extends BaseActivity {

    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tvTitle;

    @AfterViews
    void setcontent() {
        tvTitle.setText(R.string.user_agreement);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered, so any other id is ignored.
        if (v.getId() == R.id.iv_nav_left) {
            finish();
        }
    }
}
