/*
 * Robolectric tests of the scale screens reached from the home menu: the user's own scales
 * filtered by subject and deleted with a swipe, the process scales, creating a scale with its
 * items, name and public flag, the refusals of empty items and empty or taken names, and a
 * standalone name-and-subject step. Before each test the app is logged out and the static
 * ApplicationUtil.mSubjectId is cleared, so a subject chosen in one test cannot filter the lists
 * of the next. The static helpers open the screens, fill and tap the latest AlertDialog, swipe
 * rows open to reach their buttons, and read scales from the stub server. After each dialog tap
 * the main looper is idled, so the app's response has run before the next step.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.ProcessInfoFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Scale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ScaleItem;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My scales, creating a scale, and the scales' place in the home menu. */
@RunWith(RobolectricTestRunner.class)
public class ScaleTest {
    /**
     * Started once for the class; serverScale and count read its state.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @Before
    public void notLoggedIn() {
        Backend.logOut();
        // The field is static and would otherwise keep one test's subject through the next.
        ApplicationUtil.mSubjectId = "";
    }

    /** From the app's start: logs in as teacher1 and opens 我的量表 from the home menu. */
    static ScaleListActivity openScaleList() {
        MainActivity home = Backend.openHome();
        home.findViewById(R.id.iv_menu).performClick();
        ListView menu = home.findViewById(R.id.lv_menu);
        // Row 2 of the side menu opens the user's scales; its view is built from the adapter only
        // so the click has a view to pass.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        // The list screen is built from the intent the home screen started.
        return Robolectric.buildActivity(ScaleListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** 新建综合评价量表 from the + of my scales. */
    static CreateScaleActivity openNewScale() {
        ScaleListActivity screen = openScaleList();
        screen.findViewById(R.id.add_score).performClick();
        // The + popup's isclass_message entry starts the screen for a new scale.
        Screens.latestPopup().getContentView().findViewById(R.id.isclass_message).performClick();
        return Robolectric.buildActivity(CreateScaleActivity.class, Backend.nextStarted(screen)).setup().get();
    }

    /** The names the list shows, once it has rows. */
    static List<String> names(ListView list) {
        // The test waits until the adapter exists and has rows, so a list that stays empty leaves
        // this call waiting on that condition.
        Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows are either Scale or ScaleItem; any other item type throws ClassCastException.
            names.add(item instanceof Scale ? ((Scale) item).getName() : ((ScaleItem) item).getName());
        }
        return names;
    }

    /** Swipes the row open and taps its menu button. */
    static void swipeButton(ListView list, int row, int button) {
        // A fresh row view is built from the adapter; its first child holds one view and then the
        // menu buttons, so button 0 is the child at index 1.
        View slider = list.getAdapter().getView(row, null, list);
        ((ViewGroup) ((ViewGroup) slider).getChildAt(0)).getChildAt(button + 1).performClick();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the latest dialog (its click reaches the app through the main looper). */
    static void tap(int button) {
        dialog().getButton(button).performClick();
        // The click is posted to the main looper, and idling runs it before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the latest input dialog and taps 确定. */
    static void answer(String text) {
        AlertDialog dialog = dialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
        // The text is set on the first EditText in the dialog, found depth-first.
        tap(DialogInterface.BUTTON_POSITIVE);
    }

    private static View find(View view, Class<?> type) {
        // Depth-first search in child order that returns the view itself if it matches, the first
        // matching descendant, or null when none matches.
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static JsonNode serverScale(StubServer server, String name) {
        // Returns the first server scale whose name is exactly equal, or null.
        for (JsonNode scale : server.state().scales()) {
            if (name.equals(scale.path("name").asText())) {
                return scale;
            }
        }
        return null;
    }

    /** From the app's start: a new scale of one item, saved under the name in 语文. */
    static CreateScaleActivity saveNewScale(String name) {
        CreateScaleActivity create = openNewScale();
        create.findViewById(R.id.add_score).performClick();
        // One item is added before tv_ok opens the save dialog; subject index 0 and a non-public
        // flag are then chosen.
        answer("朗读流利");
        create.findViewById(R.id.tv_ok).performClick();
        save(name, 0, false);
        return create;
    }

    static long count(String name) {
        // findValues collects every "name" field anywhere in the scales tree, nested ones
        // included, and counts those equal to the given name.
        return server.state().scales().findValues("name").stream().filter(n -> name.equals(n.asText())).count();
    }

    /** Fills the save dialog and taps 确定. */
    static void save(String name, int subject, boolean open) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.view_create_scale_edittext)).setText(name);
        ((Spinner) dialog.findViewById(R.id.view_create_scale_spinner)).setSelection(subject);
        ((SwitchButton) dialog.findViewById(R.id.swb_download)).setChecked(open);
        // Spinner index 1 is saved as subject 4002, as the creation test checks.
        tap(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void myScalesAreFilteredBySubjectAndDeletedWithASwipe() {
        // A throwaway scale in 语文, used for the second deletion at the end of this test.
        saveNewScale("临时量表");
        Screens.waitForToast("创建成功");
        ScaleListActivity screen = openScaleList();
        ListView scales = screen.findViewById(R.id.scale_listview);
        List<String> mine = names(scales);
        assertTrue(mine.contains("语文朗读观察表") && mine.contains("数学思维量表"));
        assertFalse(mine.contains("英语口语量表"));
        int row = mine.indexOf("语文朗读观察表");
        // Tapping a row opens the editor for that scale, showing its title and items.
        scales.performItemClick(scales.getAdapter().getView(row, null, scales), row, row);
        CreateScaleActivity edit = Robolectric.buildActivity(CreateScaleActivity.class, Backend.nextStarted(screen)).setup().get();
        assertEquals("语文朗读观察表", Screens.text(edit, R.id.tv_title));
        assertEquals("[朗读流利, 情感表达, 全员参与]", names(edit.findViewById(R.id.score_new_listview)).toString());

        Screens.pick(screen, R.id.tv_spinner, "数学");
        // Choosing another subject replaces the ListView with a new one, so the test waits for a
        // different view reference.
        Backend.waitUntil(() -> screen.findViewById(R.id.scale_listview) != scales);
        ListView math = screen.findViewById(R.id.scale_listview);
        assertEquals("[数学思维量表]", names(math).toString());

        // In this list, a row's first menu button deletes it; the server loses the scale and the
        // adapter becomes empty.
        swipeButton(math, 0, 0);
        Screens.waitForToast("删除成功");
        assertNull(serverScale(server, "数学思维量表"));
        assertEquals(0, math.getAdapter().getCount());

        // a second delete: the shared scale list keeps the built-in ones first, no deleted one, no double
        Screens.pick(screen, R.id.tv_spinner, "语文");
        Backend.waitUntil(() -> screen.findViewById(R.id.scale_listview) != math);
        ListView chinese = screen.findViewById(R.id.scale_listview);
        String temp = serverScale(server, "临时量表").path("id").asText();
        List<Scale> shared = ApplicationUtil.appListScale;
        // The test waits until the shared list has the temporary scale, so the size change
        // measured next comes from the delete and not from loading.
        Backend.waitUntil(() -> shared.stream().anyMatch(s -> s.getId().equals(temp)));
        int before = shared.size();
        swipeButton(chinese, names(chinese).indexOf("临时量表"), 0);
        Backend.waitUntil(() -> shared.size() != before);
        Set<String> ids = shared.stream().map(Scale::getId).collect(Collectors.toSet());
        // Equal sizes mean no duplicate ids remain after the delete, and the first four entries
        // must be built-in scales.
        assertEquals(shared.size(), ids.size());
        assertFalse(ids.contains(temp));
        assertTrue(shared.subList(0, 4).stream().allMatch(s -> s.getId().startsWith("sys-scale-")));
    }

    @Test
    public void processScalesAreFilteredBySubjectAndDeletedWithASwipe() {
        ScaleListActivity screen = openScaleList();
        screen.findViewById(R.id.tv_process).performClick();
        // Tapping tv_process swaps a ProcessInfoFragment into the frame; the test waits for it
        // before reading its list.
        Backend.waitUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof ProcessInfoFragment);
        Fragment process = screen.getSupportFragmentManager().findFragmentById(R.id.frame);
        ListView list = process.getView().findViewById(R.id.scale_listview);
        Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        ((Spinner) process.getView().findViewById(R.id.spinner)).setSelection(2);
        // Spinner index 2 narrows the list to one row, which is then deleted with the first swipe
        // button.
        Backend.waitUntil(() -> list.getAdapter().getCount() == 1);
        swipeButton(list, 0, 0);
        Screens.waitForToast("删除成功");
        assertEquals(2, server.state().processScales().size());
        for (JsonNode scale : server.state().processScales()) {
            // The deleted process scale, 小组合作观察, must be gone from the server.
            assertFalse("小组合作观察".equals(scale.path("name").asText()));
        }
    }

    @Test
    public void aNewScaleIsSavedWithItsItemsNameSubjectAndPublicFlag() {
        CreateScaleActivity create = openNewScale();
        ListView items = create.findViewById(R.id.score_new_listview);

        create.findViewById(R.id.add_score).performClick();
        answer("导入新课");
        create.findViewById(R.id.add_score).performClick();
        // In the editor, button 1 renames a row, button 0 inserts below it, and button 2 deletes
        // after confirmation: [导入新课, ""] becomes [导入新课, 课堂小结], then [导入新课, 情境创设, 课堂小结], then the
        // added 多余一项 at row 3 is deleted.
        answer("");
        swipeButton(items, 1, 1);
        answer("课堂小结");
        swipeButton(items, 0, 0);
        answer("情境创设");
        create.findViewById(R.id.add_score).performClick();
        answer("多余一项");
        swipeButton(items, 3, 2);
        tap(DialogInterface.BUTTON_POSITIVE);
        // The view is looked up again because the editor may have replaced its list.
        items = create.findViewById(R.id.score_new_listview);
        assertEquals("[导入新课, 情境创设, 课堂小结]", names(items).toString());

        create.findViewById(R.id.tv_ok).performClick();
        // Subject index 1 with the public switch on; the server must store 4002, open and custom.
        save("我的新量表", 1, true);
        Screens.waitForToast("创建成功");
        JsonNode saved = serverScale(server, "我的新量表");
        // 10001 is the id of the teacher1 account that openHome logs in.
        assertEquals("10001", saved.path("creatorId").asText());
        assertEquals(4002, saved.path("subjectId").asLong());
        assertTrue(saved.path("open").asBoolean() && saved.path("custom").asBoolean());
        assertEquals(3, saved.path("scaleItems").size());
        assertEquals("情境创设", saved.path("scaleItems").get(1).path("name").asText());
        // A successful save finishes the editor.
        assertTrue(create.isFinishing());
    }

    @Test
    public void anItemWithoutTextAnEmptyNameAndATakenNameAreRefused() {
        CreateScaleActivity create = openNewScale();
        create.findViewById(R.id.tv_ok).performClick();
        // With no item yet, tv_ok refuses at once, so the latest toast can be read without
        // waiting.
        assertEquals("请最少填写一条子项", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.add_score).performClick();
        // Cancelling the add dialog still leaves an empty item, which the next tv_ok refuses.
        tap(DialogInterface.BUTTON_NEGATIVE);
        create.findViewById(R.id.tv_ok).performClick();
        assertEquals("量表项不能为空", ShadowToast.getTextOfLatestToast());
        swipeButton(create.findViewById(R.id.score_new_listview), 0, 1);
        answer("朗读流利");

        create.findViewById(R.id.tv_ok).performClick();
        // A name of only spaces is refused locally before anything is sent.
        save("  ", 0, false);
        assertEquals("名称不许为空", ShadowToast.getTextOfLatestToast());
        save("语文朗读观察表", 0, false);
        // A taken name is refused by the server's answer, so the test waits for the toast and the
        // editor stays open.
        Screens.waitForToast("名字重复，换个名称吧~");
        assertFalse(create.isFinishing());
        int count = 0;
        for (JsonNode scale : server.state().scales()) {
            count += "语文朗读观察表".equals(scale.path("name").asText()) ? 1 : 0;
        }
        // The server must still hold exactly one scale with that name.
        assertEquals(1, count);

        // a taken name with '&' is checked whole
        saveNewScale("读写&表达");
        Screens.waitForToast("创建成功");
        // Saving the same name a second time must be refused, so count stays at 1.
        CreateScaleActivity again = saveNewScale("读写&表达");
        Screens.waitForToast("名字重复，换个名称吧~");
        assertFalse(again.isFinishing());
        assertEquals(1, count("读写&表达"));
    }

    /** The name-and-subject step (nothing in the app starts it: opened after logging in). */
    @Test
    public void theNameAndSubjectStepRefusesEitherMissingThenOpensTheItemEditor() {
        Backend.openHome();
        // Built with no intent, after openHome has logged in.
        ScaleInfoActivity info = Robolectric.buildActivity(ScaleInfoActivity.class).setup().get();
        info.findViewById(R.id.tv_ok).performClick();
        assertEquals("您还没有填写量表名称呢", ShadowToast.getTextOfLatestToast());
        Screens.type(info, R.id.edit_name, "听说课量表");
        info.findViewById(R.id.tv_ok).performClick();
        assertEquals("您还没有选择科目呢", ShadowToast.getTextOfLatestToast());

        Screens.pick(info, R.id.rl_kemu, "数学");
        info.findViewById(R.id.tv_ok).performClick();
        // With a name and a subject chosen, tv_ok starts the editor with the name as an extra and
        // finishes this step.
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(CreateScaleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("听说课量表", next.getStringExtra("name"));
        assertTrue(info.isFinishing());
    }
}
