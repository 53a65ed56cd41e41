/*
 * Drives the teaching-design screens under Robolectric against a server started once for the
 * class, with every test starting logged out. design() builds DesignActivity and waits for its
 * section list to get an adapter. section() taps a row, checks the intent that the tap started,
 * and builds DesignInfoSectionActivity from it, waiting for the section name to be filled. Tests
 * reach a design from a record's popup in the home list and from an invitation. They also cover a
 * design id the server lacks, the expandable step adapter and its formatted detail page, and the
 * course chooser that starts a record.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.NewSlidingTeachingDesignAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike.TeachingDesign;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike.TeachingDesignSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DesignTest {
    /**
     * Shared by all tests in the class; assigned once in startBackend and read when a test edits
     * server state.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once before any test, so every test in the class talks to this same server
        // instance.
        server = Backend.start();
    }

    @Before
    public void notLoggedIn() {
        // Runs before each test so each one starts logged out; opening home logs in again from the
        // app's start.
        Backend.logOut();
    }

    /** The design screen as a caller opens it once logged in from the app's start, loaded. */
    private static DesignActivity design(Intent intent) {
        // setup() runs the activity through create, start and resume, but the sections arrive from
        // an asynchronous load, hence the wait below.
        DesignActivity design = Robolectric.buildActivity(DesignActivity.class, intent).setup().get();
        ListView sections = design.findViewById(R.id.lv_design_link);
        // The adapter is only set once the design has loaded, so a design that never loads would
        // stall here; the missing-design test builds its activity directly for that reason.
        Backend.waitUntil(() -> sections.getAdapter() != null);
        return design;
    }

    /** The section screen that a tap on this section of the design opens, loaded. */
    private static DesignInfoSectionActivity section(DesignActivity design, int position) {
        ListView sections = design.findViewById(R.id.lv_design_link);
        // A fresh row view is built only to satisfy performItemClick; the position is passed as
        // both position and id.
        sections.performItemClick(sections.getAdapter().getView(position, null, sections), position, position);
        // The tap only records an intent; the test checks it and then builds the target activity
        // from it by hand.
        Intent open = Backend.nextStarted(design);
        assertEquals(DesignInfoSectionActivity.class.getName(), open.getComponent().getClassName());
        // The "tag" extra carries the tapped section's index, defaulting to -1 when absent so a
        // missing extra fails the check.
        assertEquals(position, open.getIntExtra("tag", -1));
        DesignInfoSectionActivity section = Robolectric.buildActivity(DesignInfoSectionActivity.class, open).setup().get();
        // The section screen fills its name asynchronously; an empty name means it has not loaded
        // yet.
        Backend.waitUntil(() -> !Screens.text(section, R.id.tv_design_info_name).isEmpty());
        return section;
    }

    /** The design screen as CourseAboutActivity's "view the design" opens it for an invitation. */
    private static DesignActivity fromInvitation(String designId, String name) {
        // Opening home performs the login that the design request needs.
        MainActivity home = Backend.openHome();
        return design(new Intent(home, DesignActivity.class).putExtra("listenId", designId).putExtra("name", name));
    }

    @Test
    public void aRecordsDesignShowsItsSectionsAndASectionsSteps() {
        // Points course cr-1004 at design-13-1 in the server state before home loads, so that
        // record's "view" leads to this design.
        server.state().course("cr-1004").put("teachingDesignId", "design-13-1");
        MainActivity home = Backend.openHome();
        ListView list = home.findViewById(R.id.listview);
        Backend.waitUntil(() -> list.getAdapter() != null);
        // The loop ends only at the row titled with the wanted lesson; that row's tv_more opens
        // the popup used next.
        for (int i = 0; ; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("第4课 有理数的加法".equals(((TextView) row.findViewById(R.id.item_timu_main)).getText().toString())) {
                row.findViewById(R.id.tv_more).performClick();
                break;
            }
        }
        // The popup's tv_chakan entry starts the design screen, whose intent design() then builds.
        Screens.latestPopup().getContentView().findViewById(R.id.tv_chakan).performClick();
        DesignActivity design = design(Backend.nextStarted(home));

        // A record's design shows the teacher with a name prefix and labels its parts as sections,
        // two of them here.
        assertEquals("姓名:王芳", Screens.text(design, R.id.name));
        assertEquals("环节", Screens.text(design, R.id.tv_design_link));
        assertEquals(2, ((ListView) design.findViewById(R.id.lv_design_link)).getAdapter().getCount());
        // The banner starts DesignContent with its heading in the "title" extra; the page body is
        // trimmed before comparing.
        design.findViewById(R.id.iv_banner_jcfx).performClick();
        Intent banner = Backend.nextStarted(design);
        assertEquals("教材分析", banner.getStringExtra("title"));
        DesignContent content = Robolectric.buildActivity(DesignContent.class, banner).setup().get();
        assertEquals("本节是人教版七年级上册第三章的核心内容。", Screens.text(content, R.id.tv_content).trim());

        DesignInfoSectionActivity section = section(design, 0);
        assertEquals("创设情境", Screens.text(section, R.id.tv_design_info_name));
        ListView steps = section.findViewById(R.id.sliding_teachingdesigin_lv);
        // The first section holds two steps, each rendered as an expandable row.
        assertEquals(2, steps.getAdapter().getCount());
        View first = steps.getAdapter().getView(0, null, steps);
        assertEquals("生活中的等量关系", ((TextView) first.findViewById(R.id.item_sliding_teaching_design_title)).getText().toString());
        assertEquals("观察并说出等量关系", ((TextView) first.findViewById(R.id.item_sliding_teaching_design_stu_activity_content)).getText().toString());
        View second = steps.getAdapter().getView(1, null, steps);
        // A step with no teacher activity shows the unfilled marker instead of blank text.
        assertEquals("未填写", ((TextView) second.findViewById(R.id.item_sliding_teaching_design_teacher_activity_content)).getText().toString());

        // Rows start expanded; clicking the first collapses it, and a freshly built view reflects
        // that by hiding its content block.
        steps.performItemClick(first, 0, 0);
        View collapsed = steps.getAdapter().getView(0, null, steps);
        assertEquals(View.GONE, collapsed.findViewById(R.id.ll_item_design_info_content).getVisibility());
    }

    @Test
    public void anEasyDesignShowsStepsWithTheirContentOrUnfilled() {
        // Opens the design the way an invitation does, with the design id and lesson name passed
        // as extras.
        DesignActivity design = fromInvitation("design-13-2", "勾股定理");

        assertEquals("勾股定理", Screens.text(design, R.id.content_title));
        assertEquals("李老师", Screens.text(design, R.id.name));
        // This design labels its parts as steps rather than sections, and its detail screen is
        // titled as a step's details.
        assertEquals("步骤", Screens.text(design, R.id.tv_design_link));
        DesignInfoSectionActivity first = section(design, 0);
        assertEquals("步骤详情", Screens.text(first, R.id.tv_design_info_title));
        assertEquals("拼图验证", Screens.text(first, R.id.tv_design_info_name));
        assertEquals("用四个直角三角形拼出正方形。", Screens.text(first, R.id.item_sliding_teaching_design_teacher_con_content).trim());
        DesignInfoSectionActivity second = section(design, 1);
        // A step without teacher content shows the unfilled marker, without surrounding
        // whitespace.
        assertEquals("未填写", Screens.text(second, R.id.item_sliding_teaching_design_teacher_con_content));
    }

    @Test
    public void aMissingDesignLeavesTheScreenEmptyWithAToast() {
        // Built directly rather than through design(), which would wait forever for an adapter
        // that is never set.
        DesignActivity design = Robolectric.buildActivity(DesignActivity.class,
                new Intent(Backend.openHome(), DesignActivity.class).putExtra("listenId", "design-none")).setup().get();
        // The toast is the only visible signal of the failed load; the list keeps a null adapter.
        Screens.waitForToast("网络好像有问题哦..");
        assertEquals(null, ((ListView) design.findViewById(R.id.lv_design_link)).getAdapter());
    }

    @Test
    public void aFlowDesignsStepOpensInFull() {
        DesignActivity design = fromInvitation("design-13-2", "勾股定理");
        // Reads the loaded design from a private field so the adapter can be built outside the
        // screen.
        TeachingDesign loaded = ReflectionHelpers.getField(design, "mTeachingDesign");
        ExpandableListView list = new ExpandableListView(design);
        // The test relies on the adapter seeing later additions to the section list it is given,
        // as the next check shows.
        NewSlidingTeachingDesignAdapter adapter = new NewSlidingTeachingDesignAdapter(design, loaded.getSections(), 1);
        assertEquals("拼图验证", ((TextView) adapter.getGroupView(0, false, null, list)
                .findViewById(R.id.item_sliding_teaching_design_title)).getText().toString());
        // a section with no steps yet shows its own name
        loaded.getSections().add(new TeachingDesignSection("课堂小结"));
        // The added section is last, so its group index is size() - 1.
        assertEquals("课堂小结", ((TextView) adapter.getGroupView(loaded.getSections().size() - 1, false, null, list)
                .findViewById(R.id.item_sliding_teaching_design_title)).getText().toString());
        // Child 0 of group 0 holds the first step; its detail link starts the formatted-detail
        // screen.
        adapter.getChildView(0, 0, true, null, list).findViewById(R.id.tv_design_sliding_step_content_detail).performClick();

        Intent open = shadowOf(design).getNextStartedActivity();
        assertEquals(DesignFormatDetailActivity.class.getName(), open.getComponent().getClassName());
        DesignFormatDetailActivity detail = Robolectric.buildActivity(DesignFormatDetailActivity.class, open).setup().get();
        assertEquals("步骤内容", Screens.text(detail, R.id.tv_design_format_title));
        // The WebView is fed HTML with a base URL: a style head is prepended and the step's rich
        // text comes last, markup intact.
        String page = shadowOf((WebView) detail.findViewById(R.id.wv_design_format)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.startsWith("<head><style"));
        assertTrue(page.endsWith("<p>用四个直角三角形拼出<b>正方形</b>。</p>"));
        // The back icon finishes the detail screen rather than starting another.
        detail.findViewById(R.id.iv_design_format_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void choosingACourseStartsARecordInTheChosenMode() {
        MainActivity home = Backend.openHome();
        // Clears the chosen subject so "next" without a choice is refused.
        ApplicationUtil.getInstance().setKemu(null);
        // The user travels as a serializable extra and must reappear on the record intent
        // unchanged.
        User user = new User();
        user.setId("teacher-1");
        DesignActivity.CourseChooseActivity choose = Robolectric.buildActivity(DesignActivity.CourseChooseActivity.class,
                new Intent(home, DesignActivity.CourseChooseActivity.class).putExtra("user", user)).setup().get();

        choose.findViewById(R.id.btn_chooosecouser_next).performClick();
        Screens.waitForToast(choose.getString(R.string.must_subject));
        // Refusal shows the must-subject toast and starts nothing.
        assertFalse(shadowOf(choose).getNextStartedActivity() != null);

        Screens.pick(choose, R.id.kemu_relative, "数学");
        assertEquals("数学", Screens.text(choose, R.id.kemu_tx_choosecourse));
        // The unit name is typed with surrounding spaces; the record intent carries it trimmed.
        Screens.type(choose, R.id.danYuanTx, " 有理数 ");
        choose.findViewById(R.id.btn_chooosecouser_next).performClick();
        // The popup's isclass_message choice picks the mode carried as crMode and choiceMode
        // below.
        Screens.latestPopup().getContentView().findViewById(R.id.isclass_message).performClick();

        Intent record = Backend.nextStarted(choose);
        assertEquals(AllLinkActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(1, record.getIntExtra("crMode", 0));
        assertEquals(1, record.getIntExtra("choiceMode", -1));
        assertEquals("有理数", record.getStringExtra("kechengming"));
        // The chosen subject's outline travels as kemuOutline; no unit was picked, so
        // danyuanOutline is absent.
        assertEquals("4002", ((Outline) record.getSerializableExtra("kemuOutline")).getId());
        assertEquals("teacher-1", ((User) record.getSerializableExtra("user")).getId());
        assertFalse(record.hasExtra("danyuanOutline"));
    }
}
