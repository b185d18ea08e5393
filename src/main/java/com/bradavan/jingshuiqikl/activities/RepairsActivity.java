/*
 * Device repair screen that, once AndroidAnnotations has bound the views, sets the repair title
 * and registers itself as the back arrow's listener. Tapping the arrow finishes the activity and
 * returns to the screen beneath it.
 */
package com.bradavan.jingshuiqikl.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.jingshuiqikl.R;
import com.bradavan.jingshuiqiszs.activities.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 设备报修
 * Only the shared title bar; the back arrow closes the screen.
 */
@EActivity(R.layout.activity_repairs)
public class RepairsActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tvTitle;

    @AfterViews
    void setcontent() {
        tvTitle.setText(R.string.repairs_title);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, so any other id falls through the
        // switch and does nothing.
        switch (v.getId()) {
            case R.id.iv_nav_left:
                finish();
                break;
        }
    }
}
