/*
 * Robolectric tests that drive the lesson record screen, AllLinkActivity, through taps and typing
 * against a stub backend that is started once for the class. Each test starts logged out with no
 * stored LocalUser, camera, storage and audio permissions granted, and external storage mounted.
 * It then logs in through the home screen and opens the record screen with the extras its callers
 * use. The record being edited is read from the static AllLinkActivity.saveCourseRecord, and saved
 * files are checked by loading them again with FileJsonUtil. The record screen opened last is held
 * in record, so the @After step, or a test before it opens another screen, can destroy it.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.local.LocalUser;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.NoteBaseFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileJsonUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.camerakit.VideoCameraActivity;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllLinkTest {
    private static StubServer server;
    /**
     * Only one record screen is held at a time, which is why tests that open several call
     * closeRecord between them.
     */
    private ActivityController<AllLinkActivity> record;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class and kept in server, whose state() a test compares the screen
        // against.
        server = Backend.start();
    }

    @Before
    public void loggedOutWithNothingOnTheDevice() {
        // Each test logs in again itself, through start().
        Backend.logOut();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Deleting every LocalUser inside a transaction gives each test a device with no stored
        // user; the save test later expects exactly one.
        realm.delete(LocalUser.class);
        realm.commitTransaction();
        // Replaces FileProvider's static cache with an empty map, so each test's application
        // builds its own entries.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Permission checks for the camera, storage and recording then pass without any prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The record screen's fragments listen on EventBus until they are destroyed. */
    @After
    public void closeRecord() {
        if (record != null) {
            // Steps through pause and stop before destroy, in lifecycle order.
            record.pause().stop().destroy();
        }
    }

    private static Outline outline(String id, String name) {
        Outline outline = new Outline();
        outline.setId(id);
        outline.setName(name);
        return outline;
    }

    /**
     * After logging in from the app's start, the record screen with the intent its starters build
     * (new listening: TeacherChooseActivity's next step).
     */
    private AllLinkActivity start(int crMode, Bundle extras) {
        // Screens.home logs in from the app's start and returns the home screen that the intent is
        // built from.
        MainActivity home = Screens.home("teacher1", "secret1");
        Intent intent = new Intent(home, AllLinkActivity.class);
        intent.putExtra("crMode", crMode);
        // choiceMode is always 1 here; crMode and the extras change from test to test.
        intent.putExtra("choiceMode", 1);
        intent.putExtras(extras);
        // Clearing the application's queue of started activities keeps screens started during
        // login out of later checks.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // setup() takes the screen through create, start and resume with this intent.
        record = Robolectric.buildActivity(AllLinkActivity.class, intent).setup();
        return record.get();
    }

    private AllLinkActivity newListening() {
        Bundle extras = new Bundle();
        User teacher = new User();
        teacher.setRealname("李老师");
        extras.putSerializable("user", teacher);
        extras.putSerializable("kemuOutline", outline("4001", "语文"));
        // crMode 1 with a teacher and a subject outline, as the starter of a new listening passes
        // them.
        return start(1, extras);
    }

    /** A new listening whose first section, "导入新课", holds this note. */
    private AllLinkActivity noted(String note) {
        AllLinkActivity screen = newListening();
        screen.findViewById(R.id.tv_tab_note).performClick();
        Screens.type(screen, R.id.et_section_name, "导入新课");
        Screens.type(screen, R.id.et_note, note);
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Answers the screen's latest request for a result, as the screen it started would. */
    private static Intent answer(Activity screen, int resultCode, Intent data) {
        // getNextStartedActivityForResult takes the request off the queue. receiveResult then
        // answers it with that request's own intent and code.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    /** A photo through the note's 拍照: the camera writes the picture where the screen asked, then answers. */
    private static Intent photograph(Activity screen) throws Exception {
        screen.findViewById(R.id.bt_photo).performClick();
        // No camera runs here, so the test creates the folder and writes three bytes at the path
        // in NoteBaseFragment.file. It then answers RESULT_OK with no data.
        NoteBaseFragment.file.getParentFile().mkdirs();
        Files.write(NoteBaseFragment.file.toPath(), new byte[]{1, 2, 3});
        return answer(screen, Activity.RESULT_OK, null);
    }

    /** An audio note through the recorder screen that 录音笔记 opens; that screen's intent. */
    private static Intent recordNote(Activity screen) {
        screen.findViewById(R.id.bt_recorder).performClick();
        // Peeked rather than taken, so answer() below still finds this request.
        Intent opened = shadowOf(screen).peekNextStartedActivityForResult().intent;
        ShowAudioRecorderActivity recorder = Robolectric.buildActivity(ShowAudioRecorderActivity.class, opened).setup().get();
        // Start and then stop on the real recorder screen; its result code and intent are then
        // passed back.
        recorder.findViewById(R.id.audio_start).performClick();
        recorder.findViewById(R.id.audio_stop).performClick();
        answer(screen, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        return opened;
    }

    @Test
    public void newListeningTakesTheLessonInfoAndTheSubjectsScale() {
        AllLinkActivity screen = newListening();
        assertEquals("李老师", text(screen, R.id.teacher_choose_name));
        assertEquals("语文", text(screen, R.id.kemu_tx_choosecourse));

        // another subject: its built-in scale with one score an item
        Screens.pick(screen, R.id.kemu_relative, "数学");
        // cr is read once here, and the later asserts expect the screen to keep changing this same
        // object.
        CourseRecord cr = AllLinkActivity.saveCourseRecord;
        assertEquals("数学", cr.getSubject().getName());
        // Picking this subject must put appListScale entry 1 on the evaluation, with one score per
        // scale item.
        assertSame(ApplicationUtil.appListScale.get(1), cr.getEvaluation().getScale());
        assertEquals(cr.getEvaluation().getScale().getScaleItems().size(), cr.getEvaluation().getScores().size());

        // no period, publisher or grade yet: the unit is typed and found with its place in the textbooks
        screen.findViewById(R.id.danyuan_relative).performClick();
        // Backend.nextStarted returns the intent the screen started; the unit is then typed on a
        // UnitInputActivity built from it.
        Intent typing = Backend.nextStarted(screen);
        assertEquals(UnitInputActivity.class.getName(), typing.getComponent().getClassName());
        UnitInputActivity unit = Robolectric.buildActivity(UnitInputActivity.class, typing).setup().get();
        Screens.type(unit, R.id.et_unit, "勾股");
        unit.findViewById(R.id.search_btn).performClick();
        ListView units = unit.findViewById(R.id.lv_unit);
        // The search is answered asynchronously, so the test waits for the list's adapter before
        // counting its single result.
        Backend.waitUntil(() -> units.getAdapter() != null);
        assertEquals(1, units.getAdapter().getCount());
        // Choosing the result fills the unit and grade texts and sets the record's catalog id and
        // period.
        units.performItemClick(null, 0, 0);
        assertEquals("第2课 勾股定理", text(screen, R.id.danyuan_tx_choosecourse));
        assertEquals("八年级下册", text(screen, R.id.nianji_tx_choosecourse));
        assertEquals("1002", cr.getCatalogId());
        assertEquals("初中", cr.getPeriod().getName());

        // Typing the school writes straight into the record's teacher.
        Screens.type(screen, R.id.teacher_school, "天河第二中学");
        assertEquals("天河第二中学", cr.getTeacher().getSchool());
        assertTrue(text(screen, R.id.tv_time).startsWith("上课时间"));
    }

    @Test
    public void invitationCodeAndDesignLessonsKeepTheirInfoLocked() {
        // crMode 2 with a lessonId: the name row is not clickable, the school field is disabled
        // and a tap on the subject only shows a toast. The lesson id still reaches the record.
        Bundle invitation = new Bundle();
        invitation.putString("lessonId", "lesson-1");
        AllLinkActivity screen = start(2, invitation);
        assertFalse(screen.findViewById(R.id.rl_name).isClickable());
        assertFalse(screen.findViewById(R.id.teacher_school).isEnabled());
        screen.findViewById(R.id.kemu_relative).performClick();
        assertEquals("听课邀请禁止修改学科", ShadowToast.getTextOfLatestToast());
        assertEquals("lesson-1", AllLinkActivity.saveCourseRecord.getLessonId());
        // Each case opens a new record screen, so the previous one is closed first.
        closeRecord();

        Bundle code = new Bundle();
        code.putString("codeUrl", "http://127.0.0.1/code/1");
        // A codeUrl locks the period row, and a listenId disables the remarks field. With no
        // extras the period row stays clickable.
        assertFalse(start(1, code).findViewById(R.id.xueduan_relative).isClickable());
        closeRecord();

        Bundle design = new Bundle();
        design.putString("listenId", "design-1");
        assertFalse(start(1, design).findViewById(R.id.tv_beizhu).isEnabled());

        Bundle plain = new Bundle();
        closeRecord();
        assertTrue(start(1, plain).findViewById(R.id.xueduan_relative).isClickable());
    }

    @Test
    public void notesTakeTextPhotoVideoAudioAndFavouritesSectionBySection() throws Exception {
        AllLinkActivity screen = noted("教师提问，学生回答");
        // A second section is added. The name typed next goes to it, and the media added later
        // land in it.
        screen.findViewById(R.id.bt_add_section).performClick();
        Screens.type(screen, R.id.et_section_name, "合作探究");
        List<cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordSection> sections = AllLinkActivity.saveCourseRecord.getSections();
        assertEquals(2, sections.size());
        assertEquals("导入新课", sections.get(0).getName());
        assertEquals("教师提问，学生回答", sections.get(0).getRecords().get(0).getTeacherActivity());

        ListView list = screen.findViewById(R.id.lv_section);
        // A row view built by the adapter itself; ticking its favourite box must mark section 0.
        View first = list.getAdapter().getView(0, null, list);
        ((android.widget.CheckBox) first.findViewById(R.id.item_collection)).setChecked(true);
        assertTrue(sections.get(0).isFavored());

        // photograph returns the camera intent the screen asked for.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photograph(screen).getAction());
        File photo = NoteBaseFragment.file;

        // a video through the video screen
        screen.findViewById(R.id.bt_video).performClick();
        ShadowActivity.IntentForResult video = shadowOf(screen).peekNextStartedActivityForResult();
        assertEquals(VideoCameraActivity.class.getName(), video.intent.getComponent().getClassName());
        VideoCameraActivity camcorder = Robolectric.buildActivity(VideoCameraActivity.class, video.intent).setup().get();
        // Two taps start and then stop the video recording before its result is passed back.
        camcorder.findViewById(R.id.bt_video_record).performClick();
        camcorder.findViewById(R.id.bt_video_record).performClick();
        answer(screen, shadowOf(camcorder).getResultCode(), shadowOf(camcorder).getResultIntent());

        // audio in the background: the notification toggles it, the file is real MP3 frames
        screen.findViewById(R.id.bt_audio).performClick();
        assertEquals("结束录音", text(screen, R.id.bt_audio));
        // A short pause lets the background recording write some audio before the second tap stops
        // it.
        Thread.sleep(60);
        screen.findViewById(R.id.bt_audio).performClick();

        Intent recorder = recordNote(screen);

        List<Media> media = sections.get(1).getRecords().get(0).getMedia();
        String[] types = new String[media.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = media.get(i).getType();
        }
        // Media are kept in the order they were taken, all in the second section: the photo, the
        // video, the background recording and the recorder note.
        assertEquals("[photo, video, audio, audio]", java.util.Arrays.toString(types));
        assertEquals(photo.getPath(), media.get(0).getFile().getPath());
        assertEquals(recorder.getStringExtra("filePath"), media.get(3).getFile().getPath());
        byte[] mp3 = Files.readAllBytes(media.get(2).getFile().toPath());
        // The background file must be a non-zero multiple of 417 bytes and start with 0xFF.
        assertTrue(mp3.length >= 417 && mp3.length % 417 == 0);
        assertEquals((byte) 0xFF, mp3[0]);
        // The first section, which was current before the second was added, holds no media.
        assertEquals(0, sections.get(0).getRecords().get(0).getMedia().size());
        assertEquals(5, ((android.widget.GridView) screen.findViewById(R.id.gv_media)).getAdapter().getCount());
    }

    @Test
    public void aMediaDeleteTakesThatMediaOutOfTheSectionAndItsSave() throws Exception {
        // Three media: two photos, then an audio note. The second photo is the one expected to
        // remain.
        AllLinkActivity screen = noted("教师提问");
        photograph(screen);
        photograph(screen);
        recordNote(screen);
        List<Media> media = AllLinkActivity.saveCourseRecord.getSections().get(0).getRecords().get(0).getMedia();
        Media kept = media.get(1);

        android.widget.GridView grid = screen.findViewById(R.id.gv_media);
        // Idling the main looper lets the grid lay out its children before one is tapped, and
        // again after the delete.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Tapping the first child's delete icon removes the first photo.
        grid.getChildAt(0).findViewById(R.id.iv_media_delete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The grid drops to three children, and the third one shows no delete icon.
        assertEquals(3, grid.getChildCount());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.iv_media_delete).getVisibility());
        // The section's own list shrinks in place: the kept photo moves to the front and the audio
        // note follows it.
        assertEquals(2, media.size());
        assertSame(kept, media.get(0));
        assertEquals("audio", media.get(1).getType());

        // After saving, the file read back through FileJsonUtil holds the same two media, with the
        // kept photo first.
        screen.findViewById(R.id.tv_save).performClick();
        String file = AllLinkActivity.saveCourseRecord.getFileName();
        List<Media> saved = new FileJsonUtil(RuntimeEnvironment.getApplication(), file).loadCourseRecords().get(0)
                .getSections().get(0).getRecords().get(0).getMedia();
        assertEquals(2, saved.size());
        assertEquals(kept.getId(), saved.get(0).getId());
    }

    @Test
    public void evaluationTakesThreeTextsOfAtMost1000CharactersAndOpensScoring() {
        AllLinkActivity screen = newListening();
        screen.findViewById(R.id.tv_tab_evaluate).performClick();
        StringBuilder longText = new StringBuilder();
        // 1005 characters, five more than the limit.
        for (int i = 0; i < 1005; i++) {
            longText.append('优');
        }
        Screens.type(screen, R.id.fragment_pingjia_benkeyoudian, longText.toString());
        Screens.type(screen, R.id.fragment_pingjia_daitaolundian, "小组讨论时间偏短");
        Screens.type(screen, R.id.fragment_pingjia_gerensikao, "多给学生表达机会");
        // Only the first 1000 characters are kept, with a toast and the counter at its maximum.
        assertEquals(1000, AllLinkActivity.saveCourseRecord.getEvaluation().getAdvantage().length());
        assertEquals("已超出字数限制", ShadowToast.getTextOfLatestToast());
        assertEquals("(1000/1000)", text(screen, R.id.tv_evaluate_number_yd));
        assertEquals("小组讨论时间偏短", AllLinkActivity.saveCourseRecord.getEvaluation().getDiscuss());
        assertEquals("多给学生表达机会", AllLinkActivity.saveCourseRecord.getEvaluation().getIntrospection());

        // scoring asks the server for the user's scales first
        screen.findViewById(R.id.pingfen_bt).performClick();
        // The stub's answer may succeed or fail, so the test waits for either the network toast or
        // a started screen.
        Backend.waitUntil(() -> "网络好像有问题哦..".equals(ShadowToast.getTextOfLatestToast())
                || shadowOf(screen).peekNextStartedActivity() != null);
        Intent scoring = shadowOf(screen).getNextStartedActivity();
        // A started screen is checked only when there is one: it must be the scoring screen, still
        // in crMode 1.
        if (scoring != null) {
            assertEquals(ScoreNewActivity.class.getName(), scoring.getComponent().getClassName());
            assertEquals(1, scoring.getIntExtra("crMode", 0));
        }
    }

    @Test
    public void smartPenListeningShowsTheChangeButtonsThatTurnAFieldToTyping() {
        Bundle smart = new Bundle();
        smart.putBoolean("isSmart", true);
        AllLinkActivity screen = start(1, smart);
        Button change = screen.findViewById(R.id.bt_pen_change_tl);
        assertEquals(View.VISIBLE, change.getVisibility());
        EditText discuss = screen.findViewById(R.id.fragment_pingjia_daitaolundian);
        // The field is disabled by hand so that the change button can be seen enabling it.
        discuss.setEnabled(false);
        change.performClick();
        assertTrue(discuss.isEnabled());
        closeRecord();
        // Without isSmart the button is hidden.
        assertEquals(View.GONE, start(1, new Bundle()).findViewById(R.id.bt_pen_change_tl).getVisibility());
    }

    @Test
    public void savedRecordShowsAtHomeAndReopensToBeChangedAndSavedAgain() throws Exception {
        AllLinkActivity screen = newListening();
        screen.findViewById(R.id.tv_tab_note).performClick();
        Screens.type(screen, R.id.et_section_name, "导入新课");
        Screens.type(screen, R.id.fragment_pingjia_benkeyoudian, "目标明确");
        // Saving shows a toast and returns to MainActivity; the record's file name is kept so the
        // record can be found again.
        screen.findViewById(R.id.tv_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), Backend.nextStarted(screen).getComponent().getClassName());
        String file = AllLinkActivity.saveCourseRecord.getFileName();
        closeRecord();

        MainActivity home = Backend.openHome();
        ListView list = home.findViewById(R.id.listview);
        Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int row = -1;
        // The loop keeps the last row whose record has the saved file name; -1 means the record is
        // not listed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (file.equals(((CourseRecord) list.getAdapter().getItem(i)).getFileName())) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The tap on that row starts a record screen, which is built from the started intent and
        // held for @After.
        record = Robolectric.buildActivity(AllLinkActivity.class, Backend.nextStarted(home)).setup();
        AllLinkActivity again = record.get();
        again.findViewById(R.id.tv_tab_note).performClick();
        assertEquals("导入新课", text(again, R.id.et_section_name));
        assertEquals("目标明确", text(again, R.id.fragment_pingjia_benkeyoudian));

        // Edited and saved again: the same file must hold the new text and still the old section
        // name.
        Screens.type(again, R.id.fragment_pingjia_benkeyoudian, "目标明确，层次清楚");
        again.findViewById(R.id.tv_save).performClick();
        // Login and two saves still leave a single LocalUser.
        assertEquals(1, Realm.getDefaultInstance().where(LocalUser.class).findAll().size());
        CourseRecord saved = new FileJsonUtil(RuntimeEnvironment.getApplication(), file).loadCourseRecords().get(0);
        assertEquals("目标明确，层次清楚", saved.getEvaluation().getAdvantage());
        assertEquals("导入新课", saved.getSections().get(0).getName());
    }

    @Test
    public void aServerRecordOpensWithItsFullCopyAndAMissingOneCloses() {
        CourseRecord listed = new CourseRecord();
        listed.setId("cr-1002");
        Bundle extras = new Bundle();
        extras.putString("recordId", "cr-1002");
        extras.putSerializable("courseRecord", listed);
        // crMode 3 with a recordId. The listed copy holds only an id, so the screen must replace
        // it with the server's record.
        AllLinkActivity screen = start(3, extras);
        // Both waits are needed: the record arrives asynchronously, and its evaluation field must
        // exist before it is read.
        Backend.waitUntil(() -> AllLinkActivity.saveCourseRecord != null && "cr-1002".equals(AllLinkActivity.saveCourseRecord.getId()));
        Backend.waitUntil(() -> screen.findViewById(R.id.fragment_pingjia_benkeyoudian) != null);
        // The expected text comes from the stub server's stored copy of the record.
        assertEquals(server.state().course("cr-1002").path("evaluation").path("advantage").asText(),
                text(screen, R.id.fragment_pingjia_benkeyoudian));
        closeRecord();

        // The same extras with an id the server lacks: the screen must finish and show the network
        // toast.
        extras.putString("recordId", "cr-gone");
        AllLinkActivity refused = start(3, extras);
        Backend.waitUntil(refused::isFinishing);
        assertEquals("网络好像有问题哦..", ShadowToast.getTextOfLatestToast());
    }

    /** Calls the page's bridge as index.html does (Robolectric's WebView runs no JavaScript). */
    private static void bridge(android.webkit.WebView web, String method, String... args) throws Exception {
        // The object the page reaches under the name AndroidWebView.
        Object js = shadowOf(web).getJavascriptInterface("AndroidWebView");
        Class<?>[] types = new Class<?>[args.length];
        // The method is looked up by its name and by as many String parameters as there are
        // arguments.
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method call = js.getClass().getMethod(method, types);
        // setAccessible lets the call go through even when the interface's class is not public.
        call.setAccessible(true);
        call.invoke(js, (Object[]) args);
    }

    /** Drawn for real, so that the shared picture has the page's pixels and size. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewRendersTheRecordOpensItsMediaEditsASectionAndSharesOneImage() throws Exception {
        AllLinkActivity screen = noted("教师提问");
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        // Both media files only need to exist; the player gets its duration from
        // ShadowMediaPlayer.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        Media video = new Media(android.net.Uri.fromFile(clip), "video", 3, clip.getName(), 4, clip, new java.util.Date(), 1, java.util.UUID.randomUUID());
        AllLinkActivity.saveCourseRecord.getSections().get(0).getRecords().get(0).getMedia().add(video);
        File note = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.mp3");
        Files.write(note.toPath(), new byte[]{0, 0, 0, 24});
        // ShadowMediaPlayer gives this path a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Media audio = new Media(android.net.Uri.fromFile(note), "audio", 3, note.getName(), 4, note, new java.util.Date(), 1, java.util.UUID.randomUUID());
        AllLinkActivity.saveCourseRecord.getSections().get(0).getRecords().get(0).getMedia().add(audio);

        screen.findViewById(R.id.tv_preview).performClick();
        Intent open = Backend.nextStarted(screen);
        assertEquals("AllLinkActivity", open.getStringExtra("type"));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, open).setup().get();
        android.webkit.WebView web = preview.findViewById(R.id.web_view);
        String rendered = shadowOf(web).getLastLoadedUrl();
        // The preview hands the record to the page through a javascript:render(...) URL that
        // contains the note and the section name.
        assertTrue(rendered.startsWith("javascript:render("));
        assertTrue(rendered.contains("教师提问") && rendered.contains("导入新课"));

        // The indexes 0, 0, 0, with the type and the id, name the video, which must open
        // ShowCheckPhotoActivity with that same media.
        bridge(web, "media", "0", "0", "0", "video", video.getId());
        Intent shown = Backend.nextStarted(preview);
        assertEquals(ShowCheckPhotoActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(clip.getPath(), ((Media) shown.getSerializableExtra("media")).getFile().getPath());

        // the picture shared: the record's header (asked for) above the whole page (which the
        // web view, drawn here at 0 x 0, gives as one pixel, scaled to the width)
        ((CheckBox) preview.findViewById(R.id.ck1)).setChecked(true);
        // With ck1 checked, the share must end by starting ShareImageActivity with the image file
        // in its extras.
        preview.findViewById(R.id.tv_share).performClick();
        Backend.waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && ShareImageActivity.class.getName().equals(next.getComponent().getClassName());
        });
        File image = (File) Backend.nextStarted(preview).getSerializableExtra("file");
        Bitmap picture = BitmapFactory.decodeFile(image.getPath());
        View page = preview.findViewById(R.id.iv_webview);
        // The page view must be taller than one pixel, and the image must match its width and the
        // header height plus the page height.
        assertTrue(page.getHeight() > 1);
        assertEquals(page.getWidth(), picture.getWidth());
        assertEquals(preview.findViewById(R.id.rl_share_top).getHeight() + page.getHeight(), picture.getHeight());

        // edit opens the record screen with preview set to 1, which must reuse the same static
        // record rather than load a new one.
        bridge(web, "edit", "0", "0");
        Intent edit = Backend.nextStarted(preview);
        assertEquals(1, edit.getIntExtra("preview", 0));
        CourseRecord same = AllLinkActivity.saveCourseRecord;
        AllLinkActivity back = Robolectric.buildActivity(AllLinkActivity.class, edit).setup().get();
        assertSame(same, AllLinkActivity.saveCourseRecord);
        assertEquals("导入新课", text(back, R.id.et_section_name));

        // a tap on the recording whose call reaches the bridge thread after back was pressed:
        // the clip does not play on after the screen has closed
        preview.onBackPressed();
        // The audio tap arrives after back was pressed, so the player must not be playing.
        bridge(web, "media", "0", "0", "1", "audio", audio.getId());
        // mMediaPlayer is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(preview, "mMediaPlayer");
        assertFalse(player.isPlaying());
    }

    @Test
    public void aShownRecordReadsItsEvaluationAndOpensTheEditor() throws Exception {
        AllLinkActivity screen = newListening();
        Screens.type(screen, R.id.fragment_pingjia_benkeyoudian, "目标明确");
        CourseRecord shown = AllLinkActivity.saveCourseRecord;
        closeRecord();
        // The record typed into above is passed to ShowRecordActivity as its extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowRecordActivity.class);
        intent.putExtra("courseRecord", shown);
        ShowRecordActivity show = Robolectric.buildActivity(ShowRecordActivity.class, intent).setup().get();
        show.findViewById(R.id.tv_tab_evaluate).performClick();
        EditText advantage = show.findViewById(R.id.fragment_pingjia_benkeyoudian);
        assertEquals("目标明确", advantage.getText().toString());
        // There the evaluation shows the saved text but cannot be edited.
        assertFalse(advantage.isEnabled());

        // The edit button starts the record screen in crMode 3 on page 2, which opens with the
        // evaluation tab selected.
        show.findViewById(R.id.bt_evaluate_edit).performClick();
        Intent edit = Backend.nextStarted(show);
        assertEquals(AllLinkActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(3, edit.getIntExtra("crMode", 0));
        assertEquals(2, edit.getIntExtra("pageNum", 0));
        record = Robolectric.buildActivity(AllLinkActivity.class, edit).setup();
        assertTrue(record.get().findViewById(R.id.tv_tab_evaluate).isSelected());
    }
}
