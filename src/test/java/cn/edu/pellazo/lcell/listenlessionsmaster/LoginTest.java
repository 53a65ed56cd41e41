/*
 * Robolectric tests of the login screen against the stub backend, each starting logged out. logIn
 * fills both fields, ticks the terms box, sets the remember box and clicks login. The tests then
 * check which screen was started, what went into shared preferences and the application's static
 * user and area maps, what the server recorded, and which toast appeared. Toasts that follow a
 * server answer are awaited, while those for empty fields are read at once.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.edu.pellazo.lcell.listenlessionsmaster.account.AccessTokenEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.SPUtil;

import com.google.gson.Gson;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Lets tests read what the stub recorded, such as tokens, login counts and failed attempts.
     */
    private static StubServer server;
    /**
     * The application context, used to resolve string resources and read shared preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @Before
    public void notLoggedIn() {
        Backend.logOut();
    }

    /**
     * The terms box is always ticked, so the remember box is the only choice a test makes.
     */
    private void logIn(LoginActivity login, String name, String password, boolean remember) {
        ((EditText) login.findViewById(R.id.user_activity_login)).setText(name);
        ((EditText) login.findViewById(R.id.password_activity_login)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_user_private)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.check_user)).setChecked(remember);
        login.findViewById(R.id.login_activity_login).performClick();
    }

    private void waitForToast(int message) {
        String text = context.getString(message);
        // The expected text is resolved once, and each poll compares it with the latest toast,
        // which appears only after the server answers.
        Backend.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passwordLoginOpensHomeAndRemembersTheAccount() {
        LoginActivity login = Backend.openLogin();
        logIn(login, "teacher1", "secret1", true);

        assertEquals(MainActivity.class.getName(), Backend.nextStarted(login).getComponent().getClassName());
        assertEquals("10001", ApplicationUtil.user.getId());
        // The token is stored as JSON under access_token, and the server must know the access
        // token it holds.
        AccessTokenEntity token = new Gson().fromJson((String) SPUtil.get(context, "access_token", ""), AccessTokenEntity.class);
        assertNotNull(server.state().token(token.getAccessToken()));
        // Login counts reach the server asynchronously, so the test waits for them.
        Backend.waitUntil(() -> server.state().loginCount("10001") > 0);
        // Remembering writes a flag and the user name to this preferences file.
        SharedPreferences remembered = context.getSharedPreferences("tingke_userinfo", 0);
        assertTrue(remembered.getBoolean("boo", false));
        assertEquals("teacher1", remembered.getString("username", null));
        // every login loads the areas as a province, city and county tree
        Backend.waitUntil(() -> ApplicationUtil.mapCity.containsKey("4401"));
        assertEquals(2, ApplicationUtil.mapProvince.get("44").getCityList().size());
        assertEquals(2, ApplicationUtil.mapCity.get("4401").getDistrictList().size());
    }

    @Test
    public void wrongPasswordAndUnknownAccountGetTheirOwnMessages() {
        LoginActivity login = Backend.openLogin();
        logIn(login, "teacher1", "wrong", false);
        // A wrong password and an unknown account each get their own message; neither sets a user
        // or starts a screen.
        waitForToast(R.string.password_error);

        logIn(login, "nobody-here", "secret1", false);
        waitForToast(R.string.username_null_password_error);
        assertNull(ApplicationUtil.user);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void moreThanFiveFailuresOpenTheCaptcha() {
        LoginActivity login = Backend.openLogin();
        // Each attempt waits until the server has counted exactly i failures, so attempts do not
        // overlap. After the sixth failure, more than five, the captcha screen must have been
        // started.
        for (int i = 1; i <= 6; i++) {
            logIn(login, "guesser", "wrong" + i, false);
            final int failures = i;
            Backend.waitUntil(() -> server.state().failedLogins("guesser") == failures);
        }
        Intent captcha = Backend.nextStarted(login);
        assertEquals(LoginVerifyActivity.class.getName(), captcha.getComponent().getClassName());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyCall() {
        LoginActivity login = Backend.openLogin();
        logIn(login, "", "secret1", false);
        // These toasts come from checks made before any request, so they are read without waiting.
        assertEquals(context.getString(R.string.username_not_null_activity), ShadowToast.getTextOfLatestToast());
        logIn(login, "empty-password", "", false);
        assertEquals(context.getString(R.string.password_not_null_activity), ShadowToast.getTextOfLatestToast());

        // A second of looper time gives any request the chance to reach the server, which must
        // have recorded no failure for this name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, server.state().failedLogins("empty-password"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void skipOpensHomeWithoutAUser() {
        LoginActivity login = Backend.openLogin();
        login.findViewById(R.id.tv_jump).performClick();
        // Skipping asks for confirmation first; the positive button starts home with no user set.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(MainActivity.class.getName(), Backend.nextStarted(login).getComponent().getClassName());
        assertNull(ApplicationUtil.user);
    }
}
