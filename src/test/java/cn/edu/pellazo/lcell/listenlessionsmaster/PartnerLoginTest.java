/*
 * Drives the login screens under Robolectric against the test backend. A partner icon on the main
 * login screen starts the other-mode screen with a mode extra. Credentials are then typed, the
 * policy box is ticked and a login button is tapped. Each test checks which activity was started
 * next and which user ApplicationUtil holds, plus the stored district account name where that mode
 * applies.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.SPUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PartnerLoginTest {

    /**
     * The backend starts once for the whole class, and every test below talks to it.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void notLoggedIn() {
        // Each test begins logged out, so ApplicationUtil.user starts null; the refusal test
        // depends on this when it asserts null.
        Backend.logOut();
    }

    /** Fills account and password, agrees to the policy and taps the given button. */
    private void logIn(Activity screen, String account, String password, int button) {
        ((EditText) screen.findViewById(R.id.user_activity_login)).setText(account);
        ((EditText) screen.findViewById(R.id.password_activity_login)).setText(password);
        ((CheckBox) screen.findViewById(R.id.cb_user_private)).setChecked(true);
        // The button is tapped only after both fields and the policy box are set, so the click
        // sees a complete form.
        screen.findViewById(button).performClick();
    }

    private LoginOtherModeActivity openOtherMode(LoginActivity login, int icon, int mode) {
        login.findViewById(icon).performClick();
        // This is the intent the login screen started for the tapped icon. A missing mode extra
        // reads as 0 and fails the check on the next line.
        Intent intent = Backend.nextStarted(login);
        assertEquals(mode, intent.getIntExtra(LoginOtherModeActivity.PARAM_MODE, 0));
        // The other-mode screen is built from that same intent, so it opens in the mode the icon
        // chose.
        return Robolectric.buildActivity(LoginOtherModeActivity.class, intent).setup().get();
    }

    @Test
    public void aLearningCellAccountLogsIn() {
        LoginOtherModeActivity screen = openOtherMode(Backend.openLogin(), R.id.iv_other_mode_xxy, LoginOtherModeActivity.MODE_XXY);
        logIn(screen, "teacher1", "secret1", R.id.login_activity_login);

        assertEquals(MainActivity.class.getName(), Backend.nextStarted(screen).getComponent().getClassName());
        assertEquals("10001", ApplicationUtil.user.getId());
    }

    @Test
    public void aDistrictAccountLogsInThroughTheDistrictSignOn() {
        LoginOtherModeActivity screen = openOtherMode(Backend.openLogin(), R.id.iv_other_mode_lw, LoginOtherModeActivity.MODE_LW);
        logIn(screen, "lw_teacher1", "lwsecret1", R.id.login_activity_login);

        assertEquals(MainActivity.class.getName(), Backend.nextStarted(screen).getComponent().getClassName());
        assertEquals("10001", ApplicationUtil.user.getId());
        // Only the district mode is shown keeping the account name, in shared preferences under
        // liwanusername.
        assertEquals("lw_teacher1", SPUtil.get(screen, "liwanusername", ""));
    }

    @Test
    public void theLoginScreensDistrictButtonGetsTheCheckOrItsRefusal() {
        LoginActivity login = Backend.openLogin();
        logIn(login, "lw_teacher1", "wrong", R.id.tv_liwan_login);
        // The refusal arrives as a toast, possibly later than the click, so the test waits for its
        // text instead of reading it once. No user is set after a refusal.
        Backend.waitUntil(() -> "荔湾用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ApplicationUtil.user);

        // The same screen and button are reused, so after a refusal the right password still logs
        // in from there.
        logIn(login, "lw_teacher1", "lwsecret1", R.id.tv_liwan_login);
        assertEquals(MainActivity.class.getName(), Backend.nextStarted(login).getComponent().getClassName());
        assertEquals("10001", ApplicationUtil.user.getId());
    }

    @Test
    public void theHeEduButtonOpensItsScreen() {
        LoginActivity login = Backend.openLogin();
        login.findViewById(R.id.iv_other_mode_zyd).performClick();
        assertEquals(LoginHeEduActivity.class.getName(), Backend.nextStarted(login).getComponent().getClassName());
    }
}
