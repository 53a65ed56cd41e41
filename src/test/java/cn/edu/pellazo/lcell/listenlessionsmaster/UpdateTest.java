/*
 * Checks the update prompt that the login screen shows when the stub server reports a newer
 * version. Each test starts logged out. After each test the server's versionCode is set back to
 * 63, so a test that lowers it does not affect the next one. One test follows the prompt's OK
 * through DownloadApkService and a hand-wired FileDownloader service binding until the install
 * intent starts. The other sets versionCode 62 and expects no prompt.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.UpdateDialogFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.service.DownloadApkService;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static StubServer server;
    private final Application application = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @Before
    public void notLoggedIn() {
        Backend.logOut();
    }

    @After
    public void newerVersionAgain() {
        server.state().version().put("versionCode", 63);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() {
        // Grants write access to external storage up front, since the download ends up there.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Backend.openLogin();
        // A one-element array lets the lambda hand the found fragment back, because a lambda can
        // only capture effectively final locals.
        Fragment[] dialog = new Fragment[1];
        Backend.waitUntil(() -> (dialog[0] = login.getSupportFragmentManager().findFragmentByTag("update")) != null);

        dialog[0].getView().findViewById(R.id.btn_update_ok).performClick();

        // Takes the service start that the OK button requested; the service is not running until
        // it is built below.
        Intent start = shadowOf(application).getNextStartedService();
        assertEquals(DownloadApkService.class.getName(), start.getComponent().getClassName());
        // the host binds FileDownloader's download service, as Android would
        ComponentName downloader = new ComponentName(application, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get()
                .onBind(new Intent().setComponent(downloader));
        shadowOf(application).setComponentNameAndServiceForBindService(downloader, binder);
        // Creates the service from the recorded intent and delivers one start command (flags 0,
        // start id 1).
        Robolectric.buildService(DownloadApkService.class, start).create().startCommand(0, 1);
        // peek leaves the intent in place, so the getNextStartedActivity below receives the same
        // install intent.
        Backend.waitUntil(() -> shadowOf(application).peekNextStartedActivity() != null);
        Intent install = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded package must exist at this path under external storage and be non-empty.
        File apk = new File(android.os.Environment.getExternalStorageDirectory(), "TingkeDashi/apk/tingkedashi.apk");
        assertTrue(apk.length() > 0);
    }

    @Test
    public void upToDateVersionShowsNothing() {
        server.state().version().put("versionCode", 62);
        LoginActivity login = Backend.openLogin();
        // Nothing marks that an up-to-date check has answered, so the test waits 1.5 s of wall
        // time before asserting that no prompt appeared.
        long answered = System.currentTimeMillis() + 1500;
        Backend.waitUntil(() -> System.currentTimeMillis() > answered);
        assertNull(login.getSupportFragmentManager().findFragmentByTag("update"));
    }
}
