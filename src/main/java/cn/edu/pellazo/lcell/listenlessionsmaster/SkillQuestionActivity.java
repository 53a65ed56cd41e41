/*
 * Shows the classroom-questioning skill scale for the shared course record. It draws pie charts of
 * option counts for up to four process-scale questions above an editable list of skill question
 * results. When the record already has an id, it instead shows horizontal bar charts comparing the
 * user's choices with the overall choices fetched for the lesson. onCreate either snapshots the
 * existing scores and renders them, or fetches the question list and builds blank results; both
 * paths end in updateUI. Leaving through back writes the snapshot scores back into the shared
 * record before finishing, while save finishes without restoring, so the edits remain.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.SkillQuestionAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleOption;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleQuestion;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.SkillProcessData;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.SkillQuestion;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.SkillQuestionResult;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.MyListview;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.ParameterizedTypeReference;

public class SkillQuestionActivity extends BaseActivity implements View.OnClickListener {

    ImageView ivBack;
    PieChart piechart1;
    PieChart piechart2;
    PieChart piechart3;
    PieChart piechart4;
    LinearLayout rlRoot;
    TextView tv1;
    TextView tv2;
    TextView tv3;
    TextView tv4;
    MyListview listview;
    ScrollView scrollView;
    TextView tvSave;
    RadioGroup radioGroup;

    TextView titleText;
    TextView sizeText;
    CourseRecord courseRecord;
    SkillQuestionAdapter adapter;
    /**
     * Keeps the generic element type of List<SkillQuestion> available at runtime, so the async
     * request in getData can deserialize the response into a typed list.
     */
    static ParameterizedTypeReference<List<SkillQuestion>> typeReference = new ParameterizedTypeReference<List<SkillQuestion>>() {
    };
    /**
     * Snapshot of each result's score, taken in initViewAction and index-aligned with the record's
     * result list; it stays null when the results had to be fetched, and resetQuestion then
     * restores nothing.
     */
    int[] scores;

    /**
     * Set only in mode 3; it is passed to the adapter, and in that mode the chart root and the
     * save button are hidden.
     */
    boolean isCommit = false;
    /**
     * When true, the overall series is drawn as zero-height bars, so only the user's own bars stay
     * visible; the radio group flips it.
     */
    boolean showOnlyMyself = false;
    HorizontalBarChart barChart1;
    HorizontalBarChart barChart2;
    HorizontalBarChart barChart3;
    HorizontalBarChart barChart4;
    LinearLayout barContainer;
    RelativeLayout pieContainer;
    /**
     * Null until the lesson statistics response arrives, which is why the radio listener checks it
     * before redrawing.
     */
    private SkillProcessData barData;
    TextView barTitle1;
    TextView barTitle2;
    TextView barTitle3;
    TextView barTitle4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skill_question_layout);
        ApplicationUtil.getInstance().addActivity(this);
        initViewAction();
        initListener();
    }

    private void initViewAction() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        piechart1 = (PieChart) findViewById(R.id.piechart1);
        piechart2 = (PieChart) findViewById(R.id.piechart2);
        piechart3 = (PieChart) findViewById(R.id.piechart3);
        piechart4 = (PieChart) findViewById(R.id.piechart4);
        rlRoot = (LinearLayout) findViewById(R.id.ll_root);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        listview = (MyListview) findViewById(R.id.listview);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        tvSave = (TextView) findViewById(R.id.tv_save);
        radioGroup = (RadioGroup) findViewById(R.id.rg_chose);
        radioGroup.check(R.id.rb_all);
        barChart1 = (HorizontalBarChart) findViewById(R.id.bar_chart1);
        barChart2 = (HorizontalBarChart) findViewById(R.id.bar_chart2);
        barChart3 = (HorizontalBarChart) findViewById(R.id.bar_chart3);
        barChart4 = (HorizontalBarChart) findViewById(R.id.bar_chart4);
        barContainer = (LinearLayout) findViewById(R.id.bar_container);
        pieContainer = (RelativeLayout) findViewById(R.id.pie_map);
        barTitle1 = (TextView) findViewById(R.id.bar_map_title1);
        barTitle2 = (TextView) findViewById(R.id.bar_map_title2);
        barTitle3 = (TextView) findViewById(R.id.bar_map_title3);
        barTitle4 = (TextView) findViewById(R.id.bar_map_title4);
        titleText = (TextView) findViewById(R.id.tv_title);
        sizeText = (TextView) findViewById(R.id.tv_size);

        // Taken by reference from a static on AllLinkActivity, so results added in getData and
        // scores restored in resetQuestion land in the object that activity holds.
        courseRecord = AllLinkActivity.saveCourseRecord;
        barContainer.setVisibility(View.GONE);


        // Mode 3 hides the pie root and the save button and marks the adapter as committed.
        if (AllLinkActivity.intMode == 3) {
            isCommit = true;
            rlRoot.setVisibility(View.GONE);
            tvSave.setVisibility(View.GONE);
        }

        // A non-empty id switches the screen to the statistics layout; the count extra defaults to
        // 0 when the screen was opened through the startIntent overload that takes no count.
        if (!TextUtils.isEmpty(courseRecord.getId())) {
            barContainer.setVisibility(View.VISIBLE);
            pieContainer.setVisibility(View.GONE);
            titleText.setText("统计结果");
            int size = getIntent().getIntExtra("count", 0);
            sizeText.setText("本节课我共提供了" + size + "次课堂提问技能型量表");
            getBarData();
        }

        // Scores are copied before any editing so that back can undo changes; with no results yet,
        // getData builds them, and no snapshot is taken.
        if (courseRecord.getSkillQuestionResults() != null) {
            List<SkillQuestionResult> results = courseRecord.getSkillQuestionResults();
            scores = new int[results.size()];

            for (int i = 0; i < results.size(); i++) {
                scores[i] = results.get(i).getScore();
            }
            updateUI();
        } else {
            getData();
        }
    }

    /**
     * Maps the first four process-scale questions to the four pie charts by position; any question
     * past the fourth is not drawn, and fewer than four leaves the remaining charts empty.
     */
    private void updateUI() {
        for (int i = 0; i < courseRecord.getProcessScale().getQuestion().size(); i++) {
            ProcessScaleQuestion question = courseRecord.getProcessScale().getQuestion().get(i);
            switch (i) {
                case 0:
                    setChart(question.getName(), question, piechart1, tv1);
                    break;
                case 1:
                    setChart(question.getName(), question, piechart2, tv2);
                    break;
                case 2:
                    setChart(question.getName(), question, piechart3, tv3);
                    break;
                case 3:
                    setChart(question.getName(), question, piechart4, tv4);
                    break;
            }
        }
        adapter = new SkillQuestionAdapter(SkillQuestionActivity.this, courseRecord.getSkillQuestionResults(), isCommit);
        listview.setAdapter(adapter);
    }

    /**
     * Builds a grouped bar chart for one question index from two series that share x indices
     * 0..n-1: overall counts ("总体选择") and the user's counts ("我的选择"). Axis labels come from the
     * process names at the same index, so the name, count and process lists in barData must line
     * up by position.
     */
    private void initBarChart(int position, HorizontalBarChart barChart, TextView barTitle) {
        barChart.setDescription("");
        barTitle.setText(barData.getQuestionNames().get(position));
        barChart.setDrawGridBackground(false);
        barChart.setTouchEnabled(true);
        barChart.setScaleEnabled(false);
        barChart.setDragEnabled(true);
        Legend legend = barChart.getLegend();
        legend.setEnabled(true);
        legend.setFormSize(14f);
        legend.setPosition(Legend.LegendPosition.ABOVE_CHART_CENTER);
        initBarX(barChart);
        initBarY(barChart);

        ArrayList<BarEntry> myEntry = new ArrayList<>();
        ArrayList<BarEntry> allEntry = new ArrayList<>();
        for (int i = 0; i < barData.getMyDatas().get(position).size(); i++) {
            myEntry.add(new BarEntry(barData.getMyDatas().get(position).get(i), i));
        }
        // In only-myself mode the overall series keeps one zero entry per index instead of being
        // dropped; for overall counts [3,5,1] it becomes three zeros at x 0, 1 and 2, and the
        // grouping and labels stay in place.
        for (int i = 0; i < barData.getAllDatas().getCount().get(position).size(); i++) {
            if (showOnlyMyself) {
                allEntry.add(new BarEntry(0, i));
            } else {
                allEntry.add(new BarEntry(barData.getAllDatas().getCount().get(position).get(i), i));
            }
        }
        BarDataSet set1 = new BarDataSet(allEntry, "总体选择");
        set1.setColor(Color.parseColor("#80a4ff"));
        BarDataSet set2 = new BarDataSet(myEntry, "我的选择");
        set2.setColor(Color.parseColor("#ffeca5"));
        ArrayList<BarDataSet> arrayList = new ArrayList<>();
        arrayList.add(set1);
        set1.setDrawValues(true);
        set2.setDrawValues(true);
        if (showOnlyMyself) {
            set2.setDrawValues(false);
        }
        arrayList.add(set2);
        BarData data = new BarData(barData.getProcessNames().get(position), arrayList);
        data.setDrawValues(false);
        barChart.setData(data);
        barChart.invalidate();
    }

    /**
     * Only the right value axis is shown, in black with grid lines and its top label;
     * setLabelCount(5, false) asks for about five labels without forcing exactly five.
     */
    private void initBarY(HorizontalBarChart barChart) {
        YAxis left = barChart.getAxisLeft();
        YAxis right = barChart.getAxisRight();
        right.setAxisLineColor(Color.parseColor("#000000"));
        left.setEnabled(false);
        right.setDrawAxisLine(true);
        right.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        right.setDrawGridLines(true);
        right.setDrawTopYLabelEntry(true);
        right.setTextSize(12f);
        right.setXOffset(5);
        right.setLabelCount(5, false);
    }

    /**
     * The formatter returns each label unchanged, so the process names passed to BarData appear as
     * they are.
     */
    private void initBarX(HorizontalBarChart barChart) {
        XAxis xAxis = barChart.getXAxis();
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor(Color.parseColor("#000000"));
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setXOffset(5);
        XAxisValueFormatter formatter = new XAxisValueFormatter() {
            @Override
            public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                return original;
            }
        };
        xAxis.setValueFormatter(formatter);

    }

    /**
     * Both radio choices redraw every bar chart through updateBar, but only once barData exists;
     * toggling earlier only stores the flag, and the later response draws with it.
     */
    private void initListener() {
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_myself:
                        showOnlyMyself = true;
                        if (barData != null) updateBar();
                        break;
                    case R.id.rb_all:
                        showOnlyMyself = false;
                        if (barData != null) updateBar();
                        break;
                }
            }
        });
    }

    /**
     * Back goes through resetQuestion and discards edits; save only shows a toast and finishes,
     * leaving the edited scores in the shared record.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                resetQuestion();
                break;
            case R.id.tv_save:
                ToastUtils.showShortToast(this, "保存成功");
                finish();
                break;
        }
    }

    /**
     * Replaces the record's result list with one new result per fetched question, carrying the
     * question and its id, then renders. Scores are left unset and no snapshot is taken.
     */
    private void getData() {

        TemplateManager.getAsync("/tingke/skill/question", typeReference, new Callback<List<SkillQuestion>>() {

            @Override
            public void onResponse(List<SkillQuestion> response) {
                courseRecord.setSkillQuestionResults(new ArrayList<SkillQuestionResult>());
                for (int i = 0; i < response.size(); i++) {
                    SkillQuestionResult result = new SkillQuestionResult();
                    result.setSkillQuestion(response.get(i));
                    result.setSkillQuestionId(response.get(i).getId());
                    courseRecord.getSkillQuestionResults().add(result);
                }
                updateUI();
            }

            @Override
            public void onFailure(ServiceException e) {

            }
        });
    }


    /**
     * Overrides the default back behaviour so the hardware back button restores the scores the
     * same way the toolbar back arrow does.
     */
    @Override
    public void onBackPressed() {
        resetQuestion();
    }

    // Restores the scores captured when the screen was opened, discarding unsaved edits.
    private void resetQuestion() {
        // The loop walks the current result list and indexes the snapshot by position, so the list
        // must still hold no more entries than it did when the snapshot was taken.
        if (scores != null && scores.length > 0) {
            List<SkillQuestionResult> results = AllLinkActivity.saveCourseRecord.getSkillQuestionResults();
            for (int i = 0; i < results.size(); i++) {
                results.get(i).setScore(scores[i]);
            }
        }

        finish();
    }

    /**
     * Fills a percentage pie chart from the option counts of one question, titled through the
     * given TextView.
     */
    private void setChart(String title, ProcessScaleQuestion question, PieChart piechart, TextView tv) {
        piechart.setDescription("");
        tv.setText(title);
        piechart.setUsePercentValues(true);
        piechart.animateXY(1000, 1000);
        Legend mLegend = piechart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

        mLegend.setXEntrySpace(2f);
        mLegend.setYEntrySpace(2f);
        mLegend.setWordWrapEnabled(true);
        mLegend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);

        List<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Options with a count of 0 are skipped, and the x index comes from xVals.size() - 1 so
        // the indices stay contiguous. For counts [2, 0, 5] on options A, B, C, the labels are [A,
        // C], the entries are (2, 0) and (5, 1), and the slices show about 28.6% and 71.4%.
        for (int xi = 0; xi < question.getOptions().size(); xi++) {
            if (question.getOptions().get(xi).getCount() > 0) {
                xVals.add(question.getOptions().get(xi).getName());
                yVals.add(new Entry(question.getOptions().get(xi).getCount(), xVals.size() - 1));
            }
        }

        // Three library palettes plus holo blue are joined into one color list for the slices.
        for (int c : ColorTemplate.JOYFUL_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.COLORFUL_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.LIBERTY_COLORS) {
            colors.add(c);
        }
        colors.add(ColorTemplate.getHoloBlue());

        PieDataSet yDataSet = new PieDataSet(yVals, "百分比占");
        yDataSet.setColors(colors);
        PieData data = new PieData(xVals, yDataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextColor(Color.BLACK);
        piechart.setData(data);
        piechart.invalidate();
    }

    /**
     * Opens the screen without a count, so in the statistics layout the size text reports 0.
     */
    public static void startIntent(Context context) {
        Intent intent = new Intent(context, SkillQuestionActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passes the count that onCreate shows in the size text when the record has an id.
     */
    public static void startIntent(Context context, int count) {
        Intent intent = new Intent(context, SkillQuestionActivity.class);
        intent.putExtra("count", count);
        context.startActivity(intent);
    }

    /**
     * Requested only from onCreate when the record has an id; the trailing lessonId argument fills
     * the {lessonId} placeholder in the path.
     */
    public void getBarData() {
        TemplateManager.getAsync("/shangke/lesson/{lessonId}/process/datas", SkillProcessData.class, new Callback<SkillProcessData>() {
            @Override
            public void onFailure(ServiceException e) {
            }

            @Override
            public void onResponse(SkillProcessData response) {
                barData = response;
                if (barData != null) {
                    updateBar();
                }
            }
        }, courseRecord.getLessonId());
    }

    /**
     * Assigns question indices 0 to 3 to the four bar charts; it reads showOnlyMyself when it
     * runs, so each radio toggle rebuilds every chart's data.
     */
    private void updateBar() {
        for (int i = 0; i < barData.getQuestionNames().size(); i++) {
            switch (i) {
                case 0:
                    initBarChart(i, barChart1, barTitle1);
                    break;
                case 1:
                    initBarChart(i, barChart2, barTitle2);
                    break;
                case 2:
                    initBarChart(i, barChart3, barTitle3);
                    break;
                case 3:
                    initBarChart(i, barChart4, barTitle4);
                    break;
            }
        }
    }
}
