/*
 * Shows the item scores of one course record's evaluation as a list and keeps that list in step
 * with EventBus events. onCreateView inflates the layout, and initView registers the fragment with
 * EventBus (onDestroyView unregisters it). If arguments are present, getData either fetches the
 * record from the server by recordId or uses the record passed in. initData then copies each Score
 * into a ScaleItem of a fresh Scale held in the static mScale, and updateUI binds that Scale to
 * the list. Later Scale or EventScale events replace mScale and rebuild the list, and
 * BiJiEventEntity events update the total-score label.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.CourseRecordScaleActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.CreateScaleActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.ScoreNewAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.ScoreOldAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.BiJiEventEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Scale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ScaleItem;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Score;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.event.EventScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenu;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuListView;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.springframework.core.ParameterizedTypeReference;

/**
 * 评分（钢笔和查看）
 */
public class ScorePenCheckFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeMenuListView.OnMenuItemClickListener  {

    private ImageView mBack;
    private SwipeMenuListView mListview;
    /**
     * Static, so it is shared by every instance of this fragment. initView sets it to null, so
     * updateUI may run only after initData or a Scale event has assigned it again.
     */
    public static Scale mScale;
    private ScoreOldAdapter mOldAdapter;
    private ScoreNewAdapter mNewAdapter;
    View realtiveView;
    private int mySize;
    private TextView tvTop;
    private Button btnOk;
    private String recordId;
    private TextView tvTotal;
    private  CourseRecord courseRecord;
    ParameterizedTypeReference<Page<Scale>> mPageType = new ParameterizedTypeReference<Page<Scale>>(){};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        realtiveView = inflater.inflate(R.layout.score_check_fragment_layout, container, false);
        ApplicationUtil.getInstance().addActivity(getActivity());
        mScale = new Scale();
        initView();
        initListener();
        // This default is replaced by the "localCourseRecord" argument when arguments exist, and
        // that argument may itself be null.
        courseRecord = new CourseRecord();
        if (getArguments() != null) {
            recordId= getArguments().getString("recordId");
            courseRecord= (CourseRecord) getArguments().getSerializable("localCourseRecord");
            // Without arguments nothing is loaded and the list stays without an adapter.
            getData();
            }
        return realtiveView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void getData(){
        // A recordId takes priority: the server copy replaces the record taken from the arguments,
        // and only the local record is used when no id was passed.
        if (recordId!=null){
            DialogUtils.show(getActivity());
            // recordId is the extra argument after the callback, matching the single {id}
            // placeholder in the path.
            TemplateManager.getAsync("/tingke/course/{id}", CourseRecord.class, new Callback<CourseRecord>() {
                @Override
                public void onResponse(CourseRecord response) {
                    courseRecord=response;
                    // The fetched record is also stored in the shared static
                    // ApplicationUtil.checkCourseRecord before the list is built.
                    ApplicationUtil.checkCourseRecord=response;
                    initData();
                    DialogUtils.dismiss();
                }

                @Override
                public void onFailure(ServiceException e) {
                    DialogUtils.dismiss();
                    // getActivity() is null once the fragment is detached, so the toast is shown
                    // only while it is still attached.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "网络好像有问题哦..", Toast.LENGTH_LONG).show();
                    }
                }
            }, recordId);
    }
    else{
            initData();
        }
    }
    private void initView() {
        mScale = null;
        // Registering here, inside onCreateView, pairs with the unregister in onDestroyView, so
        // each created view registers once.
        EventBus.getDefault().register(this);
        mBack = (ImageView) realtiveView.findViewById(R.id.back);
        mListview = (SwipeMenuListView) realtiveView.findViewById(R.id.score_new_listview);
        tvTop= (TextView) realtiveView.findViewById(R.id.tv_top);
        btnOk= (Button) realtiveView.findViewById(R.id.btn_ok);
        btnOk.setVisibility(View.GONE);
        tvTotal= (TextView) realtiveView.findViewById(R.id.total_score);

    }

    @Subscribe
    public void OnEventMainThread(BiJiEventEntity entity) {
        // The score travels in the entity's type field: a type of 85 shows "总分：85".
        int score=entity.getType();
        tvTotal.setText("总分："+score);
    }


    @Subscribe
    public void OnEventMainThread(Scale Scale) {
        mScale = Scale;
        updateUI();
    }
    /** A scale picked in CourseRecordScaleActivity or saved as a copy in CreateScaleActivity. */
    @Subscribe
    public void OnEventMainThread(EventScale evScale) {
        // Unwraps the scale and reuses the Scale handler, so both event kinds replace mScale and
        // rebuild the list the same way.
        OnEventMainThread(evScale.getScale());
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mListview.setOnItemClickListener(this);
        mListview.setOnMenuItemClickListener(this);
        tvTop.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }
        /**
         * 初始化数据
         */
    private void initData() {
        mScale = new Scale();
        // Each guard avoids a null dereference. If the record, its evaluation or its score list is
        // missing, the new Scale gets no item list at all. Two scores, for example, become two
        // ScaleItems whose name, score and id come from itemName, score and scaleItemId.
        if(courseRecord!=null&&courseRecord.getEvaluation()!= null &&courseRecord.getEvaluation().getScores()!= null){
            mScale.setScaleItems(new ArrayList<ScaleItem>());
            for (Score score: courseRecord.getEvaluation().getScores()) {
                ScaleItem scaleItem =new  ScaleItem();
                scaleItem.setName(score.getItemName());
                scaleItem.setScore(score.getScore());
                scaleItem.setId(score.getScaleItemId());
                mScale.getScaleItems().add(scaleItem);
            }
        }
        if (mScale !=null) {
            updateUI();
        }
    }


    private void updateUI() {
        // A custom scale is shown with ScoreOldAdapter and any other with ScoreNewAdapter. Each
        // call builds a new adapter, so the list always reflects the current mScale.
        if (mScale.isCustom()) {
            mOldAdapter = new ScoreOldAdapter(getActivity(), mScale,0);
            mListview.setAdapter(mOldAdapter);
        } else {
            mNewAdapter = new ScoreNewAdapter(getActivity(), mScale,0);
            mListview.setAdapter(mNewAdapter);
        }
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.btn_ok:
                // The fragment is registered for Scale events itself, so with EventBus's default
                // posting mode it also receives this post and rebuilds its own list.
                EventBus.getDefault().post(mScale);
                Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_top:
                // The action depends on the label's trimmed text. "选择量表" opens
                // CourseRecordScaleActivity with the "id" argument, "定制量表" opens
                // CreateScaleActivity empty, and "修改量表" opens it with the current scale and intTag
                // 1. Any other text does nothing.
                if(tvTop.getText().toString().trim().equals("选择量表")){
                    Intent intent = new Intent(getActivity(),CourseRecordScaleActivity.class);
                    intent.putExtra("id",getArguments().getString("id"));
                    startActivity(intent);
                }else  if(tvTop.getText().toString().trim().equals("定制量表")) {
                    Intent intent = new Intent(getActivity(), CreateScaleActivity.class);
                    startActivity(intent);
                }else  if(tvTop.getText().toString().trim().equals("修改量表")) {
                    Intent intent = new Intent(getActivity(), CreateScaleActivity.class);
                    intent.putExtra("scale",mScale);
                    intent.putExtra("intTag",1);
                    startActivity(intent);
                }
                break;
        }
    }

}
