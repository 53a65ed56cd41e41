/*
 * Robolectric tests of the profile screen against a stub backend shared by the class. Each test
 * starts from Screens.home with teacher4's credentials and opens the profile through open. It then
 * drives rows through edit and the Screens pickers. Results are checked in two places: the
 * server's stored record for user 10004, and a freshly opened profile screen. Together these prove
 * that a value survived the full round trip.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.wildma.pictureselector.PictureSelectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen, opened from the home screen the way the settings screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    /**
     * One StubServer for every test in the class; tests read its state to see what the app
     * actually sent.
     */
    private static StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @Before
    public void notLoggedIn() {
        // Runs before each test so none inherits a session from the one before; each test logs in
        // on its own.
        Backend.logOut();
    }

    /** Opens the profile as SettingActivity does and waits for /me to fill it. */
    private static UserInfoActivity open(MainActivity home) {
        // setup() takes the activity through create, start and resume, so the profile request is
        // issued during this call.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(home, UserInfoActivity.class)).setup().get();
        // The real-name field is empty until the profile response has been shown, so a non-empty
        // value marks the load as done; a profile without a real name would never meet this
        // condition.
        Backend.waitUntil(() -> !Screens.text(info, R.id.tv_content_name).isEmpty());
        return info;
    }

    /** Taps a row that opens the text dialog, types and confirms. */
    private static AlertDialog edit(UserInfoActivity info, int row, String text) {
        info.findViewById(row).performClick();
        // The row's click is expected to show its dialog at once, so the latest dialog is the one
        // this row opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_content)).setText(text);
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        // The dialog is returned so a caller can check whether it stayed open after a refused
        // value.
        return dialog;
    }

    @Test
    public void editedProfileIsSavedAndShowsAgain() throws Exception {
        MainActivity home = Screens.home("teacher4", "secret4");
        // Waits until the city table in ApplicationUtil.mapCity holds 4401, so the address picker
        // used further down has its data.
        Backend.waitUntil(() -> ApplicationUtil.mapCity.containsKey("4401"));
        UserInfoActivity info = open(home);
        assertEquals("孙校长", Screens.text(info, R.id.tv_nick_name));

        // a new photo from the gallery, cut by the picture selector and uploaded
        info.findViewById(R.id.iv_touxiang).performClick();
        // The avatar tap starts the picture selector; the test builds that activity itself from
        // the captured intent instead of launching it.
        Intent selector = Backend.nextStarted(info);
        PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class, selector).setup().get();
        Intent gallery = Backend.nextStarted(picker);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A 400x300 solid red PNG is written to the cache directory and served as the picked
        // gallery image.
        File image = new File(context.getCacheDir(), "gallery.png");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(image)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file URI goes back to the selector as the gallery's result; the selector then sets
        // its own result, which is relayed to the profile screen by hand on the next line.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        shadowOf(info).receiveResult(selector, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The upload is done once the logged-in user has a medium photo path, and that path must
        // equal the one the server stored.
        Backend.waitUntil(() -> ApplicationUtil.user.getPhotoMedium() != null);
        assertEquals(ApplicationUtil.user.getPhotoMedium(), server.state().user("10004").path("photoMedium").asText());

        edit(info, R.id.rl_info_nickname, "孙老师");
        // The nickname is checked with the server before it shows, so the test waits for the label
        // rather than asserting at once.
        Backend.waitUntil(() -> Screens.text(info, R.id.tv_nick_name).equals("孙老师"));
        edit(info, R.id.rl_info_real_name, "孙丽华");
        Screens.pick(info, R.id.rl_sex, "男");
        Screens.pick(info, R.id.rl_profession, "教师");
        info.findViewById(R.id.rl_address).performClick();
        // Indices chosen in the three area wheels; the reopened screen expects them to read
        // 广东省|广州市|天河区.
        Screens.chooseArea(1, 0, 1);
        Screens.pick(info, R.id.rl_school, "天河第一中学");
        Screens.pick(info, R.id.rl_xueduan, "初中");
        Screens.pick(info, R.id.rl_kemu, "物理");
        Screens.pick(info, R.id.rl_chubanshe, "北师大版");
        Screens.pick(info, R.id.rl_nianji, "八年级上册");
        info.findViewById(R.id.tv_save).performClick();
        Screens.waitForToast("提交成功");

        // The server stores ids, not labels, so the picked profession, school and grade are
        // checked by their ids.
        ObjectNode saved = server.state().user("10004");
        assertEquals("孙老师", saved.path("nickname").asText());
        assertEquals("ms-teacher", saved.path("professionId").asText());
        assertEquals("school-440106-1", saved.path("schoolId").asText());
        assertEquals("semester-8a", saved.path("semesterId").asText());

        // A new activity instance from the same home screen, so every field below comes from a new
        // load from the server.
        UserInfoActivity again = open(home);
        assertEquals("孙老师", Screens.text(again, R.id.tv_nick_name));
        assertEquals("孙丽华", Screens.text(again, R.id.tv_content_name));
        assertEquals("男", Screens.text(again, R.id.tv_sex));
        assertEquals("教师", Screens.text(again, R.id.tv_profession));
        assertEquals("广东省|广州市|天河区", Screens.text(again, R.id.tv_address));
        assertEquals("天河第一中学", Screens.text(again, R.id.tv_school));
        assertEquals("初中", Screens.text(again, R.id.tv_xueduan));
        assertEquals("物理", Screens.text(again, R.id.tv_kemu));
        assertEquals("北师大版", Screens.text(again, R.id.tv_chubanshe));
        assertEquals("八年级上册", Screens.text(again, R.id.tv_nianji));
    }

    @Test
    public void takenOrMalformedNicknameAndBadEmailAreRefused() {
        UserInfoActivity info = open(Screens.home("teacher4", "secret4"));
        // A nickname the server reports as taken: a toast appears and the dialog stays open for
        // another try.
        AlertDialog dialog = edit(info, R.id.rl_info_nickname, "李老师");
        Screens.waitForToast("此昵称太受欢迎，请更换一个");
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_dialog_content)).setText("li123");
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        Screens.waitForToast("请输入中英文，长度为2-20位");
        // Cancelled so that neither refused nickname is kept.
        dialog.findViewById(R.id.tv_dialog_cancel).performClick();

        ((EditText) info.findViewById(R.id.ed_email)).setText("sun@school");
        info.findViewById(R.id.tv_save).performClick();
        Screens.waitForToast("邮箱格式错误");
        // The stored email and nickname still differ from the refused values, so neither refused
        // value reached the server.
        assertEquals("teacher4@example.com", server.state().user("10004").path("email").asText());
        assertNotEquals("李老师", server.state().user("10004").path("nickname").asText());
    }
}
