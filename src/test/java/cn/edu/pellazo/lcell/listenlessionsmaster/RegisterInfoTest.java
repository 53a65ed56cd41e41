/*
 * Robolectric tests of the profile form that follows a login whose account profile is incomplete,
 * checked against a stub server started once for the class. Before each test the app is logged out
 * and a new in-memory media-store provider is registered under MediaStore's authority, so the
 * photo flow can insert an image, write it and read its file path back. openForm drives the login
 * screen, checks that it started both the form and the home screen and showed a toast, and then
 * builds the form from the started intent. save taps the save button and confirms the dialog, and
 * the assertions read the stub server's state to see what the app sent.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterInfoTest {
    /**
     * Set by startBackend and shared by every test in the class; assertions read what the app sent
     * through server.state().
     */
    private static StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    /** The device's media store, as far as saving a picture goes: each image is a file, _data its path. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The list index is the row id: insert appends and returns that index on the uri, and
         * file(uri) maps it back.
         */
        private final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The name is taken from the current size, so the first insert gives media0.jpg with
            // id 0 and the second gives media1.jpg with id 1; the file itself is only created when
            // openFile opens it in a mode that creates it.
            files.add(new File(getContext().getCacheDir(), "media" + files.size() + ".jpg"));
            return ContentUris.withAppendedId(uri, files.size() - 1);
        }

        private File file(Uri uri) {
            // Only ids handed out by insert are valid; any other number, such as the album's
            // .../media/42, throws IndexOutOfBoundsException, and a non-numeric last segment
            // throws NumberFormatException.
            return files.get((int) ContentUris.parseId(uri));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A one-row cursor with only the _data column, holding the file's path; the
            // projection, selection and order arguments are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {file(uri).getPath()});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row changed but stores nothing; delete reports none.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @Before
    public void notLoggedIn() {
        // Each test starts logged out with a new provider instance, so its file list begins empty.
        Backend.logOut();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** From the app's start: an account whose profile lacks its school and area logs in. */
    private RegisterInfoActivity openForm(String name, String password) {
        LoginActivity login = Backend.openLogin();
        Screens.logIn(login, name, password);
        // The login is expected to start two activities: the intent taken here must be the form,
        // and the one left on the login's shadow must be the home screen.
        Intent form = Backend.nextStarted(login);
        assertEquals(RegisterInfoActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(context.getString(R.string.go_to_teacherinfo), ShadowToast.getTextOfLatestToast());
        // setup() takes the form through create, start and resume so its views exist before they
        // are typed into.
        return Robolectric.buildActivity(RegisterInfoActivity.class, form).setup().get();
    }

    private static void save(RegisterInfoActivity form) {
        // The save button only opens a confirmation dialog; the dialog's positive button is what
        // submits.
        form.findViewById(R.id.save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void newTeacherCompletesTheProfileAndUploadsAPhoto() {
        // The server holds teacher6's profile under id 10006, which the later assertions read.
        RegisterInfoActivity form = openForm("teacher6", "secret6");
        Screens.type(form, R.id.ed_name, "赵新");
        Screens.type(form, R.id.ed_email, "zhaoxin@example.com");
        // The area picker needs the city data loaded into ApplicationUtil.mapCity, so the test
        // waits for key 4401 before opening it.
        Backend.waitUntil(() -> ApplicationUtil.mapCity.containsKey("4401"));
        form.findViewById(R.id.rl_address).performClick();
        // Indexes 1, 0, 1 pick the province, city and district that the next assertion reads back
        // as 广东省|广州市|天河区.
        Screens.chooseArea(1, 0, 1);
        assertEquals("广东省|广州市|天河区", Screens.text(form, R.id.tv_address));
        Screens.pick(form, R.id.rl_school, "天河实验小学");
        Screens.pick(form, R.id.rl_xueduan, "小学");
        Screens.pick(form, R.id.rl_kemu, "科学");
        Screens.pick(form, R.id.rl_chubanshe, "人教版");
        Screens.pick(form, R.id.rl_nianji, "一年级上册");
        assertEquals("天河实验小学", Screens.text(form, R.id.tv_school));
        assertEquals("一年级上册", Screens.text(form, R.id.tv_nianji));

        // a photo from the album, cut by the system's crop screen and kept in the media store
        form.findViewById(R.id.iv_touxiang).performClick();
        Screens.latestPopup().getContentView().findViewById(R.id.albums).performClick();
        Intent album = Backend.nextStarted(form);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The album returns the picked image's uri, and the app is expected to start the system
        // crop screen next.
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/42")));
        Intent crop = Backend.nextStarted(form);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cut = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.BLUE);
        // The crop screen's answer carries the cut 350×350 bitmap under the extra "data".
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
        // The upload runs asynchronously, so the test waits until the user object holds
        // photoMedium.
        Backend.waitUntil(() -> ApplicationUtil.user.getPhotoMedium() != null);
        String photo = ApplicationUtil.user.getPhotoMedium();
        assertEquals(photo, server.state().user("10006").path("photoMedium").asText());
        // The stored photo is looked up by the part of the url after its last '/' and must hold at
        // least one byte.
        assertTrue(server.state().photo(photo.substring(photo.lastIndexOf('/') + 1)).length > 0);

        save(form);
        assertEquals(MainActivity.class.getName(), Backend.nextStarted(form).getComponent().getClassName());
        ObjectNode saved = server.state().user("10006");
        assertEquals("赵新", saved.path("realname").asText());
        assertEquals("zhaoxin@example.com", saved.path("email").asText());
        // 440106 is the county chosen as 天河区, and the chosen school's id embeds the same number.
        assertEquals(440106, saved.path("countyId").asInt());
        assertEquals("school-440106-2", saved.path("schoolId").asText());
        assertEquals("period-primary", saved.path("periodId").asText());
        assertEquals("4009", saved.path("subjectId").asText());
        assertEquals("publisher-pep", saved.path("publisherId").asText());
        assertEquals("semester-1a", saved.path("semesterId").asText());
    }

    @Test
    public void emptyNameBadEmailAndUsedPhoneAreRefused() {
        RegisterInfoActivity form = openForm("teacher5", "secret5");
        Screens.type(form, R.id.ed_name, "");
        save(form);
        // Each refusal is shown as a toast; waitForToast covers checks whose answer may arrive
        // later.
        Screens.waitForToast("姓名不可为空");

        Screens.type(form, R.id.ed_name, "吴刚");
        Screens.type(form, R.id.ed_email, "wu@");
        save(form);
        Screens.waitForToast("邮箱格式错误");

        Screens.type(form, R.id.ed_email, "");
        // 13800000001 belongs to another account, so the server refuses the change and user 10005
        // keeps 13800000005.
        Screens.type(form, R.id.ed_phone, "13800000001");
        save(form);
        Screens.waitForToast("邮箱或手机号已经被使用了！");
        assertEquals("13800000005", server.state().user("10005").path("phone").asText());
        // None of the three refusals may start another screen.
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
