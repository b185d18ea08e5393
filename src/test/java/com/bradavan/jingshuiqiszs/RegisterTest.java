/*
 * Drives the sign-up, password-reset, change-password and user-agreement screens through
 * Robolectric against the stub `WaterServer` held in the inherited `server`. Each test clicks
 * buttons and then waits with `waitFor` or `settle` for the asynchronous answer before checking
 * toasts, button states, the server's `codes` and `accounts` maps and stored preferences. `next`
 * follows the last activity an activity started into a freshly built one, so tests can walk from
 * screen to screen.
 */
package com.bradavan.jingshuiqiszs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavan.jingshuiqiszs.activities.LoginActivity_;
import com.bradavan.jingshuiqiszs.activities.MainActivity_;
import com.bradavan.jingshuiqiszs.activities.RegisterActivity_;
import com.bradavan.jingshuiqiszs.activities.RetrievePasswordActivity;
import com.bradavan.jingshuiqiszs.activities.RetrievePasswordActivity_;
import com.bradavan.jingshuiqiszs.activities.UserAgreementActivity_;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.utils.Sp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.server.WaterServer;

public class RegisterTest extends AppTestCase {

    /**
     * The cast fails with `ClassCastException` if the id belongs to a view that is not an
     * `EditText`.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The password screen is one class for both the forgotten-password and change-password modes,
     * so its title is what tells the modes apart.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Starts the screen the activity opened last.
     */
    private static Activity next(Activity from) {
        // Robolectric records each started intent, and this call takes the newest one off that
        // record, so calling `next` twice on the same activity does not give the same screen
        // again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The intent is handed to the new activity, so its `getIntent()` extras match what the
            // starting screen put in.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class named in the intent that cannot be loaded turns into a test failure rather
            // than a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void registerWithTheSmsCodeFillsInTheSignInPhone() throws Exception {
        String phone = "13900000001";
        RegisterActivity_ register = start(RegisterActivity_.class);
        Button send = register.findViewById(R.id.btn_send_validation);
        // Every text the send button shows is collected here. This works because `Button` is a
        // `TextView` and accepts a `TextWatcher`.
        List<String> labels = new ArrayList<>();
        send.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                labels.add(s.toString());
            }
        });
        type(register, R.id.et_phone, phone);
        send.performClick();
        // The button is disabled while the resend countdown runs, and `waitFor` returns once it is
        // enabled again.
        assertFalse(send.isEnabled());
        waitFor(() -> send.isEnabled());
        // The first label shows the countdown starting at 60, and the last label is back to the
        // plain send text.
        assertEquals(register.getString(R.string.again_send) + "(60)", labels.get(0));
        assertEquals(register.getString(R.string.send), labels.get(labels.size() - 1));
        // The stub server keeps the code it sent to each phone, so the test can read it instead of
        // receiving an SMS.
        String code = server.codes.get(phone);

        // The leading "x" makes the code wrong, so registering must fail with an error toast and
        // leave no account.
        type(register, R.id.et_validation_code, "x" + code);
        type(register, R.id.et_registered_password, "secret1");
        register.findViewById(R.id.btn_registered).performClick();
        waitFor(() -> "验证码错误".equals(latestToast()));
        assertFalse(server.accounts.containsKey(phone));

        // The right code on the same screen then succeeds, showing that a failed attempt does not
        // spoil the form.
        type(register, R.id.et_validation_code, code);
        register.findViewById(R.id.btn_registered).performClick();
        waitFor(register::isFinishing);
        assertEquals(register.getString(R.string.registered_success), latestToast());
        assertEquals("secret1", server.accounts.get(phone).password);
        // Registering stores the phone under `LOGIN_PHONE`, and a newly opened sign-in screen
        // reads it into its phone field.
        assertEquals(phone, Sp.getSpInstance().getString(Constants.LOGIN_PHONE));

        LoginActivity_ login = start(LoginActivity_.class);
        assertEquals(phone, ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
    }

    @Test
    public void invalidPhoneOrShortPasswordIsRefused() throws Exception {
        RegisterActivity_ register = start(RegisterActivity_.class);
        type(register, R.id.et_phone, "12345678901");
        type(register, R.id.et_validation_code, "123456");
        type(register, R.id.et_registered_password, "secret1");
        register.findViewById(R.id.btn_send_validation).performClick();
        assertEquals(register.getString(R.string.error_invalid_phone), latestToast());
        // A refused phone sends no request and starts no countdown, so the send button stays
        // enabled.
        assertTrue(register.findViewById(R.id.btn_send_validation).isEnabled());
        register.findViewById(R.id.btn_registered).performClick();
        assertEquals(register.getString(R.string.error_invalid_phone), latestToast());

        type(register, R.id.et_phone, "13900000002");
        // The padded value has seven characters yet gets the length error, so surrounding spaces
        // do not count toward the password length.
        type(register, R.id.et_registered_password, " 12345 ");
        register.findViewById(R.id.btn_registered).performClick();
        assertEquals(register.getString(R.string.passworid_length_error), latestToast());
        // Lets any pending request run before checking that nothing reached the server.
        settle();
        assertFalse(server.codes.containsKey("12345678901"));
        assertFalse(server.accounts.containsKey("13900000002"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        String phone = "13900000003";
        // The account is put into the server's map directly, and the test later reads the same
        // object to see the new password.
        WaterServer.Account account = new WaterServer.Account();
        account.phone = phone;
        account.password = "oldpass";
        server.accounts.put(phone, account);

        LoginActivity_ login = start(LoginActivity_.class);
        login.findViewById(R.id.tv_forget_password).performClick();
        Activity retrieve = next(login);
        assertEquals(RetrievePasswordActivity_.class, retrieve.getClass());
        // A missing extra would read as 0, so this checks that the sign-in screen set the
        // forgotten-password type.
        assertEquals(RetrievePasswordActivity.TYPE_FORGET_PASSWORD,
                retrieve.getIntent().getIntExtra(RetrievePasswordActivity.EXTRA_TYPE, 0));
        assertEquals(login.getString(R.string.forget_password), title(retrieve));
        login.finish();

        type(retrieve, R.id.et_phone, phone);
        retrieve.findViewById(R.id.btn_send_validation).performClick();
        // Waits until the server has issued a code for this phone, then types that code in.
        waitFor(() -> server.codes.containsKey(phone));
        type(retrieve, R.id.et_validation_code, server.codes.get(phone));
        type(retrieve, R.id.et_registered_password, "newpass1");
        retrieve.findViewById(R.id.btn_determine).performClick();
        waitFor(() -> "newpass1".equals(account.password));
        // The toast is posted after the server's answer, so pending work must run before
        // `latestToast` is read.
        settle();
        assertEquals("密码设置成功", latestToast());
        assertTrue(retrieve.isFinishing());

        // After a successful reset, the password screen finishes and opens the sign-in screen.
        // Signing in there with the new password proves the change took effect.
        Activity signIn = next(retrieve);
        assertEquals(LoginActivity_.class, signIn.getClass());
        type(signIn, R.id.et_phone, phone);
        type(signIn, R.id.et_password, "newpass1");
        signIn.findViewById(R.id.btn_login).performClick();
        waitFor(() -> App.getInstance().getCurrentUser() != null);
        assertEquals(phone, App.getInstance().getCurrentUser().phone);
    }

    @Test
    public void changePasswordRowOpensTheModifyScreen() throws Exception {
        signIn("13900000004");
        MainActivity_ main = start(MainActivity_.class);
        main.openMenu();
        main.findViewById(R.id.tv_menu_change_password).performClick();
        Activity retrieve = next(main);
        assertEquals(RetrievePasswordActivity_.class, retrieve.getClass());
        // Opened from the menu, the same password screen carries the change-password title
        // instead.
        assertEquals(main.getString(R.string.modify_password), title(retrieve));
        main.finish();
    }

    @Test
    public void userAgreementLinkOpensTheAgreement() throws Exception {
        RegisterActivity_ register = start(RegisterActivity_.class);
        register.findViewById(R.id.tv_user_agreement).performClick();
        Activity agreement = next(register);
        assertEquals(UserAgreementActivity_.class, agreement.getClass());
        assertEquals(register.getString(R.string.user_agreement), title(agreement));
    }
}
