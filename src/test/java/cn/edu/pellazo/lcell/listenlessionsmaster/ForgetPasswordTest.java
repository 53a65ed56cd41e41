/*
 * Tests password reset through the login screen's forgot-password link: asking for an SMS code,
 * sending the code with a new password, and the messages for an unregistered phone, a wrong code
 * and a code used for another account. sendCode compares the server's last code for the phone
 * before and after the click, so it returns the code issued by this request. next fills the code
 * and both password fields and presses next. The first test adds a request interceptor to the
 * shared REST client to record the requested URLs, and removes it in a finally block.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.client.ClientHttpRequestInterceptor;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    private static StubServer server;
    /**
     * The application context resolves the string resources that the expected toasts are compared
     * with.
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

    private ForGetPwdActivity openForgetPassword() {
        // Clicks tv_forget_pwd on a fresh login screen and returns the activity that the click
        // starts.
        return Screens.open(Backend.openLogin(), R.id.tv_forget_pwd, ForGetPwdActivity.class);
    }

    /** Asks for a code for the phone and returns the code the phone gets. */
    private String sendCode(ForGetPwdActivity forget, String phone) {
        // Null when the phone has never been sent a code.
        String before = server.state().lastSmsCode(phone);
        Screens.type(forget, R.id.ed_phone, phone);
        forget.findViewById(R.id.tv_send_code).performClick();
        // The != compares references, so the wait ends once the server holds a different String
        // object, even one with the same digits as before.
        Backend.waitUntil(() -> server.state().lastSmsCode(phone) != null && server.state().lastSmsCode(phone) != before);
        Screens.waitForToast("发送成功");
        return server.state().lastSmsCode(phone);
    }

    private static void next(ForGetPwdActivity forget, String code, String password) {
        Screens.type(forget, R.id.ed_code, code);
        Screens.type(forget, R.id.et_forget_password, password);
        // Both password fields get the same text, so only the code and the server decide the
        // outcome.
        Screens.type(forget, R.id.et_forget_password2, password);
        forget.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void newPasswordLogsInAndTheOldOneNoLonger() {
        ForGetPwdActivity forget = openForgetPassword();
        // the addresses asked for, as servers and proxies on the way log them
        List<String> asked = new CopyOnWriteArrayList<>();
        // Records each request's URI and passes the request on unchanged.
        ClientHttpRequestInterceptor log = (request, body, execution) -> {
            asked.add(request.getURI().toString());
            return execution.execute(request, body);
        };
        TemplateManager.getClientRestOperations().getInterceptors().add(log);
        Intent back;
        try {
            next(forget, sendCode(forget, "13800000003"), "new_secret3");
            back = Backend.nextStarted(forget);
        } finally {
            // Removing the interceptor in finally keeps it off the shared client for later tests,
            // even when a step fails.
            TemplateManager.getClientRestOperations().getInterceptors().remove(log);
        }
        assertTrue(asked.toString(), asked.toString().contains("/users/reset_password"));
        // The reset request went to /users/reset_password, and the new password appears in no URL,
        // so it travelled only in a request body.
        assertFalse(asked.toString(), asked.toString().contains("new_secret3"));

        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        LoginActivity login = Backend.openLogin(back);
        Screens.logIn(login, "teacher3", "secret3");
        // The old password is refused and no user is set.
        Screens.waitForToast(context.getString(R.string.password_error));
        assertNull(ApplicationUtil.user);

        Screens.logIn(login, "teacher3", "new_secret3");
        assertEquals(MainActivity.class.getName(), Backend.nextStarted(login).getComponent().getClassName());
        // The new password logs in as user 10003.
        assertEquals("10003", ApplicationUtil.user.getId());
    }

    @Test
    public void unregisteredPhoneWrongCodeAndUnknownUserGetTheirMessages() {
        ForGetPwdActivity forget = openForgetPassword();
        Screens.type(forget, R.id.ed_phone, "13911112222");
        forget.findViewById(R.id.tv_send_code).performClick();
        Screens.waitForToast("此手机号还没有注册过");
        // No code was stored for the unregistered phone.
        assertNull(server.state().lastSmsCode("13911112222"));

        String code = sendCode(forget, "13800000003");
        // Picks a code that is sure to differ from the real one: if the real code is 000000,
        // 111111 is sent, otherwise 000000.
        next(forget, code.equals("000000") ? "111111" : "000000", "other_pass");
        Screens.waitForToast("验证码错误");

        // a checked code is kept while the phone is changed: the server refuses it for another
        // account (400) and knows no account for an unregistered phone (404)
        next(forget, code, "");
        // The empty password is reported before the real code is tried for the other accounts.
        Screens.waitForToast("密码不能为空");
        Screens.type(forget, R.id.ed_phone, "13800000001");
        next(forget, code, "other_pass");
        Screens.waitForToast("无权限");
        Screens.type(forget, R.id.ed_phone, "13911112222");
        next(forget, code, "other_pass");
        Screens.waitForToast("没有找到此用户");
        // None of the failed attempts left the screen.
        assertNull(shadowOf(forget).getNextStartedActivity());
    }
}
