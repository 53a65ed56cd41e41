/*
 * Robolectric tests of the flow that starts a new listening from the home screen: open the
 * teacher-choosing screen, fill in the teacher, the outline picks, the time and the recording
 * switch, then confirm through a start dialog into the record screen. One stub server is started
 * for the whole class, and each test begins logged out. The helpers build on each other in a fixed
 * order: open, then chooseTeacher and chooseTomorrow inside filled, then lesson, then savedLesson.
 * A change to an early step therefore shifts every later one. The tests check toasts, the started
 * intent's extras, the static saved course record and what the server received.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.local.LocalUser;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.StartClassDialog;

import com.suke.widget.SwitchButton;

import java.time.Duration;
import java.util.Calendar;

import io.realm.Realm;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New listening from the home screen: the teacher, textbook, time and mode, then the lesson. */
@RunWith(RobolectricTestRunner.class)
public class NewListeningTest {
    /**
     * Shared by every test in the class, so uploads it records stay across tests unless cleared,
     * as the remark test does in its finally block.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once before any test; every test then talks to this same stub server.
        server = Backend.start();
    }

    @Before
    public void loggedOut() {
        // Runs before each test, so none depends on the login state an earlier test left behind.
        Backend.logOut();
    }

    private static TeacherChooseActivity open() {
        // Taps the add view on a fresh home screen; Screens.open is given the class the tap must
        // start, the teacher-choosing screen.
        return Screens.open(Backend.openHome(), R.id.tv_add, TeacherChooseActivity.class);
    }

    /** Finds the teacher by name on the search screen, picks the row and saves. */
    private static void chooseTeacher(TeacherChooseActivity choose, String typed, String username) {
        NewSearchActivity search = Screens.open(choose, R.id.rl_name, NewSearchActivity.class);
        Screens.type(search, R.id.edit_name, typed);
        ListView list = search.findViewById(R.id.recycler_view);
        // The result list is checked only once its adapter is set and non-empty; scanning earlier
        // would find no row to click.
        Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on the username rather than the shown name, since one typed character may
            // list several teachers. Every matching row is clicked. If none matches, no row is
            // chosen and save is still pressed.
            if (username.equals(((User) list.getAdapter().getItem(i)).getUsername())) {
                // A null convertView makes the adapter build a fresh row view to pass as the
                // clicked view; position and id both use i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        search.findViewById(R.id.tv_save).performClick();
    }

    /** Picks tomorrow at this hour in the time picker. */
    private static void chooseTomorrow(TeacherChooseActivity choose) {
        choose.findViewById(R.id.rl_time).performClick();
        // The time picker is taken as the latest dialog shown, cast to AlertDialog so that its
        // positive button can be pressed.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The DatePicker has no id here, so it is found by searching the dialog's decor view tree.
        DatePicker date = datePicker(picker.getWindow().getDecorView());
        Calendar tomorrow = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, e.g. from the last day of a month to the
        // first of the next. The hour stays as now.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar and DatePicker both count months from zero, so the month passes through
        // unchanged.
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted main-looper work, so the chosen time reaches the screen before the next
        // step reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the view itself if it is a DatePicker, else the first one
     * found among its children in order, else null. For a view that is not a ViewGroup, the loop
     * condition fails at once and null is returned.
     */
    private static DatePicker datePicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DatePicker found = datePicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * From the app's start: new listening of 王芳's lesson 第3课 二元一次方程组 (初中, 数学, 人教版,
     * 七年级上册) tomorrow, the recording switch as given.
     */
    private static TeacherChooseActivity filled(boolean recording) {
        TeacherChooseActivity choose = open();
        chooseTeacher(choose, "王", "teacher2");
        // Confirms the chosen teacher reached the screen before the outline picks, which all
        // assume it.
        assertEquals("王芳", Screens.text(choose, R.id.teacher_choose_name));
        Screens.pick(choose, R.id.xueduan_relative, "初中");
        Screens.pick(choose, R.id.kemu_relative, "数学");
        Screens.pick(choose, R.id.chubanshe_relative, "人教版");
        Screens.pick(choose, R.id.nianji_relative, "七年级上册");
        Screens.pick(choose, R.id.danyuan_relative, "第3课 二元一次方程组");
        chooseTomorrow(choose);
        ((SwitchButton) choose.findViewById(R.id.switch_btn)).setChecked(recording);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the switch slides over
        return choose;
    }

    /** The lesson above entered (the microphone and storage allowed before), as the record screen's controller. */
    static ActivityController<AllLinkActivity> lesson(boolean recording) {
        TeacherChooseActivity choose = filled(recording);
        // Both permissions are granted before confirming, so confirm goes straight to the start
        // dialog; setsUpAListeningAndEntersTheLesson covers the request made when they are
        // missing.
        shadowOf(choose.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose.findViewById(R.id.teacher_choose_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_start).performClick();
        // Robolectric only records the started intent, so the record screen is built from it;
        // setup drives that screen up to resumed.
        return Robolectric.buildActivity(AllLinkActivity.class, shadowOf(choose).getNextStartedActivity()).setup();
    }

    /**
     * The lesson above with its first section 导入新课 a favourite (and, recording, the recording
     * stopped in it), saved on the device.
     */
    static void savedLesson(boolean recording) throws InterruptedException {
        ActivityController<AllLinkActivity> lesson = lesson(recording);
        AllLinkActivity screen = lesson.get();
        // The note tab holds the section name field, the section list and the audio button used
        // below.
        screen.findViewById(R.id.tv_tab_note).performClick();
        Screens.type(screen, R.id.et_section_name, "导入新课");
        ListView sections = screen.findViewById(R.id.lv_section);
        ((CheckBox) sections.getAdapter().getView(0, null, sections).findViewById(R.id.item_collection)).setChecked(true);
        if (recording) {
            // A short real wait before stopping, so the stopped recording has some length.
            Thread.sleep(60);
            screen.findViewById(R.id.bt_audio).performClick();
        }
        screen.findViewById(R.id.tv_save).performClick();
        // The save must end with the success toast. The controller is then taken through pause,
        // stop and destroy, so the screen is torn down before the caller opens another.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        lesson.pause().stop().destroy();
    }

    @Test
    public void aTypedRemarkIsThereOnReopeningAndInTheUploadedRecord() throws Exception {
        // Deletes every stored LocalUser in one Realm transaction before the lesson is entered.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.delete(LocalUser.class));
        ActivityController<AllLinkActivity> lesson = lesson(false);
        Screens.type(lesson.get(), R.id.tv_beizhu, "课前预习充分");
        lesson.get().findViewById(R.id.tv_save).performClick();
        lesson.pause().stop().destroy();
        MainActivity home = Backend.openHome();
        // UploadTest.onDevice gives the list position of the record saved on the device; a click
        // at that position with a null view opens it.
        int at = UploadTest.onDevice(home);
        ((ListView) home.findViewById(R.id.listview)).performItemClick(null, at, at);
        // Reopening from the intent the home screen started shows whether the remark was stored
        // with the record.
        ActivityController<AllLinkActivity> reopened = Robolectric.buildActivity(AllLinkActivity.class, Backend.nextStarted(home)).setup();
        assertEquals("课前预习充分", Screens.text(reopened.get(), R.id.tv_beizhu));
        reopened.pause().stop().destroy();
        // Uploads from the row titled with the lesson chosen in filled.
        UploadTest.row(home, "第3课 二元一次方程组").findViewById(R.id.tv_upload_export).performClick();
        try {
            Screens.waitForToast("上传成功");
            // After the success toast, the check polls the server's copy of the record until its
            // summary field carries the typed remark; it re-reads the record each time.
            Backend.waitUntil(() -> UploadTest.uploaded(server, "第3课 二元一次方程组") != null
                    && "课前预习充分".equals(UploadTest.uploaded(server, "第3课 二元一次方程组").path("summary").asText()));
        } finally {
            // Clears the shared server's uploads even when an assertion above fails.
            UploadTest.forgetUploads(server);
        }
    }

    @Test
    public void setsUpAListeningAndEntersTheLesson() {
        TeacherChooseActivity choose = filled(true);

        // recording asks for the microphone and storage first
        choose.findViewById(R.id.teacher_choose_right).performClick();
        // The shadow only records the request, so the test grants the permissions and delivers the
        // result to the screen itself.
        ShadowActivity.PermissionsRequest request = shadowOf(choose).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        shadowOf(choose.getApplication()).grantPermissions(request.requestedPermissions);
        choose.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_start).performClick();
        Intent lesson = shadowOf(choose).getNextStartedActivity();
        assertEquals(AllLinkActivity.class.getName(), lesson.getComponent().getClassName());
        // Each extra is read with a default that would fail the assertion, e.g. 0 for crMode and
        // -1 for choiceMode, so a missing extra is caught.
        assertEquals(1, lesson.getIntExtra("crMode", 0));
        assertEquals(1, lesson.getIntExtra("choiceMode", -1));  // 课堂随记, chosen at the start
        assertTrue(lesson.getBooleanExtra("isLuyin", false));
        User teacher = (User) lesson.getSerializableExtra("user");
        assertEquals("王芳", teacher.getName());
        assertEquals("越秀第二小学", teacher.getSchool());
        // Each outline extra is checked by the id the stub server gave that pick.
        assertEquals("period-junior", ((Outline) lesson.getSerializableExtra("xueduanOutline")).getId());
        assertEquals("4002", ((Outline) lesson.getSerializableExtra("kemuOutline")).getId());
        assertEquals("publisher-pep", ((Outline) lesson.getSerializableExtra("chubansheOutline")).getId());
        assertEquals("semester-7a", ((Outline) lesson.getSerializableExtra("nianjiOutline")).getId());
        assertEquals("cat-6-1", ((Outline) lesson.getSerializableExtra("danyuanOutline")).getId());
        // The choosing screen finishes once the lesson starts.
        assertTrue(choose.isFinishing());
    }

    @Test
    public void aLessonStartedWithTheSwitchOnHasItsRecordingInTheRecord() throws Exception {
        ActivityController<AllLinkActivity> lesson = lesson(true);
        AllLinkActivity screen = lesson.get();
        screen.findViewById(R.id.tv_tab_note).performClick();
        // With the switch on, recording is already running on entry, so the audio button offers to
        // end it.
        assertEquals("结束录音", Screens.text(screen, R.id.bt_audio));
        Thread.sleep(60);
        screen.findViewById(R.id.bt_audio).performClick();
        // The media lands in the static saved record: first section, its first record, its first
        // media.
        Media audio = AllLinkActivity.saveCourseRecord.getSections().get(0).getRecords().get(0).getMedia().get(0);
        assertEquals("audio", audio.getType());
        // File.length gives bytes, so this is a lower bound on the recorded file's size.
        assertTrue(audio.getFile().length() >= 417);
        lesson.pause().stop().destroy();
    }

    @Test
    public void refusesMissingTeacherSubjectAndTime() {
        TeacherChooseActivity choose = open();
        // Each confirm tap reports only the first missing item, in the order teacher, subject,
        // time; filling that one makes the next tap report the following item.
        choose.findViewById(R.id.teacher_choose_right).performClick();
        assertEquals("请填写授课教师姓名", ShadowToast.getTextOfLatestToast());
        chooseTeacher(choose, "周", "teacher3");
        choose.findViewById(R.id.teacher_choose_right).performClick();
        assertEquals("请选择学科", ShadowToast.getTextOfLatestToast());
        Screens.pick(choose, R.id.kemu_relative, "语文");
        choose.findViewById(R.id.teacher_choose_right).performClick();
        assertEquals("请选择上课时间", ShadowToast.getTextOfLatestToast());
        // After all three refusals, neither the start dialog nor a new screen has appeared.
        assertFalse(ShadowDialog.getLatestDialog() instanceof StartClassDialog);
        assertNull(shadowOf(choose).getNextStartedActivity());
    }

    @Test
    public void theAreaPickerShowsItsWheelsAndPutsTheChosenPlaceOnTheRow() {
        TeacherChooseActivity choose = open();
        choose.findViewById(R.id.rl_address).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the popup is laid out
        View province = Screens.latestPopup().getContentView().findViewById(R.id.id_province);
        // A non-zero width and height show the popup's wheels were measured and laid out.
        assertTrue(province.getWidth() > 0 && province.getHeight() > 0);
        // Wheel indices 1, 0 and 1 pick province, city and district; the row shows the three names
        // joined by a vertical bar.
        Screens.chooseArea(1, 0, 1);
        assertEquals("广东省|广州市|天河区", Screens.text(choose, R.id.tv_address));
    }

    @Test
    public void aTypedSchoolIsFoundInTheTeachersAreaAndFilmModeNeedsNoPermissions() {
        TeacherChooseActivity choose = open();
        chooseTeacher(choose, "王", "teacher2");
        Screens.type(choose, R.id.teacher_school, "中学");
        ListView schools = choose.findViewById(R.id.listview);
        Backend.waitUntil(() -> schools.getAdapter() != null && schools.getVisibility() == View.VISIBLE);
        assertEquals(1, schools.getAdapter().getCount());  // 越秀区 only, where 王芳 teaches
        schools.performItemClick(schools.getAdapter().getView(0, null, schools), 0, 0);
        assertEquals("越秀区第三中学", Screens.text(choose, R.id.teacher_school));
        // Picking a school also fills the area row with that school's area.
        assertEquals("广东省|广州市|越秀区", Screens.text(choose, R.id.tv_address));
        Screens.pick(choose, R.id.kemu_relative, "数学");
        chooseTomorrow(choose);
        // rb1 selects the film mode checked below as choiceMode 2.
        choose.findViewById(R.id.rb1).performClick();
        // film never records: the switch is off and hidden
        SwitchButton recording = choose.findViewById(R.id.switch_btn);
        assertFalse(recording.isChecked());
        choose.findViewById(R.id.teacher_choose_right).performClick();
        // With the switch off, confirming asks for no permission.
        assertNull(shadowOf(choose).getLastRequestedPermission());
        // The hold button closes the start dialog without starting anything; confirming again
        // brings the dialog back for start.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_hold).performClick();
        assertNull(shadowOf(choose).getNextStartedActivity());
        choose.findViewById(R.id.teacher_choose_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_start).performClick();
        Intent lesson = shadowOf(choose).getNextStartedActivity();
        assertEquals(2, lesson.getIntExtra("choiceMode", -1));
        assertFalse(lesson.getBooleanExtra("isLuyin", true));
        // The intent's user carries the id of the school picked from the list.
        assertEquals("school-440104-1", ((User) lesson.getSerializableExtra("user")).getSchoolId());
        // More than four characters in the time row shows the picked time was written there.
        assertTrue(((TextView) choose.findViewById(R.id.tv_time)).getText().length() > 4);
    }
}
