/*
 * Tests the home screen's record list: server records merged with records stored on the device,
 * opening one, editing through the operations popup, deleting server and device records, exporting
 * a record as a .docx file, the empty state, and operations the app refuses. saveLocal makes a
 * device record as a JSON file plus a LocalUser row in Realm. The @Before step logs out, deletes
 * those rows and resets FileProvider's static cache of roots. row and position find list rows by
 * shown title or by record id, confirm presses the latest dialog's positive button and runs
 * pending main-thread work, and popup finds a view in the latest popup window.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.local.LocalUser;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileJsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipFile;

import io.realm.Realm;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @Before
    public void notLoggedInAndNothingOnTheDevice() {
        Backend.logOut();
        // Deletes every LocalUser row, so device records saved by earlier tests are not listed.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(LocalUser.class);
        realm.commitTransaction();
        // each test has its own storage folders: forget the file provider's roots of an earlier one
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** The home screen once its list has loaded. */
    private static MainActivity home() {
        MainActivity home = Backend.openHome();
        ListView list = home.findViewById(R.id.listview);
        Backend.waitUntil(() -> list.getAdapter() != null);
        return home;
    }

    /** The row of the list showing this title. */
    private static View row(MainActivity home, String title) {
        ListView list = home.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The first row with a matching title is returned; a duplicate title further down is
            // never reached.
            if (title.equals(((TextView) row.findViewById(R.id.item_timu_main)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static int position(MainActivity home, String id) {
        ListView list = home.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are CourseRecords, so an id lookup finds a row whatever order
            // the list uses.
            if (id.equals(((CourseRecord) list.getAdapter().getItem(i)).getId())) {
                return i;
            }
        }
        throw new AssertionError("no record " + id);
    }

    /** Saves a record on the device as the record screen does: a JSON file named in Realm. */
    private static void saveLocal(String fileName, String name) throws Exception {
        CourseRecord cr = new CourseRecord();
        cr.setName(name);
        cr.setStartTime(System.currentTimeMillis());
        ArrayList<CourseRecord> records = new ArrayList<>();
        records.add(cr);
        // Writes the one-record list to a file with this name; the delete test later finds the
        // file under the app's files directory.
        new FileJsonUtil(RuntimeEnvironment.getApplication(), fileName).saveCourseRecords(records);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The Realm row holds only the file name, which ties the device record to its JSON file;
        // it must be created inside the transaction opened above.
        realm.createObject(LocalUser.class).setFileName(fileName);
        realm.commitTransaction();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted to the main thread before the test checks any
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View popup(int id) {
        // The popup is the latest one the application has shown, here the one opened by the row's
        // tv_more.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void homeListsServerAndDeviceRecordsAndOpensOne() throws Exception {
        saveLocal("courseRecord-home", "本机听课记录");
        MainActivity home = home();

        ListView list = home.findViewById(R.id.listview);
        // teacher1's records on the server (not another user's) and the one on the device
        assertEquals(server.state().courses().size() - 1 + 1, list.getAdapter().getCount());
        assertEquals("已上传", ((TextView) row(home, "第2课 勾股定理").findViewById(R.id.item_tv_dagang)).getText().toString());
        assertEquals("未上传", ((TextView) row(home, "本机听课记录").findViewById(R.id.item_tv_dagang)).getText().toString());

        // Locates cr-1002 by id rather than assuming its place in the list.
        int position = position(home, "cr-1002");
        list.performItemClick(list.getChildAt(position), position, position);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(AllLinkActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("cr-1002", ((CourseRecord) open.getSerializableExtra("courseRecord")).getId());
        // A server record opened from home starts AllLinkActivity with crMode 3.
        assertEquals(3, open.getIntExtra("crMode", 0));
    }

    @Test
    public void editingFromTheOperationsPopupPutsTheRecord() {
        MainActivity home = home();
        row(home, "第1课 一元一次方程").findViewById(R.id.tv_more).performClick();
        // tv_bianji in the operations popup starts TeacherInfoActivity for the record.
        popup(R.id.tv_bianji).performClick();

        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(TeacherInfoActivity.class.getName(), edit.getComponent().getClassName());
        TeacherInfoActivity info = Robolectric.buildActivity(TeacherInfoActivity.class, edit).setup().get();
        ((EditText) info.findViewById(R.id.tv_beizhu)).setText("复习课，重点在移项");
        info.findViewById(R.id.save_course).performClick();
        // Saving asks for confirmation; the change reaches the server only after it.
        confirm();

        // The edited note arrives as cr-1001's summary; the test waits because the request is
        // asynchronous.
        Backend.waitUntil(() -> "复习课，重点在移项".equals(server.state().course("cr-1001").path("summary").asText()));
        assertEquals(MainActivity.class.getName(), Backend.nextStarted(info).getComponent().getClassName());
    }

    @Test
    public void deletingRemovesTheServerRecordAndTheDeviceCopy() throws Exception {
        saveLocal("courseRecord-delete", "要删除的本机记录");
        MainActivity home = home();
        ListView list = home.findViewById(R.id.listview);
        int before = list.getAdapter().getCount();

        row(home, "第6课 三角形的内角和").findViewById(R.id.tv_delete).performClick();
        confirm();
        // Deleting a server record is asynchronous: the test waits for the server to drop it and
        // then for the list to lose one row.
        Backend.waitUntil(() -> server.state().course("cr-1006") == null);
        Backend.waitUntil(() -> list.getAdapter().getCount() == before - 1);

        File file = new File(home.getFilesDir(), "courseRecord-delete");
        // The device record's JSON file exists before it is deleted.
        assertTrue(file.exists());
        row(home, "要删除的本机记录").findViewById(R.id.tv_delete).performClick();
        confirm();
        // Device deletion is checked right after confirm, without waiting: the file is gone and
        // the list is two rows shorter than at the start.
        assertFalse(file.exists());
        assertEquals(before - 2, list.getAdapter().getCount());
    }

    @Test
    public void exportSavesTheWordFileAndOpensIt() throws Exception {
        MainActivity home = home();
        row(home, "第2课 勾股定理").findViewById(R.id.tv_more).performClick();
        popup(R.id.tv_daochu).performClick();

        // Exporting saves the file and then starts a viewer intent typed as a .docx document.
        Intent open = Backend.nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", open.getType());
        // The file is named after the record's id in the TingkeDashi folder of external storage.
        File docx = new File(android.os.Environment.getExternalStorageDirectory(), "TingkeDashi/course-cr-1002.docx");
        // A .docx file is a zip archive, and its text is in word/document.xml.
        try (ZipFile zip = new ZipFile(docx)) {
            String text = new String(readAll(zip.getInputStream(zip.getEntry("word/document.xml"))), "UTF-8");
            assertTrue(text.contains("第2课 勾股定理"));
        }
        assertEquals("导出成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Copies the stream until read returns no more bytes; the caller closes it, here through the
     * ZipFile.
     */
    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void withoutRecordsTheEmptyStateShows() {
        LoginActivity login = Backend.openLogin();
        // tv_jump goes on without logging in, once its dialog is confirmed; with no user and no
        // device records, the list loads empty.
        login.findViewById(R.id.tv_jump).performClick();
        confirm();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, Backend.nextStarted(login)).setup().get();

        ListView list = home.findViewById(R.id.listview);
        Backend.waitUntil(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        // An empty list shows rl_empty.
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_empty).getVisibility());
    }

    @Test
    public void aDeviceRecordIsNotExportedAndAMissingRecordStaysListed() throws Exception {
        saveLocal("courseRecord-export", "未上传的记录");
        MainActivity home = home();
        row(home, "未上传的记录").findViewById(R.id.tv_more).performClick();
        popup(R.id.tv_daochu).performClick();
        // A record that exists only on the device is not exported; the please_upload message is
        // shown instead.
        assertEquals(home.getString(R.string.please_upload), ShadowToast.getTextOfLatestToast());

        // a record already gone from the server is refused and stays in the list
        ListView list = home.findViewById(R.id.listview);
        int before = list.getAdapter().getCount();
        // Removes cr-1005 from the server's list directly, so the app's delete request finds no
        // record.
        for (int i = 0; i < server.state().courses().size(); i++) {
            if ("cr-1005".equals(server.state().courses().get(i).path("id").asText())) {
                server.state().courses().remove(i);
            }
        }
        row(home, "第5课 整式的乘法").findViewById(R.id.tv_delete).performClick();
        confirm();
        // The latest dialog after confirming is the progress dialog; once it closes, the refused
        // delete has finished and the list still has all its rows.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        Backend.waitUntil(() -> !progress.isShowing());
        assertEquals(before, list.getAdapter().getCount());
    }
}
