/*
 * Tests the settings screen, which the home screen's side menu opens from row 5, with every test
 * starting from Backend.logOut. Covers the about and profile screens, the Wi-Fi-only switch stored
 * in the tingke_userinfo preferences and read back when the application is created again, and
 * clearing the internal and external cache folders. Logout is checked in detail: the user is
 * cleared, later calls use the client's rest operations, the push alias is emptied, the district
 * portal receives a logout, and the login screen it opens does not log in by itself. Without a
 * logged-in user, the same button only opens login.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;

import cn.jpush.android.api.JPushInterface;

import com.suke.widget.SwitchButton;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static StubServer server;
    /**
     * The application the preferences are read from and whose onCreate is re-run to mimic a new
     * start.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @Before
    public void notLoggedIn() {
        Backend.logOut();
    }

    /** The settings screen as the home menu opens it. */
    private static SettingActivity settings() {
        MainActivity home = Backend.openHome();
        ListView menu = home.findViewById(R.id.lv_menu);
        // Row 5 of the side menu opens the settings screen.
        menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, 5);
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aboutShowsTheVersionAndProfileOpens() {
        SettingActivity settings = settings();
        // The settings screen shows the logged-in user's name.
        assertEquals("李明", ((TextView) settings.findViewById(R.id.tv_name)).getText().toString());
        settings.findViewById(R.id.rl_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("v5.12.8", ((TextView) about.findViewById(R.id.code)).getText().toString());

        settings.findViewById(R.id.rl1).performClick();
        Intent profile = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
        assertFalse(info.isFinishing());
        // it fills from /me before the test ends, so that no answer reaches a later test's start
        Backend.waitUntil(() -> !Screens.text(info, R.id.tv_content_name).isEmpty());
    }

    @Test
    public void wifiOnlyIsKeptAcrossRestarts() {
        SettingActivity settings = settings();
        SwitchButton wifiOnly = settings.findViewById(R.id.switch_button);
        // The switch starts checked.
        assertTrue(wifiOnly.isChecked());
        wifiOnly.setChecked(false);
        // Runs the main looper's pending work before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Turning the switch off stores false under isWifi; the default of true makes a missing
        // key fail the check.
        assertFalse(application.getSharedPreferences("tingke_userinfo", Context.MODE_PRIVATE).getBoolean("isWifi", true));

        // a new start reads the switch back from the stored preference
        ApplicationUtil.isWifi = true;
        // Running onCreate again stands in for a fresh start that reloads the flag from
        // preferences.
        application.onCreate();
        assertFalse(ApplicationUtil.isWifi);
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((SwitchButton) again.findViewById(R.id.switch_button)).isChecked());
    }

    @Test
    public void clearingTheCacheEmptiesBothCacheFolders() throws Exception {
        SettingActivity settings = settings();
        File inner = new File(settings.getCacheDir(), "images/a.jpg");
        inner.getParentFile().mkdirs();
        // A file inside a subfolder, so the check below shows that clearing also removes folders.
        assertTrue(inner.createNewFile());
        File outer = new File(settings.getExternalCacheDir(), "b.tmp");
        assertTrue(outer.createNewFile());

        settings.findViewById(R.id.tv_clear).performClick();
        assertFalse(inner.exists());
        // The images folder goes too, not just its file.
        assertFalse(inner.getParentFile().exists());
        assertFalse(outer.exists());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheUserAndTellsTheDistrictPortal() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.btn_cancellation_menu_main).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm click posted before the logout state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ApplicationUtil.user);
        // later calls carry the client's token, not the user's
        assertTrue(TemplateManager.getRestOperations() == TemplateManager.getClientRestOperations());
        // The push library's alias field is read by reflection and must be the empty string.
        assertEquals("", ReflectionHelpers.getStaticField(JPushInterface.class, "alias"));
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started with tag 1.
        assertEquals(1, login.getIntExtra("tag", 0));
        Backend.waitUntil(() -> {
            for (Map<String, String> logout : server.state().districtLogouts()) {
                // Passes only once the server holds a district logout whose ssouser is teacher1.
                if ("teacher1".equals(logout.get("ssouser"))) {
                    return true;
                }
            }
            return false;
        });
        Backend.waitUntil(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));

        // the login screen it opens does not log in again by itself
        LoginActivity loginScreen = Backend.openLogin(login);
        // Two seconds of main-looper time, so any delayed automatic login would already have
        // started its screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Drains every started intent; an intent without a component is allowed, but none may open
        // MainActivity.
        for (Intent next; (next = shadowOf(loginScreen).getNextStartedActivity()) != null; ) {
            assertTrue(next.getComponent() == null || !MainActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        assertNull(ApplicationUtil.user);
    }

    @Test
    public void withoutAUserTheAccountRowsOpenLogin() {
        LoginActivity login = Backend.openLogin();
        // Skipping login and confirming the dialog reaches the home screen with no user.
        login.findViewById(R.id.tv_jump).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, Backend.nextStarted(login)).setup().get();
        ListView menu = home.findViewById(R.id.lv_menu);
        menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, 5);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Portal logouts so far, so the test can check that this button sends none.
        int logouts = server.state().districtLogouts().size();

        // Without a user, the button reads 前往登录 instead of offering logout.
        assertEquals("前往登录", ((TextView) settings.findViewById(R.id.tv_exit)).getText().toString());
        settings.findViewById(R.id.btn_cancellation_menu_main).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Opening login this way sends no district portal logout.
        assertEquals(logouts, server.state().districtLogouts().size());
    }
}
