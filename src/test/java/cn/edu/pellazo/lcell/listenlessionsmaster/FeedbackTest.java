/*
 * Tests the feedback form: opening it from the home menu, adding images through the Album picker,
 * its validation messages, and the payload as the server records it. feedback opens home, clicks
 * menu entry 6 and builds the activity that the click starts. pick clicks the add area, checks
 * that the picker was started and delivers the chosen paths through AlbumActivity.sResult, as the
 * picker would. Submissions are counted against the size of server.state().feedbacks() taken
 * first, since that list keeps growing across the tests of the class.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @Before
    public void notLoggedIn() {
        Backend.logOut();
    }

    /** The feedback screen as the home menu opens it. */
    private static FeedBackActivity feedback() {
        MainActivity home = Backend.openHome();
        ListView menu = home.findViewById(R.id.lv_menu);
        // The view rendered for position 6 is passed as the clicked view, with 6 as both its
        // position and its id.
        menu.performItemClick(menu.getAdapter().getView(6, null, menu), 6, 6);
        // Robolectric records startActivity instead of launching; the recorded intent is built and
        // set up as the feedback activity.
        return Robolectric.buildActivity(FeedBackActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Plays the Album picker's part: the user picks these images. */
    private static void pick(FeedBackActivity feedback, String... paths) {
        feedback.findViewById(R.id.rl_root).performClick();
        Intent picker = shadowOf(feedback).getNextStartedActivity();
        // Fails early if the add area started anything other than the Album picker.
        assertEquals(AlbumActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<AlbumFile> chosen = new ArrayList<>();
        for (String path : paths) {
            // Each AlbumFile carries only a path; its other fields keep their defaults.
            AlbumFile file = new AlbumFile();
            file.setPath(path);
            chosen.add(file);
        }
        // Hands the list to the picker's static result callback, which makes the form add these
        // paths as though the user had picked them.
        AlbumActivity.sResult.onAction(chosen);
    }

    @Test
    public void feedbackWithImagesReachesTheServer() {
        FeedBackActivity feedback = feedback();
        // Taken before submitting, so the new entry is found at this index whatever earlier tests
        // sent.
        int before = server.state().feedbacks().size();
        ((RadioButton) feedback.findViewById(R.id.wifi_rb)).setChecked(true);
        ((EditText) feedback.findViewById(R.id.edit_msg)).setText("导出的Word打不开");
        ((EditText) feedback.findViewById(R.id.edit_phone)).setText("13800000001");
        pick(feedback, "/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg");
        // Two picks give two grid cells, and the label shows 2 of the limit of 3 that the third
        // test reaches.
        assertEquals(2, ((GridView) feedback.findViewById(R.id.grid_view)).getAdapter().getCount());
        assertEquals("上传图片2/3", ((TextView) feedback.findViewById(R.id.tv_tag_img)).getText().toString());

        feedback.findViewById(R.id.tv_btn).performClick();
        // The submission is asynchronous, so the test waits for the server list to grow by exactly
        // one.
        Backend.waitUntil(() -> server.state().feedbacks().size() == before + 1);
        ObjectNode sent = server.state().feedbacks().get(before);
        assertEquals("10001", sent.path("userId").asText());
        assertEquals("导出的Word打不开", sent.path("content").asText());
        assertEquals("13800000001", sent.path("phone").asText());
        // With wifi_rb checked, the network field is sent as "1".
        assertEquals("1", sent.path("internet").asText());
        // Only the end of extras is checked: a suffix after the "、" separator.
        assertTrue(sent.path("extras").asText().endsWith("、v5.12.8"));
        // Files keep the order they were picked in, so index 1 is the second path; File.getPath
        // gives the form the app is expected to send.
        assertEquals(new File("/sdcard/DCIM/b.jpg").getPath(), sent.path("files").get(1).path("path").asText());
        Backend.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the form closes itself.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void emptyTextOrNoNetworkChoiceIsRefused() {
        FeedBackActivity feedback = feedback();
        int before = server.state().feedbacks().size();
        // With nothing filled in, the network choice is checked first, so its message comes before
        // the one for the empty text.
        feedback.findViewById(R.id.tv_btn).performClick();
        assertEquals("请选择听课本出问题时手机使用的网络。", ShadowToast.getTextOfLatestToast());

        ((RadioButton) feedback.findViewById(R.id.yidong_rb)).setChecked(true);
        // Once a network is chosen, the empty description is the next check to fail.
        feedback.findViewById(R.id.tv_btn).performClick();
        assertEquals("问题描述尚未填写", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt reached the server.
        assertEquals(before, server.state().feedbacks().size());
    }

    @Test
    public void thirdImageHidesTheAddButtonAndAnImageCanBeTakenOut() {
        FeedBackActivity feedback = feedback();
        // Picking three images reaches the limit, and the add area is hidden.
        pick(feedback, "/sdcard/1.jpg", "/sdcard/2.jpg", "/sdcard/3.jpg");
        assertEquals(android.view.View.GONE, feedback.findViewById(R.id.rl_root).getVisibility());

        GridView grid = feedback.findViewById(R.id.grid_view);
        // Deleting the first image's cell leaves two, which brings the add area back.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_delete).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(android.view.View.VISIBLE, feedback.findViewById(R.id.rl_root).getVisibility());
    }
}
