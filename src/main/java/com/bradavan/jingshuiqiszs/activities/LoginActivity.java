/*
 * Launch screen that either skips straight to the device list or signs the user in with phone and
 * password. The credentials are checked locally first, then passed to DtCloudManager.login. On
 * success the callback stores the uid and token in the local User record, remembers the phone in
 * preferences, sets the user as current in App and opens MainActivity. The phone field is refilled
 * on every resume from the value saved after registration.
 */
package com.bradavan.jingshuiqiszs.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.LoginResult;
import com.bradavan.jingshuiqiszs.App;
import com.bradavan.jingshuiqiszs.R;
import com.bradavan.jingshuiqiszs.business.RollerSkatesPrefs_;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.db.User;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.utils.Sp;
import com.bradavan.jingshuiqiszs.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 登录界面（启动页）。A user already signed in goes straight on to the device list.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewById(R.id.et_phone)
    EditText etPhone;
    @ViewById(R.id.et_password)
    EditText etPassword;
    @ViewById(R.id.btn_login)
    Button btnLogin;
    @ViewById(R.id.tv_register)
    TextView tvRegister;
    @ViewById(R.id.tv_forget_password)
    TextView tvForgetPassword;
    /**
     * Preferences generated by AndroidAnnotations; on a successful login the phone is written into
     * userName.
     */
    @Pref
    RollerSkatesPrefs_ prefs;

    @AfterViews
    void setcontent() {
        // Only a user still signed in (type 1 in the database) goes on; a lost session saves type 2.
        if (User.getCurrentUser() != null) {
            // The return skips wiring the buttons, since this activity finishes at once and shows
            // nothing.
            MainActivity_.intent(this).start();
            finish();
            return;
        }
        btnLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册成功后保存的手机号
        String phone = Sp.getSpInstance().getString(Constants.LOGIN_PHONE);
        if (!StringUtils.isEmpty(phone)) {
            etPhone.setText(phone);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register:
                RegisterActivity_.intent(this).start();
                break;
            case R.id.tv_forget_password:
                RetrievePasswordActivity_.intent(this)
                        .extra(RetrievePasswordActivity.EXTRA_TYPE, RetrievePasswordActivity.TYPE_FORGET_PASSWORD)
                        .start();
                break;
        }
    }

    private void login() {
        String phone = etPhone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            MyToast.showToas(getString(R.string.phone_isempty));
            return;
        }
        // Trimmed as at registration.
        String password = etPassword.getText().toString().trim();
        // Any password shorter than six characters after trimming is rejected before contacting
        // the cloud; "12345 " trims to five and is refused.
        if (password.length() < 6) {
            MyToast.showToas(getString(R.string.passworid_length_error));
            return;
        }
        DtCloudManager.login(phone, password, mLoginCallback);
    }

    private DTIOperateCallback<LoginResult> mLoginCallback = new DTIOperateCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult data, int reqId) {
            // Any throw while reading uid and token, or inside loginSuccess, is caught and shown
            // as a login failure instead of crashing the screen.
            try {
                final String uid = data.getData().getUid();
                final String token = data.getData().getToken();
                loginSuccess(uid, token);
            } catch (Throwable e) {
                e.printStackTrace();
                MyToast.showToas(getString(R.string.login_failed));
            }
        }

        @Override
        public void onFail(Object userTag, int errorCode, String errorMsg) {
            // The cloud's own error code and message are ignored; every failure shows the same
            // wrong-account-or-password text.
            MyToast.showToas(getString(R.string.login_failed) + ",密码或账号错误");
        }
    };

    private void loginSuccess(String uid, String token) {
        String phone = etPhone.getText().toString().trim();
        // An existing record for this uid is reused, so a nickname set earlier survives; the phone
        // becomes the nickname only when none is stored.
        User user = User.getUserById(uid);
        if (user == null) {
            user = new User();
            user.uid = uid;
        }
        if (user.nickname == null) {
            user.nickname = phone;
        }
        user.token = token;
        user.phone = phone;
        // Type 1 marks this user as signed in, which is what the startup check looks for on the
        // next launch.
        user.type = 1;
        user.save();

        prefs.userName().put(phone);
        App.getInstance().setCurrentUser(user);

        MainActivity_.intent(this).start();
        // Finishing the login screen means Back from the device list leaves the app instead of
        // returning here.
        finish();
    }
}
