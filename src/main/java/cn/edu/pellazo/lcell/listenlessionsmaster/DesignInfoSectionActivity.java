/*
 * Shows the steps of one section of a teaching design, fetched from the server by the listenId
 * extra. onCreate binds the views and reads the listenId and easyMode extras. It then calls
 * initMenuLeftLayout, which sets the title and, outside easy mode, attaches the list adapter
 * before getData runs. getData fetches the TeachingDesign asynchronously and picks the section by
 * the "tag" extra. In easy mode only the first step of that section is shown; otherwise all its
 * steps fill the list, expanded, and the isExpended flags built in the response are what the
 * item-click listener toggles.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.SlidingTeachingDesignAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike.SectionStep;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike.TeachingDesign;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike.TeachingDesignSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.HtmlStrUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.ContWebView;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

public class DesignInfoSectionActivity extends BaseActivity {
    private ImageView ivBack;
    private TextView tvTitle;
    private ContWebView cwvStepContent;
    private TextView tvName;
    private TextView tvEasyContent;
    /**
     * Created only when easyMode is false; in easy mode it stays null and the list is never given
     * an adapter.
     */
    private SlidingTeachingDesignAdapter mSlidingAdapter;
    ListView slidingListView;
    /**
     * One expand flag per adapter row, indexed by list position; it stays null until the fetch
     * response fills the adapter.
     */
    private boolean[] isExpended = null;
    private String listenId;
    private TeachingDesign teachingDesign;

    //用于展示文字
    private TextView mMaterialNull;
    private TextView mGoalNull;
    private TextView mKeyPointNull;
    private TextView mSituationNull;

    private TextView mMaterial;
    private TextView mGoal;
    private TextView mKeyPoint;
    private TextView mSituation;
    private boolean easyMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_design_slidingmenu_layout);
        ivBack = (ImageView) findViewById(R.id.back);
        tvTitle = (TextView) findViewById(R.id.tv_design_info_title);
        tvName = (TextView) findViewById(R.id.tv_design_info_name);
        tvEasyContent = (TextView) findViewById(R.id.item_sliding_teaching_design_teacher_con_content);
        cwvStepContent = (ContWebView) findViewById(R.id.cwv_design_step_content);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // listenId identifies the design to fetch; easyMode defaults to false when the extra is
        // absent.
        listenId = getIntent().getStringExtra("listenId");
        easyMode = getIntent().getBooleanExtra("easyMode", false);
        initMenuLeftLayout();
    }

    private void initMenuLeftLayout() {

        slidingListView = (ListView) findViewById(R.id.sliding_teachingdesigin_lv);

        // The title differs by mode; only the full mode needs the adapter and click handling,
        // since easy mode shows a single step outside the list.
        if (easyMode) {
            tvTitle.setText("步骤详情");
        } else {
            tvTitle.setText("环节详情");
            mSlidingAdapter = new SlidingTeachingDesignAdapter(this, easyMode);

            slidingListView.setAdapter(mSlidingAdapter);
            slidingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.i("tag", "onItemClick: " + position);
                    // Flips the tapped row, e.g. position 2 goes from true to false, then hands
                    // the same array back and redraws so that row collapses or expands.
                    isExpended[position] = !isExpended[position];
                    mSlidingAdapter.setIsExpended(isExpended);
                    mSlidingAdapter.notifyDataSetChanged();
                }
            });
        }
        // Called after the adapter is attached, because the response callback adds steps to
        // mSlidingAdapter and would fail if it were still null in full mode.
        getData();
    }

    private void initHeaderView(View slidingHeaderView) {
        mMaterial = (TextView) slidingHeaderView.findViewById(R.id.item_teaching_design_sliding_header_material_content);
        mGoal = (TextView) slidingHeaderView.findViewById(R.id.item_teaching_design_sliding_header_goal_content);
        mKeyPoint = (TextView) slidingHeaderView.findViewById(R.id.item_teaching_design_sliding_header_keypoint_content);
        mSituation = (TextView) slidingHeaderView.findViewById(R.id.item_teaching_design_sliding_header_situation_content);
    }


    private void getData() {
        // The loading dialog is dismissed in both onResponse and onFailure, so it closes whichever
        // way the request ends.
        DialogUtils.show(this);
        // listenId is passed as the trailing argument alongside the {id} path template; the result
        // is delivered to the callback as a TeachingDesign.
        TemplateManager.getAsync("/beike/design/{id}", TeachingDesign.class, new Callback<TeachingDesign>() {
            @Override
            public void onResponse(TeachingDesign response) {
                DialogUtils.dismiss();

                // A null response leaves the screen unchanged apart from the dismissed dialog.
                if (response != null) {
                    // tag selects the section by index into getSections(); when the extra is
                    // missing it is 0, the first section.
                    int tag = getIntent().getIntExtra("tag", 0);
                    teachingDesign = response;
                    if (easyMode) {
                        // Easy mode shows only step 0 of the chosen section, so the section must
                        // have at least one step or get(0) throws.
                        SectionStep sectionStep = teachingDesign.getSections().get(tag).getSteps().get(0);

                        tvName.setText(sectionStep.getName());

                        RelativeLayout rlStepContent = (RelativeLayout) findViewById(R.id.rl_design_step_content);
                        rlStepContent.setVisibility(View.VISIBLE);
                        // Non-empty content is shown twice: stripped to plain text in
                        // tvEasyContent and as raw HTML in the web view. Null or empty content
                        // makes tvEasyContent visible with a placeholder instead.
                        if (sectionStep.getStepContent() != null && !sectionStep.getStepContent().equals("")) {
                            tvEasyContent.setText(HtmlStrUtil.getPureText((sectionStep.getStepContent().trim())));
                            cwvStepContent.setContentText((sectionStep.getStepContent().trim()));
                        }else{
                            tvEasyContent.setVisibility(View.VISIBLE);
                            tvEasyContent.setText("未填写");
                        }
                    } else {
                        tvName.setText(teachingDesign.getSections().get(tag).getName());
                        if (teachingDesign.getSections() != null) {
                            mSlidingAdapter.addAll(teachingDesign.getSections().get(tag).getSteps());
                            // The flag array is sized from the adapter after addAll, so its length
                            // matches the rows the click listener can report; every entry starts
                            // true so all steps open expanded.
                            isExpended = new boolean[mSlidingAdapter.getCount()];
                            for (int i = 0; i < isExpended.length; i++) {
                                isExpended[i] = true;
                            }
                            mSlidingAdapter.setIsExpended(isExpended);
                            //刷新数据
                            mSlidingAdapter.notifyDataSetChanged();
                            //定位到第一个步骤
                            slidingListView.setSelection(0);
                        }
                    }
                }
            }

            @Override
            public void onFailure(ServiceException e) {
                DialogUtils.dismiss();
            }
        }, listenId);
    }

    private void initSlidingHeaderViewData(TeachingDesign teachingDesign) {

        if (teachingDesign.getMaterial().getContent() != null && !teachingDesign.getMaterial().getContent().equals("")) {
            mMaterial.setText(teachingDesign.getMaterial().getContent());
            mMaterialNull.setVisibility(View.GONE);
        } else {
            mMaterial.setVisibility(View.GONE);
            mMaterialNull.setVisibility(View.VISIBLE);
        }

        if (teachingDesign.getGoal().getContent() != null && !teachingDesign.getGoal().getContent().equals("")) {
            mGoal.setText(teachingDesign.getGoal().getContent());
            mGoalNull.setVisibility(View.GONE);
        } else {
            mGoal.setVisibility(View.GONE);
            mGoalNull.setVisibility(View.VISIBLE);
        }

        if (teachingDesign.getKeypoint().getContent() != null && !teachingDesign.getKeypoint().getContent().equals("")) {
            mKeyPoint.setText(teachingDesign.getKeypoint().getContent());
            mKeyPointNull.setVisibility(View.GONE);
        } else {
            mKeyPoint.setVisibility(View.GONE);
            mKeyPointNull.setVisibility(View.VISIBLE);
        }


        if (teachingDesign.getSituation().getContent() != null && !teachingDesign.getSituation().getContent().equals("")) {
            mSituation.setText(teachingDesign.getSituation().getContent());
            mSituationNull.setVisibility(View.GONE);
        } else {
            mSituationNull.setVisibility(View.VISIBLE);
            mSituation.setVisibility(View.GONE);
        }
    }

}
