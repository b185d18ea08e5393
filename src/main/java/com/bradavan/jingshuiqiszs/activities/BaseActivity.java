/*
 * Base for the app's screens. On creation it makes the status bar translucent on API 19 and later
 * unless a subclass opts out, and it registers the activity with Activitystack, from which
 * onDestroy removes it. startActivity, startActivityForResult and finish apply slide transitions,
 * which the setters can change or turn off for each instance. It also records whether the screen
 * is resumed and keeps at most one progress dialog open at a time.
 */
package com.bradavan.jingshuiqiszs.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bradavan.dialogutils.NetworkProgressDialog;
import com.bradavan.jingshuiqiszs.R;
import com.bradavan.jingshuiqiszs.utils.Activitystack;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Instance log tag shared with subclasses, which can reassign it.
     */
    public String TAG = "TTTTTT";
    private boolean hasStartAnim = true, hasFinishAnim = true;// 是否需要开启界面切换动画
    private int startEnterAnim = R.anim.ui_enter_right_to_left, startExitAnim = R.anim.ui_exit_right_to_left;//开启界面的切换动画
    private int finishEnterAnim = R.anim.ui_enter_left_to_right, finishExitAnim = R.anim.ui_exit_left_to_right;//关闭界面的切换动画
    /**
     * True only between onResume and onPause.
     */
    private boolean isActivityResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses can override isTranslucentStatus to return false and keep an opaque status
        // bar; FLAG_TRANSLUCENT_STATUS needs API 19.
        if (isTranslucentStatus()) {
            if (Build.VERSION.SDK_INT >= 19) {
                //透明状态栏
                Window window = getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams
                        .FLAG_TRANSLUCENT_STATUS);
            }
        }
        // Paired with removeActivity in onDestroy, so Activitystack holds only screens that have
        // not yet been destroyed.
        Activitystack.addActivity(BaseActivity.this);
    }

    public boolean isTranslucentStatus() {
        return true;
    }

    public boolean isSystemBarTintEnable() {
        return true;
    }

    public void setHasStartAnim(boolean hasStartAnim) {
        this.hasStartAnim = hasStartAnim;
    }

    public void setStartEnterAnim(int startEnterAnim) {
        this.startEnterAnim = startEnterAnim;
    }

    public void setStartExitAnim(int startExitAnim) {
        this.startExitAnim = startExitAnim;
    }

    public void setHasFinishAnim(boolean hasFinishAnim) {
        this.hasFinishAnim = hasFinishAnim;
    }

    public void setFinishEnterAnim(int finishEnterAnim) {
        this.finishEnterAnim = finishEnterAnim;
    }

    public void setFinishExitAnim(int finishExitAnim) {
        this.finishExitAnim = finishExitAnim;
    }

    @Override
    public void startActivity(Intent intent) {
        // overridePendingTransition takes effect only when called right after starting or
        // finishing, which is why it follows the super call here, in startActivityForResult and in
        // finish.
        super.startActivity(intent);
        if (hasStartAnim) {
            overridePendingTransition(startEnterAnim, startExitAnim);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (hasStartAnim) {
            overridePendingTransition(startEnterAnim, startExitAnim);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityResumed = false;
    }

    @Override
    protected void onDestroy() {
        Activitystack.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        if (hasFinishAnim) {
            overridePendingTransition(finishEnterAnim, finishExitAnim);
        }
    }

    public boolean isActivityResumed() {
        return isActivityResumed;
    }


    @Override
    public void onClick(View v) {

    }

    private NetworkProgressDialog progressDialog;

    public void showProgressDialog(int textRes, boolean cancelableOnBack, boolean canceledOnTouchOutside) {
        showProgressDialog(getString(textRes), cancelableOnBack, canceledOnTouchOutside);
    }

    /**
     * Closes any earlier dialog first, so at most one is open; each call creates a new dialog.
     */
    public void showProgressDialog(String text, boolean cancelableOnBack, boolean canceledOnTouchOutside) {
        closeProgressDialog();
        progressDialog = new NetworkProgressDialog(this);
        progressDialog.setProgressText(text);
        progressDialog.setCancelable(cancelableOnBack);
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        progressDialog.show();
    }

    /**
     * Can be called when no dialog exists; the reference is cleared even if the dialog was already
     * dismissed.
     */
    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        progressDialog = null;
    }

}
