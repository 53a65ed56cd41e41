/*
 * Each test logs out and logs in again through Backend.openHome, and uses the home screen it gets
 * as the context that starts the other screens. lesson fetches a lesson from the server with
 * TemplateManager.getAsync and runs the main looper until the callback fires; codeOk then starts
 * the code screen for that lesson and builds it from the intent the home screen recorded. The
 * tests cover sharing the code as an image file through a chooser, going on to the lesson through
 * StartClassDialog, refusing a lesson that is not yet due or already over, and the two messages of
 * the rescan screen. After each test the main looper is run once more so the next click is taken.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Lesson;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.StartClassDialog;
import cn.edu.pellazo.lcell.service.CallbackAdapter;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A lesson's QR code (CodeOkActivity), sharing it (ShareCodeActivity), and the rescan message
 * (OtherSweepActivity). Nothing in the app starts them yet: after logging in from the app's start,
 * each test starts them with the intent their own startIntent/startActivity builds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)  // the gallery decodes the shared image
public class CodeOkTest {
    /**
     * Replaced before every test by the home screen of a fresh login.
     */
    private static MainActivity home;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void loggedIn() {
        Backend.logOut();
        // Logs in as teacher1 with the correct password and returns the home screen that login
        // opens.
        home = Backend.openHome();
    }

    /** ButterKnife takes a click only once the frame after the last one has run. */
    @After
    public void nextFrame() {
        // idle() runs what is due now without moving the looper's clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lesson as the server gives it, as CodeOkActivity loads it. */
    private static Lesson lesson(String id) {
        // A one-element array lets the callback hand its result out to this method.
        Lesson[] lesson = new Lesson[1];
        // The answer arrives through the main looper, so the loop in waitUntil below is what lets
        // onResponse run.
        TemplateManager.getAsync("/shangke/lessons/" + id, Lesson.class, new CallbackAdapter<Lesson>() {
            @Override
            public void onResponse(Lesson response) {
                lesson[0] = response;
            }
        });
        Backend.waitUntil(() -> lesson[0] != null);
        return lesson[0];
    }

    private static CodeOkActivity codeOk(Lesson lesson) {
        CodeOkActivity.startIntent(home, lesson);
        // getNextStartedActivity takes the intent off the home screen's list, so each call builds
        // the newest code screen.
        return Robolectric.buildActivity(CodeOkActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void sharesTheCodeAsASavedImageAndGoesToTheLesson() {
        CodeOkActivity code = codeOk(lesson("lesson-6-5"));
        code.findViewById(R.id.tv_share_code).performClick();
        ActivityController<ShareCodeActivity> shareScreen =
                Robolectric.buildActivity(ShareCodeActivity.class, Backend.nextStarted(code)).setup();
        ShareCodeActivity share = shareScreen.get();
        // The card shows the values the server holds for this lesson.
        assertEquals("周敏", Screens.text(share, R.id.tv_name));
        assertEquals("初一(5)班", Screens.text(share, R.id.tv_address));

        share.findViewById(R.id.tv_share).performClick();
        // The chooser wraps an ACTION_SEND intent whose EXTRA_STREAM is the image's Uri.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(image);
        // share.file is the image written before sharing; its length must be above 0.
        assertTrue(share.file.exists() && share.file.length() > 0);

        // Needed before the next click, for the reason given on nextFrame.
        nextFrame();
        // sharing redraws the card on a new screen
        shareScreen.get().findViewById(R.id.back).performClick();
        // Going back from the share screen also finishes the code screen it came from.
        assertTrue(code.isFinishing());

        // A new code screen is needed because the first is finishing.
        CodeOkActivity again = codeOk(lesson("lesson-6-5"));
        nextFrame();
        again.findViewById(R.id.tv_goto_lesson).performClick();

        // The dialog appears only after asynchronous work, so the looper runs until the newest
        // dialog is a showing StartClassDialog.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof StartClassDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // Pressing start opens the preview with tag "code" and the lesson passed as a Serializable
        // extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_start).performClick();
        Intent preview = shadowOf(again).getNextStartedActivity();
        assertEquals(LessonModePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("code", preview.getStringExtra("tag"));
        assertEquals("lesson-6-5", ((Lesson) preview.getSerializableExtra("lesson")).getId());
    }

    @Test
    public void aLessonNotYetDueOrOverIsNotEntered() {
        Lesson lesson = lesson("lesson-6-5");
        // A teaching time 11 minutes ahead is refused as not yet due.
        lesson.setTeachingTime(new Date(System.currentTimeMillis() + 11 * 60 * 1000));
        codeOk(lesson).findViewById(R.id.tv_goto_lesson).performClick();
        assertEquals("暂未到上课时间", ShadowToast.getTextOfLatestToast());

        // A teaching time of epoch 0 is long past, so only the expiry set one second ago decides
        // the refusal.
        lesson.setTeachingTime(new Date(0));
        lesson.setExpired(new Date(System.currentTimeMillis() - 1000));
        CodeOkActivity over = codeOk(lesson);
        over.findViewById(R.id.tv_goto_lesson).performClick();
        assertEquals("此堂课已经过了有效时间哟", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts another screen.
        assertNull(shadowOf(over).getNextStartedActivity());
    }

    @Test
    public void otherSweepAsksToScanAgain() {
        // Type 0 shows one message and type 1 another; each call leaves an intent on the home
        // screen that the next line takes.
        OtherSweepActivity.startActivity(home, 0);
        OtherSweepActivity expired = Robolectric.buildActivity(OtherSweepActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("当前课程已失效！请确认后重新扫码！", Screens.text(expired, R.id.tv_tag1));
        OtherSweepActivity.startActivity(home, 1);
        OtherSweepActivity wrong = Robolectric.buildActivity(OtherSweepActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("请扫描听课邀请的二维码", Screens.text(wrong, R.id.tv_tag1));
        // The back button finishes the rescan screen.
        wrong.findViewById(R.id.back).performClick();
        assertTrue(wrong.isFinishing());
    }
}
