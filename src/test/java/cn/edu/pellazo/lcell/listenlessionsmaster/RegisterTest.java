/*
 * Robolectric tests of account registration: sending an SMS code behind a captcha page, creating
 * the account, and then logging into it by password, by SMS code and by WeChat, plus the refusals
 * of a taken phone, a wrong code and bad passwords. Each test starts logged out against a stub
 * server started once for the class. sendCode drives the captcha by calling the page's JavaScript
 * bridge through reflection, passes the captcha screen's result back to the register screen, and
 * returns the code the server recorded for the phone. fill types the remaining fields and ticks
 * the privacy checkbox, and the tests then read the server's state to see which account exists.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.reflect.Method;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Set in startBackend and read by every test through server.state().
     */
    private static StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
        WechatLoginTest.startBackend();  // the server its helpers read
    }

    @Before
    public void notLoggedIn() {
        Backend.logOut();
    }

    private RegisterActivity openRegister() {
        // Opens the register screen through the login screen's register link, starting from the
        // app's launch.
        return Screens.open(Backend.openLogin(), R.id.register_activity_login, RegisterActivity.class);
    }

    /** Types a free phone, solves the captcha as its page would and returns the code sent. */
    private String sendCode(RegisterActivity register, String phone) throws Exception {
        Screens.type(register, R.id.zhanghao_activity_register, phone);
        Button send = register.findViewById(R.id.tv_send_code);
        // The send button only turns enabled once the typed phone is accepted as free; with a
        // taken phone it stays disabled, as the third test checks.
        Backend.waitUntil(send::isEnabled);
        send.performClick();
        Intent captcha = Backend.nextStarted(register);
        assertEquals(LoginVerifyActivity.class.getName(), captcha.getComponent().getClassName());
        // getIntExtra returns 0 when the extra is missing, so a captcha screen started without
        // PARAM_TYPE fails this check.
        assertEquals(LoginVerifyActivity.TYPE_CODE, captcha.getIntExtra(LoginVerifyActivity.PARAM_TYPE, 0));
        LoginVerifyActivity verify = Robolectric.buildActivity(LoginVerifyActivity.class, captcha).setup().get();
        // The captcha WebView exposes an object under the JavaScript name "android", and calling
        // its postMessage(true) reports the captcha as passed.
        Object page = shadowOf((WebView) verify.findViewById(R.id.wv_login_verify)).getJavascriptInterface("android");
        Method postMessage = page.getClass().getMethod("postMessage", boolean.class);
        // setAccessible(true) lets invoke reach the method even when the object's class is not
        // public.
        postMessage.setAccessible(true);
        postMessage.invoke(page, true);
        assertTrue(verify.isFinishing());
        // Robolectric does not hand one activity's result to another, so the captcha screen's
        // result code and intent are passed to the register screen by hand.
        shadowOf(register).receiveResult(captcha, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        // The code is sent asynchronously, so the test waits until the server has recorded one for
        // this phone and the success toast has appeared.
        Backend.waitUntil(() -> server.state().lastSmsCode(phone) != null);
        Screens.waitForToast("发送成功");
        return server.state().lastSmsCode(phone);
    }

    private void fill(RegisterActivity register, String code, String password, String again) {
        // The code, a fixed real name, the password and its repeat; ticking the privacy box is
        // required before registering.
        Screens.type(register, R.id.ed_code, code);
        Screens.type(register, R.id.realname_activity_register, "王芳");
        Screens.type(register, R.id.et_register_password, password);
        Screens.type(register, R.id.et_register_password2, again);
        ((CheckBox) register.findViewById(R.id.cb_user_private)).setChecked(true);
    }

    @Test
    public void newAccountIsCreatedAndThenLogsIn() throws Exception {
        RegisterActivity register = openRegister();
        fill(register, sendCode(register, "13900000001"), "abc123", "abc123");
        register.findViewById(R.id.bt_activity_register).performClick();

        // After a successful registration the app returns to the login screen with the new phone
        // and password filled in, as the next lines check.
        Intent back = Backend.nextStarted(register);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        ObjectNode account = server.state().findUserBy("phone", "13900000001");
        assertEquals("王芳", account.get("realname").asText());
        // Builds the login screen from the returned intent rather than from a fresh launch, so the
        // prefilled fields can be read.
        LoginActivity login = Backend.openLogin(back);
        assertEquals("13900000001", ((TextView) login.findViewById(R.id.user_activity_login)).getText().toString());
        assertEquals("abc123", ((TextView) login.findViewById(R.id.password_activity_login)).getText().toString());
        ((CheckBox) login.findViewById(R.id.cb_user_private)).setChecked(true);
        login.findViewById(R.id.login_activity_login).performClick();
        // the home screen opens, and over it the form that completes the new profile
        assertEquals(RegisterInfoActivity.class.getName(), Backend.nextStarted(login).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The logged-in user must be the account the server just created.
        assertEquals(account.get("id").asText(), ApplicationUtil.user.getId());
    }

    @Test
    public void aRegisteredAccountLogsInBySmsCodeAndByWechat() throws Exception {
        RegisterActivity register = openRegister();
        fill(register, sendCode(register, "13900000003"), "abc123", "abc123");
        register.findViewById(R.id.bt_activity_register).performClick();
        // The intent back to the login screen is taken and dropped; this test logs in from a fresh
        // launch.
        Backend.nextStarted(register);
        String id = server.state().findUserBy("phone", "13900000003").get("id").asText();

        // by a code texted to the phone, from the login screen of the app's start
        LoginActivity login = Backend.openLogin();
        login.findViewById(R.id.tv_code_login).performClick();
        // CodeLoginTest's helper types the phone and taps send, and the test waits for the
        // returned button to turn disabled before reading the server's last code.
        Button send = CodeLoginTest.sendCode(login, "13900000003");
        Backend.waitUntil(() -> !send.isEnabled());
        CodeLoginTest.logInWithCode(login, server.state().lastSmsCode("13900000003"));
        Backend.nextStarted(login);
        assertEquals(id, ApplicationUtil.user.getId());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();  // the home screen under the profile form

        // by WeChat, binding the phone by a code
        Backend.logOut();
        WeChatApp.install();
        login = Backend.openLogin();
        // A WeChat login whose union id has no account yet is expected to open the bind screen,
        // LoginOtherModeActivity.
        WechatLoginTest.signInWithWechat(login, BaseResp.ErrCode.ERR_OK, "wx-union-5");
        LoginOtherModeActivity bind = Robolectric.buildActivity(LoginOtherModeActivity.class, Backend.nextStarted(login)).setup().get();
        // Binding by a code sent to the registered phone must log into that same account, which
        // the id check below confirms.
        WechatLoginTest.bindByCode(bind, "13900000003", true);
        bind.findViewById(R.id.login_activity_login).performClick();
        Backend.nextStarted(bind);
        assertEquals(id, ApplicationUtil.user.getId());
    }

    @Test
    public void takenPhoneWrongCodeAndBadPasswordsAreRefused() throws Exception {
        RegisterActivity register = openRegister();
        // 13800000001 already has an account, so typing it brings up a dialog and leaves the send
        // button disabled.
        Screens.type(register, R.id.zhanghao_activity_register, "13800000001");
        // the login screen's update dialog, shown by a fragment a turn after its answer, can come after this one
        Backend.waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(AlertDialog.class::isInstance));
        // findFirst takes the earliest AlertDialog shown, and its negative button dismisses it so
        // the register screen stays open.
        AlertDialog taken = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(AlertDialog.class::isInstance).findFirst().get();
        assertEquals("该手机号已注册，可直接登录", ((TextView) taken.findViewById(android.R.id.message)).getText().toString());
        assertFalse(register.findViewById(R.id.tv_send_code).isEnabled());
        taken.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        String code = sendCode(register, "13900000002");
        // Picks a code that cannot be the real one: 111111 if the server sent 000000, otherwise
        // 000000.
        fill(register, code.equals("000000") ? "111111" : "000000", "abc123", "abc123");
        register.findViewById(R.id.bt_activity_register).performClick();
        Screens.waitForToast(context.getString(R.string.code_not));
        // A refused code must not create the account.
        assertNull(server.state().findUserBy("phone", "13900000002"));

        Button button = register.findViewById(R.id.bt_activity_register);
        fill(register, code, "ab1", "ab1");
        // The test expects the password rule to be checked when focus leaves the first password
        // field, and the register button to stay disabled.
        register.findViewById(R.id.et_register_password).requestFocus();
        register.findViewById(R.id.et_register_password2).requestFocus();
        assertEquals("密码设置不符合要求", ShadowToast.getTextOfLatestToast());
        assertFalse(button.isEnabled());

        fill(register, code, "abc123", "abc124");
        // Moving focus from the repeat field to the name field triggers the check that both
        // passwords match.
        register.findViewById(R.id.realname_activity_register).requestFocus();
        assertEquals(context.getString(R.string.password_ok_not), ShadowToast.getTextOfLatestToast());
        assertFalse(button.isEnabled());
    }
}
