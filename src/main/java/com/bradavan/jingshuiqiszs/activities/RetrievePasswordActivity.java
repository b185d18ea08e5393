/*
 * Lets the user reset a password with a phone number and an SMS verification code, titled as
 * "forgot" or "modify" by an intent extra. A single click handler routes taps to hiding the
 * keyboard, sending a code, going back or submitting. Sending and submitting first copy the
 * trimmed text fields into the phone, code and password fields, validate them in order, then call
 * the remote service on an I/O thread and handle the result on the main thread. After a code is
 * sent, a background countdown thread posts to the handler once a second, so the send button shows
 * the seconds left and is enabled again at zero.
 */
package com.bradavan.jingshuiqiszs.activities;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.jingshuiqiszs.R;
import com.bradavan.jingshuiqiszs.result.BaseResult;
import com.bradavan.jingshuiqiszs.retrofit.ParamsHelper;
import com.bradavan.jingshuiqiszs.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqiszs.retrofit.WaterCleanService;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.utils.Activitystack;
import com.bradavan.jingshuiqiszs.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//找回密码
@EActivity(R.layout.activity_retrievepassword)
public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.rootview)
    View rootview;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.iv_nav_left)
    ImageView ivNavLeft;
    @ViewById(R.id.et_phone)
    EditText etPhone;
    @ViewById(R.id.et_validation_code)
    EditText etValidationCode;
    @ViewById(R.id.btn_send_validation)
    Button btnSendValidation;
    @ViewById(R.id.et_registered_password)
    EditText etPassword;
    @ViewById(R.id.btn_determine)
    Button btnDetermine;
    /**
     * Trimmed input text, refreshed by the getter methods just before each validation; each stays
     * null until its field is first read.
     */
    private String password;
    private String validationCode;
    private String phone;
    /**
     * Starts true and is flipped by each tap on the password hint icon.
     */
    private boolean registeredPasswordIsHint = true;

    //1.找回密码，其他为修改密码
    public static final String EXTRA_TYPE = "extra_type";
    /**
     * The extra is compared only with this value; any other value, including 0 when the extra is
     * absent, gets the modify-password title, and both modes then run the same flow.
     */
    public static final int TYPE_FORGET_PASSWORD = 1;

    @AfterViews
    void setcontent() {

        int intExtra = getIntent().getIntExtra(EXTRA_TYPE, 0);
        if (TYPE_FORGET_PASSWORD == intExtra) {
            tvTitle.setText(R.string.forget_password);
        } else {
            tvTitle.setText(R.string.modify_password);
        }

        rootview.setOnClickListener(this);
        btnSendValidation.setOnClickListener(this);
        ivNavLeft.setOnClickListener(this);

        btnDetermine.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rootview:
                // Uses the tapped view's window token; the flags value 0 asks for no special
                // hiding behaviour.
                closeKeyboard(v);

                break;
            case R.id.iv_password_hint:
                // Flip first, then apply: when the flag becomes true the transformation is removed
                // so the characters show as typed, and when it becomes false they are masked
                // again.
                registeredPasswordIsHint = !registeredPasswordIsHint;
                if (registeredPasswordIsHint) {
                    etPassword.setTransformationMethod(null);
                } else {
                    etPassword.setTransformationMethod(new PasswordTransformationMethod());
                }


                break;

            case R.id.btn_send_validation:
                // The phone field must be read first, because sendVerificationCode validates the
                // stored phone string and not the EditText.
                getPhone();
                sendVerificationCode();

                break;
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.btn_determine:
                commit();

                break;
        }
    }


    /**
     * Checks run in a fixed order and the first failure shows a toast and stops: empty phone,
     * phone format, empty code, empty password, then a password under 6 characters after trimming.
     * For example, "  12345 " trims to "12345", has length 5, and is rejected.
     */
    private void commit() {
        getPhone();
        getValidationCode();
        getRegisteredPassword();

        if (TextUtils.isEmpty(phone)) {
            MyToast.showToas("手机号码不能为空");
            return;
        }
        boolean mobilePhone = StringUtils.isMobilePhone(phone);
        if (!mobilePhone) {
            MyToast.showToas("手机号码格式不正确");
            return;
        }
        if (TextUtils.isEmpty(validationCode)) {
            MyToast.showToas("请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            MyToast.showToas("请设置密码");
            return;
        }
        if (password.length() < 6) {
            MyToast.showToas("密码长度不符合要求");
            return;
        }

        WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);
        // The reset request is built with the register parameter builder from the phone, password
        // and code.
        Observable<BaseResult> baseResultObservable = waterCleanService.resetPassword(ParamsHelper.buildRegisterParams(phone, password, validationCode));
        baseResultObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.showToas("网络错误");
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {

                        // An errcode of 0 means success; any other code shows the server's errmsg
                        // and leaves the screen open.
                        if (baseResult.errcode == 0) {
                            MyToast.showToas("密码设置成功");
                            countDown();
                            // On success, every activity on the stack is finished and a fresh
                            // login screen is started.
                            Activitystack.finishAll();

                            LoginActivity_.intent(RetrievePasswordActivity.this).start();


                        } else {
                            MyToast.showToas(baseResult.errmsg);
                        }

                    }
                });

    }

    //发送验证码
    void sendVerificationCode() {
        // The button is disabled at once so repeated taps cannot send several requests. Each early
        // return and each failed response enables it again, while a success leaves it disabled for
        // the countdown to release.
        btnSendValidation.setEnabled(false);
        if (TextUtils.isEmpty(phone)) {
            MyToast.showToas("手机号码不能为空!");
            btnSendValidation.setEnabled(true);
            return;
        }
        boolean mobilePhone = StringUtils.isMobilePhone(phone);
        if (!mobilePhone) {
            MyToast.showToas("手机号码格式不正确!");
            btnSendValidation.setEnabled(true);
            return;
        }
        WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);
        Observable<BaseResult> captcha = waterCleanService.captcha(ParamsHelper.buildCaptchaParams(phone, "2"));
        captcha.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.showToas("网络错误");
                        btnSendValidation.setEnabled(true);
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        if (baseResult.errcode == 0) {
                            MyToast.showToas("获取验证码成功");
                            // The countdown holds the button disabled until its last message,
                            // which carries 0.
                            countDown();
                        } else {
                            MyToast.showToas(baseResult.errmsg);
                            btnSendValidation.setEnabled(true);

                        }
                    }
                });
    }


    public void getPhone() {
        phone = etPhone.getText().toString().trim();
    }


    public void getRegisteredPassword() {
        password = etPassword.getText().toString().trim();
    }


    public void getValidationCode() {
        validationCode = etValidationCode.getText().toString().trim();
    }


    /**
     * Created during field initialisation on the main thread, so messages sent from the countdown
     * thread are handled there. Each message's obj is the boxed seconds left. For 0 the label
     * first reads "重新发送(0)" and is then replaced at once by the send label, and the button is
     * enabled again.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int i = (int) msg.obj;
            btnSendValidation.setText("重新发送(" + i + ")");
            if (i <= 0) {
                btnSendValidation.setText("发送验证码");
                btnSendValidation.setEnabled(true);
            }
        }
    };


    /**
     * Posts 61 messages, from 60 down to 0, one second apart, so the button is locked for about a
     * minute. Each call starts a new thread, which stops early once this screen is destroyed.
     */
    public void countDown() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 60; i >= 0 && !isDestroyed(); i--) {
                    Message message = Message.obtain();
                    message.obj = i;
                    handler.sendMessage(message);
                    SystemClock.sleep(1000);

                }
            }
        }).start();
    }


    //关闭键盘
    void closeKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }
}
