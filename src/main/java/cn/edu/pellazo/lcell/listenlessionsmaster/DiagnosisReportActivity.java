/*
 * Shows a diagnosis report for one lesson as five swipeable tabs, each a
 * DiagnosisReportWebFragment loading a bundled HTML page with the lesson id. onCreate binds the
 * views and reads the lesson id before building the fragments, the pager and then the tab strip,
 * in that order, because each step uses what the previous one created. The save button calls
 * saveImg on the fragment of the current page. Its visibility follows that fragment's isContent on
 * each page change and is forced visible when a DiagnosisEntity arrives through EventBus.
 * Registration happens in onCreate and is undone in onDestroy.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.DiagnosisReportPageAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.DiagnosisEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.DiagnosisReportWebFragment;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 诊断报告
 */
public class DiagnosisReportActivity extends AppCompatActivity {
    /**
     * Local asset pages, one per tab; the order they are used in initFragment fixes the page index
     * of each.
     */
    public static final String ANALYSIS_PATH = "file:///android_asset/allAnalysis.html";
    public static final String ST_PATH = "file:///android_asset/st.html";
    public static final String QUESTION_PATH = "file:///android_asset/skill.html";
    public static final String TPACK_PATH = "file:///android_asset/tpack.html";
    public static final String FLANDERS_PATH = "file:///android_asset/flds.html";
    
    @Bind(R.id.tab_layout)
    SlidingTabLayout tabLayout;
    @Bind(R.id.report_pager)
    ViewPager reportPager;
    @Bind(R.id.back)
    RelativeLayout back;

    @Bind(R.id.save_img)
    TextView save_img;
    
    DiagnosisReportWebFragment analysisFragment;
    DiagnosisReportWebFragment STFragment;
    DiagnosisReportWebFragment questionFragment;
    DiagnosisReportWebFragment TPACKFragment;
    DiagnosisReportWebFragment FlandersFragment;
    private ArrayList<Fragment> fragments;
    private DiagnosisReportPageAdapter mPageAdapter;
    private String lessonId;
    
    /**
     * Puts lessonId under the "id" key, which onCreate reads back.
     */
    public static void startActivity(Context context, String lessonId) {
        Intent intent = new Intent(context, DiagnosisReportActivity.class);
        intent.putExtra("id", lessonId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_report);
        // Registered before the views are bound; the event handler runs on the main thread and so
        // cannot touch save_img before this method finishes.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        // lessonId must be read before initFragment, which passes it to every fragment.
        lessonId = getIntent().getStringExtra("id");
        //点击返回键关闭界面
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //点击保存图片
        save_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page indexes 0 to 4 match the order fragments are added in initFragment; any
                // other index does nothing.
                switch (reportPager.getCurrentItem()) {
                    case 0: {
                        analysisFragment.saveImg();
                        break;
                    }
                    case 1: {
                        STFragment.saveImg();
                        break;
                    }
                    case 2: {
                        questionFragment.saveImg();
                        break;
                    }
                    case 3: {
                        TPACKFragment.saveImg();
                        break;
                    }
                    case 4: {
                        FlandersFragment.saveImg();
                        break;
                    }
                }
            }
        });

        initFragment();
        initViewPager();
        initTabLayout();

    }

    @Override
    protected void onDestroy() {
        // Balances the registration in onCreate so EventBus no longer holds this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initFragment(){
        fragments = new ArrayList<>();

        // Every fragment gets the same lessonId and differs only in the asset page it loads.
        analysisFragment = DiagnosisReportWebFragment.getInstance(ANALYSIS_PATH, lessonId);
        STFragment = DiagnosisReportWebFragment.getInstance(ST_PATH, lessonId);
        questionFragment = DiagnosisReportWebFragment.getInstance(QUESTION_PATH, lessonId);
        TPACKFragment = DiagnosisReportWebFragment.getInstance(TPACK_PATH, lessonId);
        FlandersFragment = DiagnosisReportWebFragment.getInstance(FLANDERS_PATH, lessonId);

        fragments.add(analysisFragment);
        fragments.add(STFragment);
        fragments.add(questionFragment);
        fragments.add(TPACKFragment);
        fragments.add(FlandersFragment);
    }

    private void initViewPager(){
        // The adapter takes the list built by initFragment, so that method must run first.
        mPageAdapter = new DiagnosisReportPageAdapter(getSupportFragmentManager(), fragments);
        reportPager.setAdapter(mPageAdapter);
        // With five pages a limit of 5 covers every other page, so no fragment is torn down while
        // swiping and each keeps its loaded content.
        reportPager.setOffscreenPageLimit(5);
        reportPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The save button is shown only when the newly selected page's fragment reports
                // content; e.g. switching to page 3 with TPACKFragment.isContent() false hides it.
                switch (position) {
                    case 0: {
                        save_img.setVisibility(analysisFragment.isContent() ? View.VISIBLE : View.GONE);
                        break;
                    }
                    case 1: {
                        save_img.setVisibility(STFragment.isContent() ? View.VISIBLE : View.GONE);
                        break;
                    }
                    case 2: {
                        save_img.setVisibility(questionFragment.isContent() ? View.VISIBLE : View.GONE);
                        break;
                    }
                    case 3: {
                        save_img.setVisibility(TPACKFragment.isContent() ? View.VISIBLE : View.GONE);
                        break;
                    }
                    case 4: {
                        save_img.setVisibility(FlandersFragment.isContent() ? View.VISIBLE : View.GONE);
                        break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTabLayout(){
        // Titles are matched to pages by position, so this order must stay in step with the
        // fragments list.
        String[] titles = {"综合分析", "ST", "提问技能", "TPACK", "弗兰德斯"};
        tabLayout.setViewPager(reportPager, titles);
    }
    
    /**
     * Has the same effect as the event handler below: it shows the save button without checking
     * any fragment.
     */
    public void initImg() {
        save_img.setVisibility(View.VISIBLE);
    }
    
    /**
     * Delivered on the main thread, where view changes must happen; the entity's contents are
     * ignored and any posted DiagnosisEntity reveals the button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDiagnosisEntity(DiagnosisEntity entity) {
        save_img.setVisibility(View.VISIBLE);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes the screen like the back button, and the item is still
        // passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
