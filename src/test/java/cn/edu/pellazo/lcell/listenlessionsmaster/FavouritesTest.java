/*
 * Drives the favourites screen under Robolectric against the server that Backend.start returns,
 * once per class, and logs out before each test. openFavourites reaches the screen through entry 4
 * of the home menu and waits for its list. section looks up one section of the first favourite
 * course in the server's state. The tests open a favourite into its record screen and play its
 * audio, find a favourite of a record uploaded from the device, remove one by swipe, and meet a
 * removal the server refuses. They share mutable server state: the swipe test clears one section's
 * favoured flag, and the refused-removal test clears and then restores another's.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.local.LocalUser;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @Before
    public void notLoggedIn() {
        // Runs before every test so that no login carries over; the screen helpers start from this
        // logged-out state.
        Backend.logOut();
    }

    /** From the app's start: teacher1 opens the favourites from the home menu and waits for the list. */
    private static ConllectionActivity openFavourites() {
        // Screens.menu picks entry 4 of the home menu and returns the activity of the given class
        // that the click starts.
        ConllectionActivity favourites = Screens.menu(Backend.openHome(), 4, ConllectionActivity.class);
        ListView list = favourites.findViewById(R.id.collection_listview);
        // Until the adapter is set the list has no rows, and callers that count or render rows
        // right away would read nothing.
        Backend.waitUntil(() -> list.getAdapter() != null);
        return favourites;
    }

    private static JsonNode section(String id) {
        // Only the first favourite course is searched; if it has no "sections" field, path yields
        // a missing node that iterates as empty and the loop falls through to the error.
        for (JsonNode section : server.state().favoriteCourses().get(0).path("sections")) {
            if (section.path("id").asText().equals(id)) {
                return section;
            }
        }
        // An unknown id fails the test, with the id as the message, instead of returning null.
        throw new AssertionError(id);
    }

    @Test
    public void aFavouriteSectionOpensWithItsRecordsAndPlaysItsAudioNote() throws Exception {
        // Deletes any cached copy of the audio so the later byte comparison proves the file was
        // fetched during this test.
        File note = new File("/sdcard/TingkeDashi/med-12-audio");
        note.delete();
        ConllectionActivity favourites = openFavourites();
        ListView list = favourites.findViewById(R.id.collection_listview);
        // teacher1's favourites only (the swipe test may have taken off the second)
        assertEquals(section("sec-12-2").path("favored").asBoolean() ? 2 : 1, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row, so its text reflects the current
        // data.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("来自:第7课 分式方程-新课讲授", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        // The click starts the record screen; Robolectric only records the intent, which
        // nextStarted returns and the next line builds into an activity.
        list.performItemClick(row, 0, 0);
        Intent open = Backend.nextStarted(favourites);
        assertEquals(CourseRecordActivity.class.getName(), open.getComponent().getClassName());
        CourseRecordActivity records = Robolectric.buildActivity(CourseRecordActivity.class, open).setup().get();
        ListView steps = records.findViewById(R.id.activity_course_record_listview);
        assertEquals(1 + 2, steps.getAdapter().getCount());
        // Row index 1 is the step checked here, and its media grid is expected to hold two items.
        View step = steps.getAdapter().getView(1, null, steps);
        assertEquals("例题讲解", ((TextView) step.findViewById(R.id.item_course_record_section_step_num_txt)).getText().toString());
        GridView media = step.findViewById(R.id.item_course_record_section_media_view_detail);
        assertEquals(2, media.getAdapter().getCount());

        // Registers the note's path with ShadowMediaPlayer, with a 3000 ms duration and no
        // preparation delay, so a player given that path can prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        View audio = media.getAdapter().getView(0, null, media);
        // Clicking the image of the first media cell starts playback; the player is kept in the
        // static field CourseRecordActivity.mMediaPlayer, which the next wait polls.
        audio.findViewById(R.id.item_course_record_media_img).performClick();
        Backend.waitUntil(() -> CourseRecordActivity.mMediaPlayer != null);
        assertTrue(CourseRecordActivity.mMediaPlayer.isPlaying());
        // Matching the server's bytes shows that the download wrote the audio to exactly the path
        // deleted at the start.
        assertArrayEquals(server.state().mediaFile("med-12-audio"), Files.readAllBytes(note.toPath()));
        Backend.waitUntil(() -> records.findViewById(R.id.luyin_rl).getVisibility() == View.VISIBLE);

        // Finishing hides the recording layout and sets the static player back to null, so no
        // player is left for a later test.
        records.findViewById(R.id.sw_finsh).performClick();
        assertEquals(View.GONE, records.findViewById(R.id.luyin_rl).getVisibility());
        assertTrue(CourseRecordActivity.mMediaPlayer == null);
    }

    @Test
    public void aFavouriteOfARecordMadeInTheAppReadsTheRecordsTitle() throws Exception {
        // no records on the device: an earlier test's, saved in the same second, would share a name
        Realm.getDefaultInstance().executeTransaction(realm -> realm.delete(LocalUser.class));
        // Reuses NewListeningTest's helper to save a lesson on the device; its title is looked up
        // on home in the next step.
        NewListeningTest.savedLesson(false);
        MainActivity home = Backend.openHome();
        UploadTest.row(home, "第3课 二元一次方程组").findViewById(R.id.tv_upload_export).performClick();
        // Waits for both the on-screen confirmation and the server's copy of the upload before the
        // favourites list is read.
        Screens.waitForToast("上传成功");
        Backend.waitUntil(() -> UploadTest.uploaded(server, "第3课 二元一次方程组") != null);
        try {
            // Opens favourites from the same home activity instead of starting a new one.
            ListView list = Screens.menu(home, 4, ConllectionActivity.class).findViewById(R.id.collection_listview);
            Backend.waitUntil(() -> list.getAdapter() != null);
            List<String> rows = new ArrayList<>();
            // Collects every row's text so that a failure message lists what was actually shown.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_content)).getText().toString());
            }
            assertTrue(rows.toString(), rows.contains("来自:第3课 二元一次方程组-导入新课"));
        } finally {
            // Runs even when the assertion fails, so the upload does not stay in the server state
            // that the other tests share.
            UploadTest.forgetUploads(server);
        }
    }

    @Test
    public void aSwipeRemovesAFavouriteOnTheServerAndFromTheList() {
        ConllectionActivity favourites = openFavourites();
        ListView list = favourites.findViewById(R.id.collection_listview);
        // Takes row 1, the second favourite (sec-12-2, as the assertions below show); within the
        // row's first child, the child at index 1 is the remove action, and clicking it opens a
        // confirm dialog.
        ViewGroup row = (ViewGroup) ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0);
        row.getChildAt(1).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait assumes the list started with two rows; it ends once the removal has reached
        // the adapter.
        Backend.waitUntil(() -> list.getAdapter().getCount() == 1);
        // Only the clicked section loses its flag on the server; the other stays favoured.
        assertFalse(section("sec-12-2").path("favored").asBoolean());
        assertTrue(section("sec-12-1").path("favored").asBoolean());
    }

    @Test
    public void aFavouriteTakenOffElsewhereStaysListedWithAnError() {
        ConllectionActivity favourites = openFavourites();
        ListView list = favourites.findViewById(R.id.collection_listview);
        // The count taken before the click is the count the list must keep after the refused
        // removal.
        int rows = list.getAdapter().getCount();
        // another device of the same user has taken it off meanwhile
        ((ObjectNode) section("sec-12-1")).put("favored", false);
        // Row 0 is sec-12-1, the section just marked as not favoured on the server, so the server
        // refuses the removal.
        ViewGroup row = (ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        row.getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal is reported with the app's internet_error message, and no row is taken out.
        Screens.waitForToast(favourites.getString(R.string.internet_error));
        assertEquals(rows, list.getAdapter().getCount());
        ((ObjectNode) section("sec-12-1")).put("favored", true);
    }
}
