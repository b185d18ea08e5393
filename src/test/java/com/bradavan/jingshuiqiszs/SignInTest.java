/*
 * Checks how the app starts and how signing in and out work. The check relies on two separate
 * records of the user: the in-memory current user on `App`, and the stored `User` rows whose
 * `type` the tests read. `launch` imitates a cold start by clearing the in-memory user, running
 * `App.onCreate` again and building the manifest's launcher activity, so anything that survives it
 * came from storage. The sign-in tests wait for the asynchronous answer, then check the stored
 * row, the started intent and whether the screen finished.
 */
package com.bradavan.jingshuiqiszs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bradavan.jingshuiqiszs.activities.LoginActivity_;
import com.bradavan.jingshuiqiszs.activities.MainActivity_;
import com.bradavan.jingshuiqiszs.db.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SignInTest extends AppTestCase {

    /**
     * Starts the app as the phone does: a new process (App_.onCreate), then the launcher intent.
     */
    private static Activity launch() throws Exception {
        App app = App.getInstance();
        // Without this, the user kept from an earlier sign-in would still be in memory, and the
        // launch would not test restoring from storage.
        app.setCurrentUser(null);   // memory is lost with the old process
        app.onCreate();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Lets the launcher screen's start-up work run, including a hand-over to another screen,
        // before the caller inspects it.
        settle();
        return activity;
    }

    @Test
    public void startShowsTheSignInScreen() throws Exception {
        // The app under test is the `App_` subclass, and `App.getInstance()` returns that same
        // object.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App_);
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        // The `city.db` database file is already in place by the time a test starts.
        assertTrue(App.getInstance().getDatabasePath("city.db").exists());

        Activity activity = launch();
        assertEquals(LoginActivity_.class, activity.getClass());
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void signInSavesTheUserAndOpensTheDeviceList() throws Exception {
        LoginActivity_ login = start(LoginActivity_.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();

        waitFor(() -> App.getInstance().getCurrentUser() != null);
        // Reads the stored row, not the in-memory user, so this checks that the sign-in was saved.
        User user = User.getCurrentUser();
        assertEquals("13800000001", user.phone);
        // A signed-in user's row has type 1; signing out sets it to 2, as the sign-out test
        // checks.
        assertEquals(1, user.type);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyPhoneOrShortPasswordIsRefused() throws Exception {
        LoginActivity_ login = start(LoginActivity_.class);
        EditText phone = login.findViewById(R.id.et_phone);
        EditText password = login.findViewById(R.id.et_password);

        // A phone of only spaces counts as empty.
        phone.setText("  ");
        password.setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        settle();
        assertEquals(login.getString(R.string.phone_isempty), latestToast());

        phone.setText("13800000001");
        // Surrounding spaces do not count toward the password length, so this seven-character
        // value is still too short.
        password.setText(" 12345 ");
        login.findViewById(R.id.btn_login).performClick();
        settle();
        assertEquals(login.getString(R.string.passworid_length_error), latestToast());
        // A refused sign-in leaves no user either in memory or in storage.
        assertNull(App.getInstance().getCurrentUser());
        assertNull(User.getCurrentUser());
    }

    @Test
    public void startWhileSignedInOpensTheDeviceList() throws Exception {
        User user = signIn("13800000003");

        Activity activity = launch();
        // `launch` cleared memory, so a matching uid shows the signed-in user was restored from
        // storage.
        assertEquals(user.uid, App.getInstance().getCurrentUser().uid);
        // A signed-in start finishes the launcher screen and opens the device list in its place.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signOutSavesTheUserAndShowsSignInAgain() throws Exception {
        User user = signIn("13800000004");
        MainActivity_ main = start(MainActivity_.class);
        main.openMenu();
        main.findViewById(R.id.tv_menu_log_out).performClick();
        settle();

        assertEquals(2, User.getUserById(user.uid).type);
        assertNull(App.getInstance().getCurrentUser());
        assertTrue(main.isFinishing());
        // The sign-in screen is started through the application rather than the main activity, so
        // the application's record of started intents is read here.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());

        Activity activity = launch();
        // After sign-out, a cold start stays on the sign-in screen.
        assertEquals(LoginActivity_.class, activity.getClass());
        assertFalse(activity.isFinishing());
    }
}
