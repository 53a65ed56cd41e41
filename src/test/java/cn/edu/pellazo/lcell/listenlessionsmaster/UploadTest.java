/*
 * Covers records saved on the device being uploaded, and their media being read back. record()
 * builds a record: a teacher, one favoured section whose single note has a photo and an audio
 * file, and an evaluation picture, all filled with bytes(). save() writes the record as JSON and
 * names its file in a LocalUser Realm row. upload() opens home, taps the row's upload control,
 * waits for the success toast, then waits for the reopened home to show the uploaded label. Tests
 * compare the server's stored files with bytes(size), and check that refused, incomplete or
 * offline records stay on the device. forgetUploads removes every server course whose id starts
 * with "cr-8-".
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.HomeAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Record;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.local.LocalUser;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileJsonUtil;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @Before
    public void notLoggedInAndNothingOnTheDevice() {
        Backend.logOut();
        // Resets the static uploading flag that an earlier test may have left set.
        ApplicationUtil.mUploading = false;
        // Deletes all LocalUser rows, so files saved by earlier tests are no longer named for the
        // home list.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.delete(LocalUser.class));
    }

    /** The file provider forgets this test's storage folders, and the server the records it took. */
    @After
    public void forgetUploads() {
        // FileProvider caches its path setups in the static sCache; an empty map makes the next
        // lookup rebuild them for this test's folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        forgetUploads(server);
    }

    /** The records that a test uploaded leave the server again, so other tests count as before. */
    static void forgetUploads(StubServer server) {
        // Walks from the end, so remove(i) only shifts entries that have already been checked.
        for (int i = server.state().courses().size() - 1; i >= 0; i--) {
            if (server.state().courses().get(i).path("id").asText().startsWith("cr-8-")) {
                server.state().courses().remove(i);
            }
        }
    }

    /**
     * Fills a deterministic pattern: byte i is i*7 cut to 8 bits, e.g. i=40 gives 280, which is
     * stored as 24. The same size always yields the same content, which lets tests compare
     * uploaded files with bytes(size).
     */
    private static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 7);
        }
        return bytes;
    }

    private static File file(String name, int size) throws Exception {
        // Written into the app's files folder, replacing any file of the same name.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), bytes(size));
        return file;
    }

    private static Media media(String type, File file, long created) {
        // record() gives each medium a distinct created time (1000, 2000, 3000 ms) and a fresh
        // UUID.
        return new Media(Uri.fromFile(file), type, 3, file.getName(), file.length(), file, new Date(created), 1, UUID.randomUUID());
    }

    /**
     * A record as the record screen makes it: the teacher's details, a picture of its evaluation,
     * one favourite section whose note has a photo and an audio recording.
     */
    static CourseRecord record(String fileName, String title) throws Exception {
        User teacher = new User();
        teacher.setName("王芳");
        teacher.setProvinceId(44);
        teacher.setCityId(4401);
        teacher.setCountyId(440106);
        teacher.setSchool("天河第一中学");
        CourseRecord cr = new CourseRecord();
        cr.setTitle(title);
        cr.setName(title);
        cr.setTeacher(teacher);
        cr.setPeriodId("period-junior");
        cr.setSubjectId("4002");
        cr.setPublisherId("publisher-pep");
        cr.setSemesterId("semester-7a");
        cr.setStartTime(System.currentTimeMillis());
        // A random setting id, so records built by different tests do not share one.
        cr.setSettingId(UUID.randomUUID().toString());
        Record record = new Record();
        record.setTeacherActivity("教师提问");
        // The photo (2000 bytes) comes first and the audio (5000 bytes) second; tests pick them by
        // index 0 and 1.
        record.setMedia(new ArrayList<>(Arrays.asList(
                media("photo", file(fileName + ".jpg", 2000), 1000), media("audio", file(fileName + ".mp3", 5000), 2000))));
        CourseRecordSection section = new CourseRecordSection();
        section.setName("导入新课");
        section.setFavored(true);
        section.setRecords(new ArrayList<>(Arrays.asList(record)));
        cr.setSections(new ArrayList<>(Arrays.asList(section)));
        // The evaluation picture (1500 bytes) sits on the record itself, not on a section.
        cr.setMedia(new ArrayList<>(Arrays.asList(media("evaluation", file(fileName + "-evaluation.jpg", 1500), 3000))));
        return cr;
    }

    /** Saves the record on the device as the record screen does: a JSON file named in Realm. */
    private static void save(String fileName, CourseRecord cr) throws Exception {
        ArrayList<CourseRecord> records = new ArrayList<>();
        records.add(cr);
        new FileJsonUtil(RuntimeEnvironment.getApplication(), fileName).saveCourseRecords(records);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The LocalUser row is what ties the saved file to the device's list of records.
        realm.createObject(LocalUser.class).setFileName(fileName);
        realm.commitTransaction();
    }

    /** The row of the home list showing the record of this title, once listed, or null. */
    static View row(MainActivity home, String title) {
        ListView list = home.findViewById(R.id.listview);
        Backend.waitUntil(() -> list.getAdapter() != null);
        // Searches from the last row back, so the latest record with that title wins.
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            // Objects.equals lets a null title find a record saved without one.
            if (java.util.Objects.equals(title, ((CourseRecord) list.getAdapter().getItem(i)).getTitle())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /** The position on the home list of the last record kept on the device, once listed. */
    static int onDevice(MainActivity home) {
        ListView list = home.findViewById(R.id.listview);
        Backend.waitUntil(() -> list.getAdapter() != null);
        // Starts at the last row and steps back past rows whose getLocal() is null, i.e. rows not
        // kept on the device.
        int at = list.getAdapter().getCount() - 1;
        while (((CourseRecord) list.getAdapter().getItem(at)).getLocal() == null) {
            at--;
        }
        return at;
    }

    /**
     * The row's status label, or null when no row has that title.
     */
    static String state(MainActivity home, String title) {
        View row = row(home, title);
        return row == null ? null : ((TextView) row.findViewById(R.id.item_tv_dagang)).getText().toString();
    }

    /** The latest record of that title on the server (another test class may have uploaded one before). */
    static JsonNode uploaded(StubServer server, String title) {
        JsonNode found = null;
        // Keeps overwriting the match, so the last course in the server's list with that title is
        // returned.
        for (JsonNode course : server.state().courses()) {
            if (course.path("title").asText().equals(title)) {
                found = course;
            }
        }
        return found;
    }

    /**
     * From the app's start: teacher1 uploads the saved record from its home row, and the home
     * screen that opens again waits until the background upload of its media is over.
     */
    private static MainActivity upload(String title) throws Exception {
        return upload(record("courseRecord-" + title, title));
    }

    static MainActivity upload(CourseRecord cr) throws Exception {
        String title = cr.getTitle();
        // The file name is "courseRecord-" plus the title, the same name record() gives its media.
        save("courseRecord-" + title, cr);
        MainActivity home = Backend.openHome();
        // Before the upload the row shows the not-uploaded label.
        assertEquals("未上传", state(home, title));
        row(home, title).findViewById(R.id.tv_upload_export).performClick();
        Screens.waitForToast("上传成功");
        // A successful upload starts home again; that new screen is built from the intent.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, Backend.nextStarted(home)).setup().get();
        // The label changes only after the background upload of the media has finished.
        Backend.waitUntil(() -> "已上传".equals(state(again, title)));
        return again;
    }

    @Test
    public void aSavedRecordIsUploadedWithItsMediaAndShowsAsUploaded() throws Exception {
        upload("第8课 上传的记录");
        JsonNode course = uploaded(server, "第8课 上传的记录");
        // The evaluation picture reaches the server in the background, so the test waits until the
        // course lists it.
        Backend.waitUntil(() -> course.path("media").size() == 1);
        assertEquals("10001", course.path("creatorId").asText());
        JsonNode media = course.path("sections").get(0).path("records").get(0).path("media");
        // Types appear in the order record() added them.
        assertEquals("[photo, audio]", media.findValuesAsText("type").toString());
        assertArrayEquals(bytes(5000), server.state().mediaFile(media.get(1).path("id").asText()));
        JsonNode evaluation = course.path("media").get(0);
        assertEquals("evaluation", evaluation.path("type").asText());
        assertArrayEquals(bytes(1500), server.state().mediaFile(evaluation.path("id").asText()));
        // Once uploaded, the record's JSON file is removed from the device.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "courseRecord-第8课 上传的记录").exists());
    }

    @Test
    public void anUploadedRecordsMediaAreDownloadedToPlayAndShow() throws Exception {
        upload("第8课 下载的记录");
        JsonNode media = uploaded(server, "第8课 下载的记录").path("sections").get(0).path("records").get(0).path("media");
        // Downloads are expected under /sdcard/TingkeDashi: the audio named by its id, the photo
        // by its id plus ".jpg".
        File audio = new File("/sdcard/TingkeDashi/" + media.get(1).path("id").asText());
        File photo = new File("/sdcard/TingkeDashi/" + media.get(0).path("id").asText() + ".jpg");

        // another device: the record's favourite section, its note with the two media
        ConllectionActivity favourites = Screens.menu(Backend.openHome(), 4, ConllectionActivity.class);
        ListView list = favourites.findViewById(R.id.collection_listview);
        Backend.waitUntil(() -> list.getAdapter() != null);
        int at = 0;
        // Steps through the favourites until a row's text contains this record's title.
        while (!((TextView) list.getAdapter().getView(at, null, list).findViewById(R.id.tv_content)).getText().toString().contains("第8课 下载的记录")) {
            at++;
        }
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        CourseRecordActivity records = Robolectric.buildActivity(CourseRecordActivity.class, Backend.nextStarted(favourites)).setup().get();
        ListView steps = records.findViewById(R.id.activity_course_record_listview);
        // The row at position 1 of the record screen's list holds the note's media grid.
        GridView grid = steps.getAdapter().getView(1, null, steps).findViewById(R.id.item_course_record_section_media_view_detail);

        // Registers a 3000 ms duration for the audio's path, so the shadow media player can
        // prepare and play the downloaded file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_course_record_media_img).performClick();
        Backend.waitUntil(() -> CourseRecordActivity.mMediaPlayer != null && CourseRecordActivity.mMediaPlayer.isPlaying());
        // The downloaded audio matches the 5000 bytes that were uploaded.
        assertArrayEquals(bytes(5000), Files.readAllBytes(audio.toPath()));

        // the photo is saved to be opened (the file provider here has no root at /sdcard)
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_course_record_media_img).performClick();
        // Waits until the photo file has its full 2000 bytes before reading it.
        Backend.waitUntil(() -> photo.length() == 2000);
        assertArrayEquals(bytes(2000), Files.readAllBytes(photo.toPath()));
        records.findViewById(R.id.sw_finsh).performClick();
    }

    @Test
    public void anUploadedPhotoIsShownFromItsAddress() throws Exception {
        MainActivity home = upload("第8课 预览的记录");
        String id = uploaded(server, "第8课 预览的记录").path("id").asText();
        JsonNode photo = uploaded(server, "第8课 预览的记录").path("sections").get(0).path("records").get(0).path("media").get(0);
        ListView list = home.findViewById(R.id.listview);
        int at = 0;
        // Finds the home row of the uploaded record by its server id.
        while (!id.equals(((CourseRecord) list.getAdapter().getItem(at)).getId())) {
            at++;
        }
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        ActivityController<AllLinkActivity> record = Robolectric.buildActivity(AllLinkActivity.class, Backend.nextStarted(home)).setup();
        // The record screen loads its record into a static field in the background; the wait lasts
        // until that field holds this id.
        Backend.waitUntil(() -> AllLinkActivity.saveCourseRecord != null && id.equals(AllLinkActivity.saveCourseRecord.getId()));
        record.get().findViewById(R.id.tv_preview).performClick();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, Backend.nextStarted(record.get())).setup().get();

        // the page's bridge as index.html calls it when the photo is tapped: the viewer loads its
        // address, as an image viewer does, without the app's token
        Object page = shadowOf((WebView) preview.findViewById(R.id.web_view)).getJavascriptInterface("AndroidWebView");
        page.getClass().getMethod("media", String.class, String.class, String.class, String.class, String.class)
                .invoke(page, "0", "0", "0", "photo", photo.path("id").asText());
        Backend.waitUntil(() -> viewer() != null);
        // The viewer's adapter is an anonymous class; its captured urls list is read through the
        // synthetic field val$urls.
        List<String> addresses = ReflectionHelpers.getField(viewer().getAdapter(), "val$urls");
        String address = addresses.get(0);
        // The address is the media download path, then the photo's id, then a further segment.
        assertTrue(address.startsWith(server.baseUrl() + "/v2/api/tingke/media/download/" + photo.path("id").asText() + "/"));
        // A plain OkHttp client with no token must still receive the photo's 2000 bytes.
        assertArrayEquals(bytes(2000), new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(address).build()).execute().body().bytes());
        record.pause().stop().destroy();
    }

    /** The picture viewer's pager, once shown. */
    private static ViewPager viewer() {
        // Returns the pager of the first shown dialog whose content view's first child is a
        // ViewPager.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            View content = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            if (content instanceof ViewPager) {
                return (ViewPager) content;
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoOver300KbGoesUpAsASmallerJpeg() throws Exception {
        CourseRecord cr = record("courseRecord-第8课 大照片", "第8课 大照片");
        Media photo = cr.getSections().get(0).getRecords().get(0).getMedia().get(0);
        // 700×700 random colours (fixed seed 8) compress poorly, so the PNG written below exceeds
        // 300 KB, as the assertion that follows checks.
        Bitmap noise = Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(8);
        for (int y = 0; y < 700; y++) {
            for (int x = 0; x < 700; x++) {
                noise.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
            }
        }
        try (FileOutputStream out = new FileOutputStream(photo.getFile())) {
            // For PNG the quality value is ignored, since the format is lossless.
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(photo.getFile().length() > 300 * 1024);
        upload(cr);
        JsonNode media = uploaded(server, "第8课 大照片").path("sections").get(0).path("records").get(0).path("media");
        byte[] sent = server.state().mediaFile(media.get(0).path("id").asText());
        // The stored photo is at most 300 KB and starts with the JPEG start-of-image marker FF D8.
        assertTrue(sent.length <= 300 * 1024);
        assertEquals((byte) 0xFF, sent[0]);
        assertEquals((byte) 0xD8, sent[1]);
    }

    @Test
    public void aRecordTheServerRefusesStaysOnTheDevice() throws Exception {
        // no title (sent as null): the server refuses it
        CourseRecord refused = record("courseRecord-refused-8", "第8课 没有标题");
        // The title is cleared after record() used it for the file names, so the media files keep
        // their names.
        refused.setTitle(null);
        save("courseRecord-refused-8", refused);
        int courses = server.state().courses().size();
        MainActivity home = Backend.openHome();
        // row(home, null) finds the record through its null title.
        row(home, null).findViewById(R.id.tv_upload_export).performClick();
        // the adapter's callback logs the refusal
        Backend.waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.tag.startsWith(HomeAdapter.class.getName())));
        assertEquals(courses, server.state().courses().size());
        assertTrue(new File(home.getFilesDir(), "courseRecord-refused-8").exists());
        // A freshly built home still shows the record as not uploaded.
        assertEquals("未上传", state(Robolectric.buildActivity(MainActivity.class).setup().get(), null));
    }

    @Test
    public void searchChecksARecordWithTheServerBeforeUploadingIt() throws Exception {
        CourseRecord refused = record("courseRecord-check-8", "第8课 检查未过");
        // An empty title here, where the refusal test used null.
        refused.setTitle("");
        save("courseRecord-check-8", refused);
        int courses = server.state().courses().size();
        MainActivity home = Backend.openHome();
        home.findViewById(R.id.search_btn).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Screens.type(search, R.id.search_kuang_normal, "第8课 检查未过");
        search.findViewById(R.id.search_btn).performClick();
        ListView results = search.findViewById(R.id.lv_search);
        // Waits for at least one result row besides the footer views.
        Backend.waitUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() > results.getFooterViewsCount());
        results.getAdapter().getView(0, null, results).findViewById(R.id.item_down).performClick();
        Screens.latestPopup().getContentView().findViewById(R.id.ll_operation_upload).performClick();
        // The check fails, so this toast shows, nothing is added on the server, and the file
        // stays.
        Screens.waitForToast("网络不稳定,请网络良好时上传");
        assertEquals(courses, server.state().courses().size());
        assertTrue(new File(home.getFilesDir(), "courseRecord-check-8").exists());
    }

    @Test
    public void aRecordWithoutTheTeachersSchoolIsNotSent() throws Exception {
        CourseRecord cr = record("courseRecord-school-8", "第8课 没有学校");
        // The school holds the placeholder label that home treats as unset.
        cr.getTeacher().setSchool("请选择");
        save("courseRecord-school-8", cr);
        int courses = server.state().courses().size();
        MainActivity home = Backend.openHome();
        row(home, "第8课 没有学校").findViewById(R.id.tv_upload_export).performClick();
        // Runs the work the click posted on the main looper before the server's count is compared.
        ShadowLooper.idleMainLooper();
        assertEquals(courses, server.state().courses().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(home.getFilesDir(), "courseRecord-school-8").exists());
    }

    @Test
    public void withoutANetworkTheBackgroundUploadStopsAndTheMediaWait() throws Exception {
        // as the upload of the record left it: its media still to send to their server record
        CourseRecord cr = record("courseRecord-waiting-8", "第8课 等待上传");
        List<Media> media = cr.getSections().get(0).getRecords().get(0).getMedia();
        for (Media one : media) {
            // Each medium already carries the server record id, its file and its course name, as
            // if the record had gone up and only its media remained.
            one.setRecordId("rec-1002-1");
            one.setFileName("courseRecord-waiting-8");
            one.setCourseRecordName("第8课 等待上传");
        }
        cr.setSavelistmedia(media);
        // The record is saved in the uploading state, with its pending media listed.
        cr.setUploading(true);
        save("courseRecord-waiting-8", cr);

        LoginActivity login = Backend.openLogin();
        Screens.logIn(login, "teacher1", "secret1");
        Intent main = Backend.nextStarted(login);
        ConnectivityManager network = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info, so it can be restored after the offline part.
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, the home screen built next is offline.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Screens.waitForToast("网络好像有问题..");
        // the notification of the upload stays, the record waits on the device
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The upload's notification, id 3, still shows the record's title, and the row shows the
        // uploading label.
        assertEquals("第8课 等待上传", shadowOf(shadowOf(notifications).getNotification(3)).getContentTitle());
        assertEquals("上传中", state(home, "第8课 等待上传"));
        assertTrue(new File(home.getFilesDir(), "courseRecord-waiting-8").exists());
        // The server's record still has no media.
        assertTrue(server.state().course("cr-1002").path("sections").get(0).path("records").get(0).path("media").isMissingNode());

        // the network is back when home opens again: the media go up
        shadowOf(network).setActiveNetworkInfo(connected);
        // Opening home again with the network back resumes the background upload until both media
        // reach the server.
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitUntil(() -> server.state().course("cr-1002").path("sections").get(0).path("records").get(0).path("media").size() == 2);
    }
}
