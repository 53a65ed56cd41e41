/*
 * Tests logging in with an SMS code on the login screen. Each test starts with no user, opens the
 * login screen and switches it to codes through tv_code_login. The test then asks for a code for a
 * phone and reads the code the server recorded for that phone with lastSmsCode. The send button is
 * disabled while its countdown runs and shows the seconds left. A correct code must open the home
 * screen; an empty phone or a wrong code must not.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CodeLoginTest {
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @Before
    public void notLoggedIn() {
        Backend.logOut();
    }

    /** Asks for a code for the phone on the login screen switched to SMS codes. */
    static Button sendCode(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.user_activity_login)).setText(phone);
        // The same button is returned so the caller can watch its enabled state and countdown
        // text.
        Button send = login.findViewById(R.id.bt_send_code);
        send.performClick();
        return send;
    }

    /**
     * Fills in the code and ticks the agreement box, as the other logins in these tests do, then
     * presses the login button.
     */
    static void logInWithCode(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.ed_code)).setText(code);
        ((CheckBox) login.findViewById(R.id.cb_user_private)).setChecked(true);
        login.findViewById(R.id.login_activity_login).performClick();
    }

    @Test
    public void theCodeSentToThePhoneLogsIn() {
        LoginActivity login = Backend.openLogin();
        login.findViewById(R.id.tv_code_login).performClick();
        Button send = sendCode(login, "13800000001");
        // The button turns disabled once the request has gone out and the countdown has begun.
        Backend.waitUntil(() -> !send.isEnabled());
        // While counting down, the text is only digits followed by "s", for example "59s".
        assertTrue(send.getText().toString().matches("\\d+s"));
        // The code is read from the server, so the test submits exactly what was sent to that
        // phone.
        logInWithCode(login, server.state().lastSmsCode("13800000001"));

        assertEquals(MainActivity.class.getName(), Backend.nextStarted(login).getComponent().getClassName());
        assertEquals("10001", ApplicationUtil.user.getId());
        // the countdown gives the button back after a minute
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isEnabled());
        assertEquals("重新发送", send.getText().toString());
    }

    @Test
    public void anEmptyPhoneAndAWrongCodeAreRefused() {
        LoginActivity login = Backend.openLogin();
        login.findViewById(R.id.tv_code_login).performClick();
        Button send = sendCode(login, "");
        // The empty phone is refused on the screen itself: a toast appears and the button stays
        // enabled, so no countdown starts.
        assertEquals("手机号不许为空", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());

        sendCode(login, "13800000002");
        Backend.waitUntil(() -> !send.isEnabled());
        String code = server.state().lastSmsCode("13800000002");
        // Picks a code sure to differ from the real one: if the server sent "123456", "654321" is
        // used, otherwise "123456".
        logInWithCode(login, code.equals("123456") ? "654321" : "123456");
        // The code is checked by the server, so the looper runs until its refusal toast is shown.
        Backend.waitUntil(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ApplicationUtil.user);
        assertNull(shadowOf(login).getNextStartedActivity());
        // The refusal leaves the countdown from the earlier request running, so the button stays
        // disabled.
        assertFalse(send.isEnabled());
    }
}
