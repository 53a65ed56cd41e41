/*
 * Tests the captcha screen that repeated wrong passwords lead to, and the policy links on the
 * login screen. Each test starts with no user and opens the login screen through the welcome
 * screen with Backend.openLogin. The server's state counts failed logins for each username, so the
 * test can check when a failure has landed and when a solved captcha has reset the count. The
 * captcha page is checked both with the server setting and without it, and its JavaScript bridge
 * is called directly as the page would call it.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ServerSetting;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptchaAndPolicyTest {
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @Before
    public void notLoggedIn() {
        Backend.logOut();
    }

    @Test
    public void aSolvedCaptchaClearsTheFailuresAndReturnsToLogin() {
        // Built through the welcome screen, so the login screen gets the intent a later run gives
        // it.
        LoginActivity login = Backend.openLogin();
        ((CheckBox) login.findViewById(R.id.cb_user_private)).setChecked(true);
        ((EditText) login.findViewById(R.id.user_activity_login)).setText("forgetful");
        // Six wrong passwords in a row; after the last one the login screen has started another
        // screen, which nextStarted picks up below.
        for (int i = 1; i <= 6; i++) {
            ((EditText) login.findViewById(R.id.password_activity_login)).setText("wrong" + i);
            login.findViewById(R.id.login_activity_login).performClick();
            final int failures = i;
            // Waiting for the server to count i failures keeps each click's request from
            // overlapping the next, so the count stays exact; failures is a final copy for the
            // lambda.
            Backend.waitUntil(() -> server.state().failedLogins("forgetful") == failures);
        }
        Intent intent = Backend.nextStarted(login);
        LoginVerifyActivity verify = Robolectric.buildActivity(LoginVerifyActivity.class, intent).setup().get();
        WebView page = verify.findViewById(R.id.wv_login_verify);
        // With the setting present, the page comes from the local server.
        assertEquals(server.baseUrl() + "/jigsaw", shadowOf(page).getLastLoadedUrl());
        // with no server setting, the page whose script reaches the bridge is asked for over https
        String setting = System.clearProperty(ServerSetting.PROPERTY);
        try {
            // A second verify screen is built from the same intent, so it reads the setting while
            // the property is absent.
            WebView direct = Robolectric.buildActivity(LoginVerifyActivity.class, intent).setup().get().findViewById(R.id.wv_login_verify);
            assertTrue(shadowOf(direct).getLastLoadedUrl().startsWith("https://"));
        } finally {
            System.setProperty(ServerSetting.PROPERTY, setting);
        }

        // the page calls its bridge once the piece fits
        LoginVerifyActivity.VerifyJsInterface bridge = (LoginVerifyActivity.VerifyJsInterface) shadowOf(page).getJavascriptInterface("android");
        // A false result must leave the screen open.
        bridge.postMessage(false);
        assertFalse(verify.isFinishing());
        bridge.postMessage(true);
        // The reset travels to the server on another thread, so the looper is run until the screen
        // finishes before the count is read.
        Backend.waitUntil(verify::isFinishing);
        // A count of 0 shows that the solved captcha cleared the failures on the server.
        assertEquals(0, server.state().failedLogins("forgetful"));
    }

    @Test
    public void theLoginScreensLinksOpenThePrivacyPolicyAndTheUserAgreement() {
        LoginActivity login = Backend.openLogin();
        login.findViewById(R.id.tv_private).performClick();
        UserPrivateActivity policy = Robolectric.buildActivity(UserPrivateActivity.class, Backend.nextStarted(login)).setup().get();
        // Both addresses are built from the server's base URL, so they follow the server setting.
        assertEquals(server.baseUrl() + "/public/agreement/app/private.html",
                shadowOf((WebView) policy.findViewById(R.id.web_view)).getLastLoadedUrl());

        // The same login screen is used again; nextStarted takes the newest intent it started.
        login.findViewById(R.id.tv_agreement).performClick();
        UserPrivateActivity agreement = Robolectric.buildActivity(UserPrivateActivity.class, Backend.nextStarted(login)).setup().get();
        assertEquals(server.baseUrl() + "/public/agreement/app/user.html",
                shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
