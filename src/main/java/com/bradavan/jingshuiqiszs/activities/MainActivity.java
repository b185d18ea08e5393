/*
 * Hosts the device list in a drawer layout whose side menu leads to feedback, settings, password
 * change and sign-out. The device list fragment is added once into fl_content, and the fragment
 * opens the drawer through openMenu. Each menu tap closes the drawer before acting on the chosen
 * item.
 */
package com.bradavan.jingshuiqiszs.activities;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.bradavan.jingshuiqikl.activities.SettingActivity_;
import com.bradavan.jingshuiqiszs.App;
import com.bradavan.jingshuiqiszs.R;
import com.bradavan.jingshuiqiszs.fragment.DeviceManagerFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 主界面：设备列表，左侧菜单（意见反馈、设置、修改密码、退出登录）。
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity {

    @ViewById(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @ViewById(R.id.tv_menu_feedback)
    TextView tvMenuFeedback;
    @ViewById(R.id.tv_menu_setting)
    TextView tvMenuSetting;
    @ViewById(R.id.tv_menu_change_password)
    TextView tvMenuChangePassword;
    @ViewById(R.id.tv_menu_log_out)
    TextView tvMenuLogOut;

    @AfterViews
    void setcontent() {
        // A recreated activity gets its fragment back from the fragment manager.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
            // Adding only when the container is empty keeps a second copy of the list from being
            // stacked over the restored one.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, DeviceManagerFragment_.builder().build())
                    .commit();
        }
        // The activity itself serves as the listener for all four menu entries, which are told
        // apart by id in onClick.
        tvMenuFeedback.setOnClickListener(this);
        tvMenuSetting.setOnClickListener(this);
        tvMenuChangePassword.setOnClickListener(this);
        tvMenuLogOut.setOnClickListener(this);
    }

    /**
     * 打开左侧菜单（设备列表标题栏的左侧按钮）
     */
    public void openMenu() {
        // Without the slide animation, which only advances while the drawer is drawn.
        drawerLayout.openDrawer(GravityCompat.START, false);
    }

    @Override
    public void onClick(View v) {
        // The drawer closes at once, without animation, before any screen opens, so the menu is
        // already shut when the user comes back.
        drawerLayout.closeDrawer(GravityCompat.START, false);
        switch (v.getId()) {
            case R.id.tv_menu_feedback:
                FeedBackActivity_.intent(this).start();
                break;
            case R.id.tv_menu_setting:
                SettingActivity_.intent(this).start();
                break;
            case R.id.tv_menu_change_password:
                // Without EXTRA_TYPE the screen changes the password.
                RetrievePasswordActivity_.intent(this).start();
                break;
            case R.id.tv_menu_log_out:
                // App handles sign-out; the menu does nothing more here.
                App.getInstance().signOut();
                break;
        }
    }
}
