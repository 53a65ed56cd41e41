package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ServerSetting;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;

import cn.edu.pellazo.lcell.listenlessionsmaster.utils.SPUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in backend for the tests: one server on a free local port, started before the first
 * application, with the app's server setting pointed at it.
 */
final class Backend {
    private static StubServer server;
    private static LoginActivity login;
    /** TemplateManager's calls, once a test has run the app (reading it before would start the class without a looper). */
    private static ThreadPoolExecutor calls;

    private Backend() {
    }

    /**
     * Call from @BeforeClass, before the application starts. Each Robolectric sandbox has its own
     * server, so the setting is pointed again at this sandbox's one.
     */
    static synchronized StubServer start() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        } else {
            awaitCallsInFlight();
        }
        // a test class run in another sandbox has its own server: point the app at this one
        System.setProperty(ServerSetting.PROPERTY, server.baseUrl());
        return server;
    }

    /**
     * Waits for the calls that the class before left in flight, so that their answers reach the
     * main looper before this class's first start clears it, and not during that start.
     */
    private static void awaitCallsInFlight() {
        try {
            long end = System.currentTimeMillis() + 10000;
            while (calls != null && calls.getActiveCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs out as the settings screen does, so that a test starts without a user. */
    static void logOut() {
        ApplicationUtil.user = null;
        TemplateManager.setUserDetails(null, null);
        TemplateManager.setUserRestOperationsToNull();
    }

    /**
     * Runs the main looper, moving its clock on as real time passes, until the condition holds
     * (the server answers on other threads).
     */
    static void waitUntil(BooleanSupplier condition) {
        if (calls == null) {
            try {
                Field executor = TemplateManager.class.getDeclaredField("EXECUTOR");
                executor.setAccessible(true);
                calls = (ThreadPoolExecutor) executor.get(null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The login screen as the welcome screen opens it on a later run. The one opened before stops
     * listening for WeChat's answer, as it would once gone.
     */
    static LoginActivity openLogin() {
        SPUtil.put(RuntimeEnvironment.getApplication(), "first_login", false);
        // screens started earlier in the test and not opened (home after a saved record) are not
        // taken for the ones this start opens
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return openLogin(shadowOf(welcome).getNextStartedActivity());
    }

    /** The login screen as another screen opens it with this intent, the one before gone as above. */
    static LoginActivity openLogin(Intent intent) {
        if (login != null && EventBus.getDefault().isRegistered(login)) {
            EventBus.getDefault().unregister(login);
        }
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        return login;
    }

    /** Logs in as teacher1 on the login screen and opens the home screen that the login starts. */
    static MainActivity openHome() {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.user_activity_login)).setText("teacher1");
        ((EditText) login.findViewById(R.id.password_activity_login)).setText("secret1");
        ((CheckBox) login.findViewById(R.id.cb_user_private)).setChecked(true);
        login.findViewById(R.id.login_activity_login).performClick();
        return Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();
    }

    /** Waits for the activity to start another screen and returns that screen's intent. */
    static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }
}
