/*
 * Tests the course search screen and the teacher name search against the stub server. Each test
 * starts from Backend.logOut, with the upload flag cleared, no LocalUser rows in Realm and an
 * emptied FileProvider cache; afterwards the uploads the server recorded are forgotten. The
 * helpers open search from the home screen's search button, count result rows without footers, and
 * drive paging by calling the list's own scroll listener. Tests cover paging until the server
 * returns an empty page, uploading, exporting and deleting a result, a footer click, a search
 * started from the keyboard, blank input, and finding teachers by name.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.local.LocalUser;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Started once for the class; tests count its courses and inspect uploads, media files and
     * deletions in its state.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @Before
    public void notLoggedIn() {
        Backend.logOut();
        ApplicationUtil.mUploading = false;  // no background upload running, as at the app's start
        // no records on the device: an earlier test's, saved in the same second, would share a name
        Realm.getDefaultInstance().executeTransaction(realm -> realm.delete(LocalUser.class));
        // Replaces FileProvider's static cache of path strategies with an empty map, so an entry
        // built in an earlier test is not reused.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void forgetUploads() {
        // Clears the uploads the server recorded, so lookups by course name in the next test see
        // only its own uploads.
        UploadTest.forgetUploads(server);
    }

    /** The search screen as the home screen's search button opens it, after searching for name. */
    private static SearchActivity search(String name) {
        MainActivity home = Backend.openHome();
        home.findViewById(R.id.search_btn).performClick();
        // The search screen is built from the intent the home screen started, as a tap on the
        // search button would open it.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_kuang_normal)).setText(name);
        search.findViewById(R.id.search_btn).performClick();
        return search;
    }

    private static ListView results(SearchActivity search) {
        return search.findViewById(R.id.lv_search);
    }

    /** Rows of results (footers left out). */
    private static int rows(SearchActivity search) {
        ListView list = results(search);
        // No adapter yet means no results, so 0; footer views are inside the adapter's count and
        // are subtracted, so six entries with one footer give 5 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Scrolls to the end of the list and lets it rest, as a user does. */
    private static void scrollToEnd(SearchActivity search) {
        ListView list = results(search);
        // ListView has no getter for its scroll listener, so the field is read by reflection.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int total = list.getAdapter().getCount();
        // A first visible row of 0 with visible and total counts equal reports the last row as
        // shown; the idle state that follows is when the screen asks for the next page.
        listener.onScroll(list, 0, total, total);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static View operation(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    private static void openOperations(SearchActivity search, int position) {
        ListView list = results(search);
        // The row's item_down view opens the operations popup that operation() then reads.
        list.getAdapter().getView(position, null, list).findViewById(R.id.item_down).performClick();
    }

    @Test
    public void resultsComePageByPageUntilAnEmptyPageAndOpen() throws Exception {
        int matching = 0;
        for (JsonNode course : server.state().courses()) {
            // Counts only the server's courses created by user 10001 whose name contains 课, the
            // same set the search should return.
            if ("10001".equals(course.path("creatorId").asText()) && course.path("name").asText().contains("课")) {
                matching++;
            }
        }
        // A final copy, because the wait lambdas below need an effectively final value.
        final int all = matching;
        NewListeningTest.savedLesson(false);  // and one record on the device, listed once
        SearchActivity search = search("课");
        // The first page holds at most 5 server results, plus the one device record: with 7
        // matches that is 6 rows.
        Backend.waitUntil(() -> rows(search) == Math.min(5, all) + 1);
        scrollToEnd(search);
        Backend.waitUntil(() -> rows(search) == all + 1);
        scrollToEnd(search);
        ListView list = results(search);
        // A scroll after every result is listed gets an empty page, and the list then adds a
        // single footer showing not_more_cr.
        Backend.waitUntil(() -> list.getFooterViewsCount() == 1
                && search.getString(R.string.not_more_cr).equals(((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getText().toString()));
        assertEquals(all + 1, rows(search));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(AllLinkActivity.class.getName(), open.getComponent().getClassName());
        // Opening a result starts AllLinkActivity with crMode 3 and finishes the search screen.
        assertEquals(3, open.getIntExtra("crMode", 0));
        assertTrue(search.isFinishing());
    }

    @Test
    public void aRecordUploadedFromSearchSendsItsMediaAndLeavesNoCopy() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Files present before the record is saved, so the end of the test can check that nothing
        // new remains.
        List<String> before = Arrays.asList(files.list());
        NewListeningTest.savedLesson(true);
        Thread.sleep(1000);  // the copy kept for the media upload is named by the second, as the saved record is
        SearchActivity search = search("二元");
        // Only the record saved above matches 二元.
        Backend.waitUntil(() -> rows(search) == 1);
        openOperations(search, 0);
        operation(R.id.ll_operation_upload).performClick();
        Screens.waitForToast("上传成功");
        // the home screen that opens starts the background upload of the record's media
        Robolectric.buildActivity(MainActivity.class, Backend.nextStarted(search)).setup();
        // Waits until the course is on the server and the first record of its first section lists
        // exactly one medium.
        Backend.waitUntil(() -> UploadTest.uploaded(server, "第3课 二元一次方程组") != null
                && UploadTest.uploaded(server, "第3课 二元一次方程组").path("sections").get(0).path("records").get(0).path("media").size() == 1);
        JsonNode audio = UploadTest.uploaded(server, "第3课 二元一次方程组").path("sections").get(0).path("records").get(0).path("media").get(0);
        assertEquals("audio", audio.path("type").asText());
        assertTrue(server.state().mediaFile(audio.path("id").asText()).length >= 417);
        // neither the saved record nor a copy of it stays on the device
        Backend.waitUntil(() -> before.containsAll(Arrays.asList(files.list())));
    }

    @Test
    public void aResultIsExportedAndDeleted() throws Exception {
        SearchActivity search = search("平行线");
        Backend.waitUntil(() -> rows(search) == 1);
        ListView list = results(search);
        // Only one result matches 平行线, and its row shows the course title.
        assertEquals("第3课 平行线的性质", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_timu_main)).getText().toString());

        openOperations(search, 0);
        operation(R.id.ll_operation_export).performClick();
        // Export starts an ACTION_VIEW intent and writes a .docx file named by the course id under
        // TingkeDashi on external storage.
        Intent word = Backend.nextStarted(search);
        assertEquals(Intent.ACTION_VIEW, word.getAction());
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "TingkeDashi/course-cr-1003.docx").length() > 0);

        openOperations(search, 0);
        operation(R.id.ll_operation_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm click posted, so the delete request is sent before the wait.
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting removes the course from the server and its row from the list.
        Backend.waitUntil(() -> server.state().course("cr-1003") == null && rows(search) == 0);
    }

    @Test
    public void theFooterOpensNothingAndASearchFromTheKeyboardShowsOnlyItsResults() {
        SearchActivity search = search("勾股");
        Backend.waitUntil(() -> rows(search) == 1);
        scrollToEnd(search);
        ListView list = results(search);
        // After the scroll, position 1 is the not_more_cr footer that follows the single result.
        Backend.waitUntil(() -> search.getString(R.string.not_more_cr).equals(((TextView) list.getAdapter().getView(1, null, list)).getText().toString()));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        // A tap on the footer starts no screen and leaves the search open.
        assertNull(shadowOf(search).getNextStartedActivity());
        assertFalse(search.isFinishing());

        Screens.type(search, R.id.search_kuang_normal, "有理数");
        ((EditText) search.findViewById(R.id.search_kuang_normal)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.waitUntil(() -> rows(search) == 1 && "第4课 有理数的加法".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_timu_main)).getText().toString()));
    }

    @Test
    public void anEmptyNameIsNotSearched() {
        SearchActivity search = search("  ");
        assertEquals("请输入课程名", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A name of only spaces counts as empty: a toast asks for a name and no results appear.
        assertEquals(0, rows(search));
    }

    @Test
    public void teachersAreFoundByName() {
        MainActivity home = Backend.openHome();
        home.findViewById(R.id.tv_add).performClick();
        TeacherChooseActivity choose = Robolectric.buildActivity(TeacherChooseActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        choose.findViewById(R.id.rl_name).performClick();
        NewSearchActivity teachers = Robolectric.buildActivity(NewSearchActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();

        ((EditText) teachers.findViewById(R.id.edit_name)).setText("李");
        ListView found = teachers.findViewById(R.id.recycler_view);
        Backend.waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        assertEquals("10001", ((User) found.getAdapter().getItem(0)).getId());

        ((EditText) teachers.findViewById(R.id.edit_name)).setText("没有这个人");
        // A name with no match empties the list but keeps the adapter, which the count check
        // relies on.
        Backend.waitUntil(() -> found.getAdapter().getCount() == 0);
    }
}
