/*
 * Registers a new account by phone number. The user first requests a verification code, which
 * disables the send button and starts a 60-second countdown driven by a background thread posting
 * to handler; the user then submits phone, code and password. Both steps validate the phone
 * locally first, run the request on the IO scheduler and handle the result on the main thread. A
 * successful registration saves the phone under Constants.LOGIN_PHONE and closes the screen. The
 * class also holds a login callback that turns a uid and token into a saved User and opens the
 * main screen.
 */
package com.bradavan.jingshuiqiszs.activities;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.LoginResult;
import com.bradavan.jingshuiqiszs.App;
import com.bradavan.jingshuiqiszs.R;
import com.bradavan.jingshuiqiszs.business.RollerSkatesPrefs_;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.db.User;
import com.bradavan.jingshuiqiszs.result.BaseResult;
import com.bradavan.jingshuiqiszs.result.RegisterResult;
import com.bradavan.jingshuiqiszs.retrofit.ParamsHelper;
import com.bradavan.jingshuiqiszs.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqiszs.retrofit.WaterCleanService;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.utils.Sp;
import com.bradavan.jingshuiqiszs.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    @ViewById(R.id.et_phone)
    EditText etPhone;
    @ViewById(R.id.btn_send_validation)
    Button btnSendValidation;
    @ViewById(R.id.et_registered_password)
    EditText etRegisteredPassword;
    @ViewById(R.id.btn_registered)
    Button btnRegistered;
    @ViewById(R.id.iv_nav_left)
    ImageView ivNavLeft;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.tv_user_agreement)
    TextView tvUserAgreement;
    /**
     * Generated preferences accessor; loginSuccess stores the phone as userName in it.
     */
    @Pref
    RollerSkatesPrefs_ prefs;
    @ViewById(R.id.et_validation_code)
    EditText etValidationCode;

    /**
     * Runs after views are injected; every clickable view routes to onClick.
     */
    @AfterViews
    void setcontent() {
        tvTitle.setText(R.string.register);
        ivNavLeft.setOnClickListener(this);
        btnSendValidation.setOnClickListener(this);
        btnRegistered.setOnClickListener(this);
        tvUserAgreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_validation:
                sendVerificationCode();
                break;
            case R.id.btn_registered:
                register();
                break;
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.tv_user_agreement:
                UserAgreementActivity_.intent(this).start();
                break;
        }
    }

    void sendVerificationCode() {
        // Disabled before validation so a double tap sends one request. Each failure path below
        // re-enables it, while success leaves it off until the countdown ends.
        btnSendValidation.setEnabled(false);
        String phone = etPhone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            MyToast.showToas(getResources().getString(R.string.phone_isempty));
            btnSendValidation.setEnabled(true);
            return;
        }
        boolean isMobilePhone = StringUtils.isMobilePhone(phone);
        if (!isMobilePhone) {
            MyToast.showToas(getResources().getString(R.string.error_invalid_phone));
            btnSendValidation.setEnabled(true);
            return;
        }
        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
        Observable<BaseResult> captcha = service.captcha(ParamsHelper.buildCaptchaParams(phone, "1"));
        captcha.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.showToas(getResources().getString(R.string.net_error));
                        btnSendValidation.setEnabled(true);
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        if (baseResult.errcode == 0) {
                            MyToast.showToas(getResources().getString(R.string.getcode_success));
                            // The button stays disabled here; handler re-enables it when the count
                            // reaches 0.
                            countDown();
                        } else {
                            MyToast.showToas(baseResult.errmsg);
                            btnSendValidation.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * update the button. Each message carries the remaining seconds: 60 shows the resend text with
     * "(60)", and at 0 the label becomes the send text and the button is enabled again.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int i = (Integer) msg.obj;
            btnSendValidation.setText(getString(R.string.again_send) + "(" + i + ")");
            if (i <= 0) {
                btnSendValidation.setText(R.string.send);
                btnSendValidation.setEnabled(true);
            }
        }
    };

    /**
     * Sends one message per second counting from 60 to 0, 61 messages over roughly a minute. It
     * stops early once this screen is destroyed.
     */
    public void countDown() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 60; i >= 0 && !isDestroyed(); i--) {
                    // Message.obtain takes a pooled message; the Integer boxed into obj is what
                    // handleMessage unboxes.
                    Message message = Message.obtain();
                    message.obj = i;
                    handler.sendMessage(message);
                    SystemClock.sleep(1000);
                }
            }
        }).start();
    }

    private void register() {
        // Checks run in the order phone, code, password; the first failure shows its toast and
        // returns without any request.
        String phone = etPhone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            MyToast.showToas(getResources().getString(R.string.phone_isempty));
            return;
        }
        boolean isMobilePhone = StringUtils.isMobilePhone(phone);
        if (!isMobilePhone) {
            MyToast.showToas(getResources().getString(R.string.error_invalid_phone));
            return;
        }
        String validationCode = etValidationCode.getText().toString().trim();
        if (TextUtils.isEmpty(validationCode)) {
            MyToast.showToas(getString(R.string.input_code));
            return;
        }
        String registeredPassword = etRegisteredPassword.getText().toString().trim();
        if (TextUtils.isEmpty(registeredPassword)) {
            MyToast.showToas(getString(R.string.set_Password));
            return;
        }
        // Length is measured after trim: "  abc12  " becomes "abc12", which has 5 characters and
        // is rejected.
        if (registeredPassword.length() < 6) {
            MyToast.showToas(getString(R.string.passworid_length_error));
            return;
        }

        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
        Observable<RegisterResult> register = service.register(ParamsHelper.buildRegisterParams(phone, registeredPassword, validationCode));
        register.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<RegisterResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.showToas(getResources().getString(R.string.net_error));
                    }

                    @Override
                    public void onNext(RegisterResult registerResult) {
                        // Only errcode 0 succeeds, and otherwise the server's errmsg is shown as
                        // is. On success the phone is saved under LOGIN_PHONE before finish()
                        // closes this screen.
                        if (registerResult.errcode == 0) {
                            MyToast.showToas(getString(R.string.registered_success));
                            Sp.getSpInstance().putString(Constants.LOGIN_PHONE, phone);
                            finish();
                        } else {
                            MyToast.showToas(registerResult.errmsg);
                        }
                    }
                });
    }

    /**
     * Reads uid and token from a login response. Any exception while reading them, such as a null
     * data block, is caught and shown as a login failure.
     */
    private DTIOperateCallback<LoginResult> mLoginCallback = new DTIOperateCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult data, int reqId) {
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
            // Every error code gets the same message, with added text saying the password or
            // account is wrong.
            MyToast.showToas(getString(R.string.login_failed) + ",密码或账号错误");
        }
    };

    /**
     * Updates or creates the local User: an existing record for the uid is reused, otherwise a new
     * one is given that uid.
     */
    private void loginSuccess(String uid, String token) {
        String phone = etPhone.getText().toString().trim();
        User user = User.getUserById(uid);
        if (user == null) {
            user = new User();
            user.uid = uid;
        }
        // The phone becomes the nickname only when none is set, so an existing nickname survives a
        // new login; token, phone and type 1 are overwritten each time.
        if (user.nickname == null) {
            user.nickname = phone;
        }
        user.token = token;
        user.phone = phone;
        user.type = 1;
        user.save();

        // The saved user becomes current before MainActivity_ starts, and finish() removes this
        // screen so Back does not return to it.
        prefs.userName().put(phone);
        App.getInstance().setCurrentUser(user);

        MainActivity_.intent(this).start();
        finish();
    }
}
