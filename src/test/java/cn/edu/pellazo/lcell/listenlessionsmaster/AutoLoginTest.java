/*
 * Robolectric tests of the welcome screen's start-up with a remembered account. Before each test
 * no user is logged in and the first-login flag is false, so the welcome screen takes the
 * later-run path. startWith saves a username and password into the app's preferences and builds
 * the welcome screen. The screen it opens next is read through Backend.nextStarted, which runs the
 * main looper until the server's answer arrives. A matching password must reach the home screen
 * with a token the server knows, and a refused one must reach the login screen with no user.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;

import cn.edu.pellazo.lcell.listenlessionsmaster.account.AccessTokenEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.SPUtil;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    /**
     * Shared by both tests; its state() is asked which tokens it has issued.
     */
    private static StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once per class before the application starts, so the app's server setting already
        // points at this sandbox's server.
        server = Backend.start();
    }

    @Before
    public void rememberedLogin() {
        Backend.logOut();
        // Without this flag the welcome screen would not treat the start as a later run.
        SPUtil.put(context, "first_login", false);
    }

    private WelcomeActivity startWith(String password) {
        // commit() writes at once, so the saved account is in place before setup() below lets the
        // welcome screen read it.
        context.getSharedPreferences("tingke_userinfo", 0).edit()
                .putBoolean("boo", true).putString("username", "teacher1").putString("password", password).commit();
        // setup() only starts the login; the request is answered on other threads, so callers wait
        // through nextStarted.
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @Test
    public void rememberedAccountLogsInAndOpensHome() {
        WelcomeActivity welcome = startWith("secret1");

        assertEquals(MainActivity.class.getName(), Backend.nextStarted(welcome).getComponent().getClassName());
        assertEquals("10001", ApplicationUtil.user.getId());
        // the second grant, through Retrofit, stores its token as well
        Backend.waitUntil(() -> "secret1".equals(SPUtil.get(context, "password", "")));
        // The token is saved as JSON of AccessTokenEntity; the server knowing its access token
        // shows that it issued the saved grant.
        AccessTokenEntity token = new Gson().fromJson((String) SPUtil.get(context, "access_token", ""), AccessTokenEntity.class);
        assertNotNull(server.state().token(token.getAccessToken()));
    }

    @Test
    public void refusedPasswordOpensLogin() {
        WelcomeActivity welcome = startWith("changed-since");

        Intent next = Backend.nextStarted(welcome);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A default of 0 means a missing extra fails here instead of passing by chance.
        assertEquals(2, next.getIntExtra("tag", 0));
        // logOut cleared the user, so it stays null only if the refused login set none.
        assertNull(ApplicationUtil.user);
    }
}
