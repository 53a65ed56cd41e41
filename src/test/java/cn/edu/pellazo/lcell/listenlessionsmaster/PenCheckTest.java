/*
 * Walks a pen-written lesson record from the home list through its check screen, the section
 * editor, the evaluation editor and the media list, under Robolectric and the stub server.
 * openFromHome taps the matching home row, lets the record screen hand the record on, and returns
 * a set-up check screen. rendered and bridge stand in for the WebView page, which runs no script
 * here. The screens share the record through the static PenCheckActivity.courseRecord, which tests
 * read and, in the last test, set directly. The two tests that keep a record on the device delete
 * every LocalUser row in a finally block.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.local.LocalUser;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileJsonUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TimeUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import io.realm.Realm;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checking a record written with the pen: its page, a section, the evaluation and its media by section. */
@RunWith(RobolectricTestRunner.class)
public class PenCheckTest {
    /**
     * Holds the stub server that Backend.start returns. Tests read page bytes from its state,
     * either to compare downloads or to seed a device file.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    /** From the home list as the app opens a record (by its name or its file): the record screen hands a pen record on. */
    private static ActivityController<PenCheckActivity> openFromHome(String name) {
        MainActivity home = Backend.openHome();
        ListView list = home.findViewById(R.id.listview);
        // Home fills its list asynchronously, so the adapter is awaited before any row is read.
        Backend.waitUntil(() -> list.getAdapter() != null);
        // The loop does not stop at a match, so each row whose name or file name equals the key
        // gets a click.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CourseRecord row = (CourseRecord) list.getAdapter().getItem(i);
            if (name.equals(row.getName()) || name.equals(row.getFileName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // The record screen is built from what home started. It must then start the check screen
        // and finish itself, as the next lines assert.
        AllLinkActivity record = Robolectric.buildActivity(AllLinkActivity.class, Backend.nextStarted(home)).setup().get();
        Intent check = Backend.nextStarted(record);
        assertEquals(PenCheckActivity.class.getName(), check.getComponent().getClassName());
        assertTrue(record.isFinishing());
        // Returns the controller rather than the activity, so a test can later pause and resume
        // the check screen.
        return Robolectric.buildActivity(PenCheckActivity.class, check).setup();
    }

    /** What the page was last given to render. */
    private static String rendered(PenCheckActivity check) {
        WebView web = check.findViewById(R.id.web_view);
        // onPageFinished is called by hand with the asset page's URL, because Robolectric's
        // WebView loads nothing. Whatever the activity loads in response is what the next line
        // reads back.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/index.html");
        // The page content is taken from the last loaded URL, which is why callers search it with
        // contains.
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Calls the page's bridge as index.html does (Robolectric's WebView runs no JavaScript). */
    private static void bridge(PenCheckActivity check, String method, String... args) throws Exception {
        // This is the object the activity registered under the name AndroidWebView, the name the
        // page's script would call.
        Object js = shadowOf((WebView) check.findViewById(R.id.web_view)).getJavascriptInterface("AndroidWebView");
        Class<?>[] types = new Class<?>[args.length];
        // Every bridge parameter is treated as a String, so the method is found by name and
        // argument count alone; for example, edit with two strings.
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method call = js.getClass().getMethod(method, types);
        // Access is forced because the interface object's class need not be public, and then
        // invoke would fail.
        call.setAccessible(true);
        // An exception thrown inside the bridge comes back wrapped in an InvocationTargetException
        // and fails the test.
        call.invoke(js, (Object[]) args);
    }


    @Test
    public void aPenRecordIsCheckedFromHomeItsSectionAndEvaluationEditedAndItsAudioListedBySection() throws Exception {
        ActivityController<PenCheckActivity> controller = openFromHome("第14课 智能笔听课");
        PenCheckActivity check = controller.get();
        assertEquals("第14课 智能笔听课", Screens.text(check, R.id.tv_title));
        String page = rendered(check);
        assertTrue(page.contains("情境导入") && page.contains("板书清楚"));

        // the copied pages come from the server
        check.findViewById(R.id.tv_tab_copy).performClick();
        // The copy tab's list is filled from the server, so its adapter is awaited. Each page is
        // also downloaded to /sdcard under its media id, and here it is compared byte for byte
        // with what the server holds.
        ListView pages = check.findViewById(R.id.fragment_listview);
        Backend.waitUntil(() -> pages.getAdapter() != null);
        assertEquals(2, pages.getAdapter().getCount());
        assertArrayEquals(server.state().mediaFile("med-14b-page02"), Files.readAllBytes(new File("/sdcard/med-14b-page02").toPath()));

        // the second section's edit: an audio recorded there joins its record
        bridge(check, "edit", "1", "0");
        // edit takes the section index first, so "1" opens the second section; its first record is
        // read below.
        PenClassActivity section = Screens.next(check, PenClassActivity.class);
        assertEquals("例题讲解", Screens.text(section, R.id.tv_title));
        section.findViewById(R.id.bt_audio).performClick();
        // The audio button toggles. The first click starts recording and changes the label; the
        // second stops recording and adds the clip.
        assertEquals("结束录音", Screens.text(section, R.id.bt_audio));
        section.findViewById(R.id.bt_audio).performClick();
        // The clip is read from the shared static record, which shows the section screen wrote
        // into the same object the check screen holds.
        Media audio = PenCheckActivity.courseRecord.getSections().get(1).getRecords().get(0).getMedia().get(0);
        assertEquals("audio", audio.getType());
        assertEquals(1, ((RecyclerView) section.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // the evaluation's discussion point, edited and shown on the page again
        bridge(check, "editEvaluation", "discuss");
        EditEvaluationActivity evaluation = Screens.next(check, EditEvaluationActivity.class);
        EditText discuss = evaluation.findViewById(R.id.fragment_pingjia_daitaolundian);
        assertEquals("练习偏少", discuss.getText().toString());
        assertTrue(discuss.isFocusableInTouchMode());
        assertFalse(evaluation.findViewById(R.id.fragment_pingjia_benkeyoudian).isFocusableInTouchMode());
        discuss.setText("练习偏少，可加分层练习");
        evaluation.findViewById(R.id.edit_evaluation_back).performClick();
        assertTrue(evaluation.isFinishing());
        // The check screen is paused and resumed, as when returning from the editor. The edited
        // text is then expected in the page it loads again.
        controller.pause().resume();
        assertTrue(shadowOf((WebView) check.findViewById(R.id.web_view)).getLastLoadedUrl().contains("练习偏少，可加分层练习"));

        // the media held on the device, by section: the audio under the second
        check.findViewById(R.id.tv_goto_media).performClick();
        PenMediaActivity media = Screens.next(check, PenMediaActivity.class);
        ExpandableListView sections = media.findViewById(R.id.ex_listview);
        // There is one group per section: the first has no media, and the second holds the clip
        // recorded above.
        assertEquals(2, sections.getExpandableListAdapter().getGroupCount());
        assertEquals(0, sections.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, sections.getExpandableListAdapter().getChildrenCount(1));
    }

    /** An audio recorded into the section through the page's edit, as the record then holds it. */
    private static Media recordAudio(PenCheckActivity check, int section) throws Exception {
        bridge(check, "edit", String.valueOf(section), "0");
        PenClassActivity screen = Screens.next(check, PenClassActivity.class);
        screen.findViewById(R.id.bt_audio).performClick();
        screen.findViewById(R.id.bt_audio).performClick();
        // Back closes the section screen, so the check screen is in front again for the caller's
        // next step.
        screen.findViewById(R.id.back).performClick();
        // Assumes the section already has a record at index 0 and that the new clip is its first
        // media. A section without records would throw here.
        return PenCheckActivity.courseRecord.getSections().get(section).getRecords().get(0).getMedia().get(0);
    }

    @Test
    public void theMediaShowWhenAClipBeganInTheLessonAndADeletedClipLeavesTheRecord() throws Exception {
        PenCheckActivity check = openFromHome("第14课 智能笔听课").get();
        Media audio = recordAudio(check, 1);
        check.findViewById(R.id.tv_goto_media).performClick();
        PenMediaActivity media = Screens.next(check, PenMediaActivity.class);
        ExpandableListView sections = media.findViewById(R.id.ex_listview);
        // the first section (no media), the second, its clip
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getFile().getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // ShadowMediaPlayer needs media info for a data source before it can prepare it, so the
        // clip gets a 3000 ms length and no preparation delay. Flat position 2 is then the second
        // group's first child.
        sections.performItemClick(null, 2, sections.getItemIdAtPosition(2));
        // The positive button of the dialog that the click opens plays the clip.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted playback work before the label is read. The
        // expected label cuts the clip's creation time to whole seconds and subtracts a fixed
        // start. For example, a clip created 65,432 ms after it becomes 65,000 ms, which TimeUtil
        // formats.
        shadowOf(Looper.getMainLooper()).idle();
        // from the record's start (the seed's), in whole seconds
        assertEquals("正在播放...开始于:" + TimeUtil.getmmssStrlongTime(audio.getCreated().getTime() / 1000 * 1000 - 1763000000000L),
                Screens.text(media, R.id.zhengzailuyin));

        sections.performItemClick(null, 2, sections.getItemIdAtPosition(2));
        // The negative button deletes the clip. It must vanish from the second group and from the
        // first record of the second section, as the two checks show.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, sections.getExpandableListAdapter().getChildrenCount(1));
        assertTrue(PenCheckActivity.courseRecord.getSections().get(1).getRecords().get(0).getMedia().isEmpty());
    }

    @Test
    public void anEvaluationAndAudioChangedInTheCheckAreKeptAndReopenFromHome() throws Exception {
        PenCheckActivity check = openFromHome("第14课 智能笔听课").get();
        // This time the audio goes into the first section.
        Media audio = recordAudio(check, 0);
        bridge(check, "editEvaluation", "advantage");
        EditEvaluationActivity evaluation = Screens.next(check, EditEvaluationActivity.class);
        // After editEvaluation advantage, only the advantage field is editable; its new text is
        // looked for on reopening.
        Screens.type(evaluation, R.id.fragment_pingjia_benkeyoudian, "板书清楚，例题典型");
        evaluation.findViewById(R.id.edit_evaluation_back).performClick();
        // Saving must show its toast and return to home, and both are asserted before reopening.
        check.findViewById(R.id.tv_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), Backend.nextStarted(check).getComponent().getClassName());
        try {
            // the copy kept on the device, read again from its file
            PenCheckActivity again = openFromHome(PenCheckActivity.courseRecord.getFileName()).get();
            // openFromHome also matches file names, so the saved record's file name works as the
            // key here.
            String page = rendered(again);
            // The audio's id appearing in the page shows that the clip was kept with the saved
            // record.
            assertTrue(page.contains("板书清楚，例题典型") && page.contains(audio.getId()));
        } finally {
            // Every LocalUser row is deleted even when an assertion failed, so records saved on
            // the device stay off later tests' home lists.
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.delete(LocalUser.class);
            realm.commitTransaction();
        }
    }

    @Test
    public void aPenRecordSavedOnTheDeviceShowsItsOwnPagesWithoutTheServer() throws Exception {
        File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "page01.jpg");
        // The page image is seeded into the app's files directory with the server's bytes, and the
        // record's copy media points at that file.
        Files.write(page.toPath(), server.state().mediaFile("med-14b-page01"));
        Media copy = new Media();
        copy.setType("copy");
        copy.setName(page.getName());
        copy.setFile(page);
        CourseRecord cr = new CourseRecord();
        cr.setName("本机笔记录");
        cr.setMode(66);
        cr.setStartTime(System.currentTimeMillis());
        cr.setMedia(new ArrayList<Media>());
        cr.getMedia().add(copy);
        ArrayList<CourseRecord> records = new ArrayList<>();
        records.add(cr);
        // The one-record list is written under courseRecord-14b, the name that the LocalUser row
        // below refers to.
        new FileJsonUtil(RuntimeEnvironment.getApplication(), "courseRecord-14b").saveCourseRecords(records);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The LocalUser row names the saved file. It is removed again in the finally block
        // whatever the outcome.
        realm.createObject(LocalUser.class).setFileName("courseRecord-14b");
        realm.commitTransaction();
        try {
            PenCheckActivity check = openFromHome("本机笔记录").get();
            assertEquals("本机笔记录", Screens.text(check, R.id.tv_title));
            // There is no adapter wait here, so the single local page must already be listed when
            // setup ends, with no server round trip.
            ListView pages = check.findViewById(R.id.fragment_listview);
            // listed at once, from the device
            assertEquals(1, pages.getAdapter().getCount());
        } finally {
            realm.beginTransaction();
            realm.delete(LocalUser.class);
            realm.commitTransaction();
        }
    }

    @Test
    public void aPageTheServerLacksIsLeftOutAndTheOthersListed() {
        Media gone = new Media();
        gone.setType("copy");
        gone.setId("med-14b-gone");
        Media kept = new Media();
        kept.setType("copy");
        kept.setId("med-14b-page01");
        // The record is placed straight into the static field. The check screen below is built
        // with no intent, so it works from this record alone.
        PenCheckActivity.courseRecord = new CourseRecord();
        PenCheckActivity.courseRecord.setMedia(new ArrayList<Media>());
        PenCheckActivity.courseRecord.getMedia().add(gone);
        PenCheckActivity.courseRecord.getMedia().add(kept);
        Backend.openHome();
        PenCheckActivity check = Robolectric.buildActivity(PenCheckActivity.class).setup().get();
        // The page the server lacks produces a failure toast, and the test waits for it before
        // counting.
        Screens.waitForToast("加载失败");
        ListView pages = check.findViewById(R.id.fragment_listview);
        Backend.waitUntil(() -> pages.getAdapter() != null);
        // Only the page the server has remains in the list.
        assertEquals(1, pages.getAdapter().getCount());
    }
}
