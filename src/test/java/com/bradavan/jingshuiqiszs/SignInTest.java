package com.bradavan.jingshuiqiszs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bradavan.jingshuiqiszs.activities.LoginActivity_;
import com.bradavan.jingshuiqiszs.activities.MainActivity_;
import com.bradavan.jingshuiqiszs.db.User;

import org.junit.Test;

public class SignInTest extends AppTestCase {

    @Test
    public void signInSavesTheUserAndOpensTheDeviceList() throws Exception {
        LoginActivity_ login = start(LoginActivity_.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();

        waitFor(() -> App.getInstance().getCurrentUser() != null);
        User user = User.getCurrentUser();
        assertEquals("13800000001", user.phone);
        assertEquals(1, user.type);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void shortPasswordIsRefused() throws Exception {
        LoginActivity_ login = start(LoginActivity_.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("12345");
        login.findViewById(R.id.btn_login).performClick();
        settle();
        assertEquals(login.getString(R.string.passworid_length_error), latestToast());
        assertNull(App.getInstance().getCurrentUser());
    }
}
