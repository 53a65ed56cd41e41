/*
 * Drives an invitation from the waiting list through to a lesson's record screen, under
 * Robolectric and against a stub server started once for the class. about() opens the waiting
 * list, clicks the invitation's row and builds the details screen from the intent that click
 * fired. listenNow() goes on through the start dialog into the mode preview, and choose() picks a
 * mode there. Tests then check the started intents and the server's shared state. Any test that
 * changes that state puts it back in a finally block, so later tests see the same server.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Lesson;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.local.LocalUser;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.ModePreviewFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.StartClassDialog;

import com.fasterxml.jackson.databind.JsonNode;

import io.realm.Realm;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An invitation's details, listening now, choosing a mode and entering the lesson. */
@RunWith(RobolectricTestRunner.class)
public class StartLessonTest {
    /**
     * Shared by every test of the class; tests read and change its state() directly, so changes
     * last beyond a test unless it undoes them.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    /**
     * Runs before each test, so no test inherits the login of an earlier one.
     */
    @Before
    public void loggedOut() {
        Backend.logOut();
    }

    /** From the app's start: waiting lessons, then the invitation's details once loaded. */
    private static CourseAboutActivity about(String invite) {
        WaitClassActivity waiting = WaitClassTest.open();
        ListView list = waiting.findViewById(R.id.wait_class_lv);
        // WaitClassTest finds the list position of the row for this invitation id.
        int position = WaitClassTest.position(waiting, invite);
        // performItemClick needs a row view, so one is built from the adapter for that position;
        // the position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The click only records the intent in the shadow, so the details screen does not exist
        // until it is built here from that intent.
        Intent intent = shadowOf(waiting).getNextStartedActivity();
        CourseAboutActivity about = Robolectric.buildActivity(CourseAboutActivity.class, intent).setup().get();
        // The details load in the background; the teacher field turning non-empty is the sign that
        // loading is over, and waiting for it keeps the text assertions from racing the load.
        Backend.waitUntil(() -> !Screens.text(about, R.id.tv_coures_teacher).isEmpty());
        return about;
    }

    /** Taps "listen now", starts in the dialog and opens the mode screen it starts. */
    private static ActivityController<LessonModePreviewActivity> listenNow(CourseAboutActivity about) {
        about.findViewById(R.id.btn_class).performClick();
        // The dialog may appear after the click returns, so this waits until the latest dialog is
        // the start dialog before tapping its start button.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof StartClassDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_start).performClick();
        Intent intent = Backend.nextStarted(about);
        assertEquals(LessonModePreviewActivity.class.getName(), intent.getComponent().getClassName());
        // The details screen finishes itself once it has started the mode screen.
        assertTrue(about.isFinishing());
        // Returns the controller rather than the activity, so a caller can still drive window
        // focus and the lifecycle.
        return Robolectric.buildActivity(LessonModePreviewActivity.class, intent).setup();
    }

    /** Turns to the page of this mode, taps its picture and confirms. */
    private static void choose(LessonModePreviewActivity preview, int page, int mode) {
        ((ViewPager) preview.findViewById(R.id.vp_mode_preview)).setCurrentItem(page);
        // Turning the pager to the page first makes the pager attach that page's fragment, so it
        // is among those listed; only the fragment whose lessonMode argument equals mode gets the
        // tap.
        for (Fragment fragment : preview.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("lessonMode") == mode) {
                fragment.getView().findViewById(R.id.iv_preview_content).performClick();
            }
        }
        // The tap opens a confirmation dialog, and only its positive button goes on to enter the
        // lesson.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the popup decodes the QR code's picture
    public void showsAnInvitationItsCodeAndDesignAndListensNow() throws Exception {
        // An invitation that has a teaching design; its fields below come from the stub server's
        // data.
        CourseAboutActivity about = about("invite-6-1");
        assertEquals("邀请人:王老师", Screens.text(about, R.id.tv_coures_name));
        assertEquals("王老师", Screens.text(about, R.id.tv_coures_teacher));
        assertEquals("越秀第二小学", Screens.text(about, R.id.tv_coures_school));
        assertEquals("第3课 二元一次方程组", Screens.text(about, R.id.tv_coures_subject));
        assertEquals("初一(1)班", Screens.text(about, R.id.tv_coures_address));
        assertEquals("立即听课", Screens.text(about, R.id.btn_class));

        about.findViewById(R.id.iv_course_about_qrcode).performClick();
        // Screens.qrCode reads the popup's picture back as text, which is why the test needs
        // native graphics.
        PopupWindow code = Screens.latestPopup();
        assertTrue(code.isShowing());
        assertEquals("lesson-6-1", Screens.qrCode(code));
        code.getContentView().findViewById(R.id.iv_display_qrcode_close).performClick();
        assertFalse(code.isShowing());

        about.findViewById(R.id.check_design).performClick();
        Intent design = shadowOf(about).getNextStartedActivity();
        assertEquals(DesignActivity.class.getName(), design.getComponent().getClassName());
        // The design screen is started with the invitation's design id as listenId.
        assertEquals("design-6-1", design.getStringExtra("listenId"));
        DesignActivity shown = Robolectric.buildActivity(DesignActivity.class, design).setup().get();
        // The adapter being set is the sign that the design has loaded.
        Backend.waitUntil(() -> ((ListView) shown.findViewById(R.id.lv_design_link)).getAdapter() != null);
        assertEquals("姓名:王老师", Screens.text(shown, R.id.name));
        // Invitations without a teachingDesignId pass; each one that names a design must find that
        // design on the server.
        for (JsonNode invite : server.state().invites()) {  // and every other invitation's design is there
            assertTrue(!invite.has("teachingDesignId") || server.state().design(invite.get("teachingDesignId").asText()) != null);
        }

        LessonModePreviewActivity preview = listenNow(about).get();
        // An invitation with a design reaches the mode screen tagged "wait".
        assertEquals("wait", preview.getIntent().getStringExtra("tag"));
    }

    @Test
    public void aLessonNotYetDueCannotBeListenedTo() {
        // This invitation's lesson is not yet due, so its button shows a waiting label and is
        // disabled.
        CourseAboutActivity about = about("invite-6-3");
        assertEquals("暂未到上课时间", Screens.text(about, R.id.btn_class));
        assertFalse(about.findViewById(R.id.btn_class).isEnabled());
    }

    @Test
    public void choosesAModeAcceptsTheInvitationAndEntersTheLesson() {
        ActivityController<LessonModePreviewActivity> controller = listenNow(about("invite-6-1"));
        LessonModePreviewActivity preview = controller.get();
        // the guide, the first time only
        controller.windowFocusChanged(true);
        PopupWindow guide = Screens.latestPopup();
        assertTrue(guide.isShowing());
        // The first guide button moves to the centre hint; the second closes the guide.
        guide.getContentView().findViewById(R.id.bt_guide_1).performClick();
        assertEquals("点击图片，选中当前听课模式",
                ((TextView) guide.getContentView().findViewById(R.id.tv_guide_center)).getText().toString());
        guide.getContentView().findViewById(R.id.bt_guide_2).performClick();
        assertFalse(guide.isShowing());
        // Losing and regaining focus shows no new popup, since the latest popup is still the
        // closed guide; the guide appears only the first time.
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        assertTrue(guide == Screens.latestPopup());

        // Page 2, mode 0. The getIntExtra defaults below (0 and -1) differ from the expected
        // values, so a missing extra fails the test.
        choose(preview, 2, 0);
        Intent lesson = Backend.nextStarted(preview);
        assertEquals(AllLinkActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals(2, lesson.getIntExtra("crMode", 0));
        assertEquals(0, lesson.getIntExtra("choiceMode", -1));
        assertEquals("design-6-1", lesson.getStringExtra("listenId"));
        assertEquals("lesson-6-1", lesson.getStringExtra("lessonId"));
        // The teacher id travels twice: as a string and inside the serialized User.
        assertEquals("10002", lesson.getStringExtra("teacherId"));
        assertEquals("10002", ((User) lesson.getSerializableExtra("lessonTeacher")).getId());
        assertTrue(preview.isFinishing());
        // Confirming a mode also accepts the invitation on the server and adds a listener to the
        // lesson.
        assertTrue(server.state().invite("invite-6-1").path("received").asBoolean());
        assertEquals("10001", server.state().lesson("lesson-6-1").path("listeners").get(0).asText());
    }

    @Test
    public void aRecordOfAnInvitationWithADesignUploadsForTheLessonsReport() throws Exception {
        // Deletes every LocalUser row, which names a record file saved on the device, before this
        // test saves its own record.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.delete(LocalUser.class));
        LessonModePreviewActivity preview = listenNow(about("invite-6-1")).get();
        choose(preview, 2, 0);
        ActivityController<AllLinkActivity> record = Robolectric.buildActivity(AllLinkActivity.class, Backend.nextStarted(preview)).setup();
        // A record entered from an invitation with a design has a teacher row that cannot be
        // tapped.
        assertFalse(record.get().findViewById(R.id.rl_address).isClickable());  // its teacher can't be filled
        record.get().findViewById(R.id.tv_save).performClick();
        // The record screen is ended before home opens, so home lists the record just saved.
        record.pause().stop().destroy();
        // Counted before the upload, so the wait below looks for exactly one more record.
        int before = server.state().recordsOf("lesson-6-1").size();
        MainActivity home = Backend.openHome();
        int at = UploadTest.onDevice(home);
        ListView rows = home.findViewById(R.id.listview);
        rows.getAdapter().getView(at, null, rows).findViewById(R.id.tv_upload_export).performClick();
        // The cleanup runs even if the toast or the count never arrives.
        try {
            Screens.waitForToast("上传成功");
            Backend.waitUntil(() -> server.state().recordsOf("lesson-6-1").size() == before + 1);
        } finally {
            UploadTest.forgetUploads(server);
        }
    }

    @Test
    public void anInvitationWithoutADesignEntersThroughItsLesson() {
        LessonModePreviewActivity preview = listenNow(about("invite-6-2")).get();
        // An invitation without a design reaches the mode screen tagged "code".
        assertEquals("code", preview.getIntent().getStringExtra("tag"));
        // The tap goes to the fragment whose lessonMode is 67 on page 4; the intent is expected to
        // carry choiceMode 66 and crMode 1.
        choose(preview, 4, 67);
        Intent lesson = Backend.nextStarted(preview);
        assertEquals(1, lesson.getIntExtra("crMode", 0));
        assertEquals(66, lesson.getIntExtra("choiceMode", -1));
        assertTrue(lesson.getBooleanExtra("isSmart", false));
        assertEquals("lesson-6-2", lesson.getStringExtra("lessonId"));
        assertEquals("10003", lesson.getStringExtra("teacherId"));
        assertEquals("周敏", ((User) lesson.getSerializableExtra("user")).getRealname());
        assertEquals("第5课 春", ((Outline) lesson.getSerializableExtra("danyuanOutline")).getName());
        assertEquals("语文", ((Outline) lesson.getSerializableExtra("kemuOutline")).getName());
        assertTrue(server.state().invite("invite-6-2").path("received").asBoolean());
        // the lesson's QR code goes with it into the record, whose info is then locked as an invited lesson's
        assertEquals(server.baseUrl() + "/qrcode/lesson-6-2", lesson.getStringExtra("codeUrl"));
        ActivityController<AllLinkActivity> record = Robolectric.buildActivity(AllLinkActivity.class, lesson).setup();
        // The record screen keeps its record in a static field, which is read here.
        assertEquals(server.baseUrl() + "/qrcode/lesson-6-2", AllLinkActivity.saveCourseRecord.getQrCodeUrl());
        assertFalse(record.get().findViewById(R.id.xueduan_relative).isClickable());
        // Ends the screen's lifecycle, so it does not stay alive into other tests.
        record.pause().stop().destroy();
    }

    @Test
    public void aLessonTheOrganiserClosedIsNotEntered() {
        LessonModePreviewActivity preview = listenNow(about("invite-6-7")).get();
        // The invitation is cancelled only after the mode screen has opened, so the closed lesson
        // is discovered when the mode is confirmed.
        server.state().invite("invite-6-7").put("state", "canceled");
        try {
            choose(preview, 1, 1);
            Screens.waitForToast("此堂课已被发起者关闭");
            assertTrue(preview.isFinishing());
            // Nothing was started, and the lesson gained no listener.
            assertNull(shadowOf(preview).getNextStartedActivity());
            assertEquals(0, server.state().lesson("lesson-6-7").path("listeners").size());
        } finally {
            // Clears the state again, since later tests run against the same server.
            server.state().invite("invite-6-7").putNull("state");  // the other tests' server
        }
    }
}
