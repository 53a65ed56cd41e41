/*
 * Shows the scales for the current subject, posts the one the user taps on the EventBus, and then
 * closes. The list is rebuilt on every onStart: at most one built-in scale from
 * ApplicationUtil.appListScale comes first, followed by the scales returned by the server. Then a
 * new ScaleAdapter is set on the list view. The activity stays registered on the EventBus from
 * onCreate until onDestroy, so an IsScaleList event also closes it.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.ScaleAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.IsScaleList;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Scale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ScaleItem;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.event.EventScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuListView;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.springframework.core.ParameterizedTypeReference;

public class CourseRecordScaleActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView mBack;
    private SwipeMenuListView mListView;
    private List<Scale> mListScale;
    private ScaleAdapter mAdapter;
    private RelativeLayout rlNoData;
    private Button mAddScale;
    private ListenContext mMap;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_scale_layout);
        ApplicationUtil.getInstance().addActivity(this);
        initView();
        initListener();
    }
    @Override
    protected void onStart() {
        super.onStart();
        getData();
    }

    private void initView(){
        // Registration happens here, inside initView, so it pairs with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        mBack = (ImageView) findViewById(R.id.back);
        mListView = (SwipeMenuListView) findViewById(R.id.scale_listview);
        rlNoData = (RelativeLayout) findViewById(R.id.nodata_bg);
        mAddScale = (Button) findViewById(R.id.add_score);
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Subscribe
    public void OnEventMainThread(IsScaleList isScaleList) {
        finish();
    }
    private void initListener(){
        mBack.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mAddScale.setOnClickListener(this);
    }
    /**
     * The anonymous subclass keeps the generic type Page<Scale> at runtime, so the async request
     * can turn the response into that type.
     */
    ParameterizedTypeReference<Page<Scale>> mPageType = new ParameterizedTypeReference<Page<Scale>>() {
    };
    private void getData(){
        DialogUtils.show(this);
        Map<String,Object> map = new HashMap<>();
        map.put("page","1");
        // A page size of 999 is meant to return all of the user's scales in a single request, so
        // this screen has no paging.
        map.put("size",999);
        map.put("subject", ApplicationUtil.mSubjectId);
        TemplateManager.getAsync("/tingke/my/scales?page={page}&size={size}&subject={subject}",
                this.mPageType,
                new Callback<Page<Scale>>() {
                    @Override
                    public void onResponse(Page<Scale> response) {
                        // The list is replaced, not appended to, so scales are not duplicated when
                        // onStart runs again after returning from another screen.
                        mListScale = new ArrayList<>();
                        for (int i=0;i<ApplicationUtil.appListScale.size();i++){
                            // The subject id is compared as a string. The break keeps only the
                            // first non-custom match, so the list holds at most one built-in
                            // scale.
                            if(ApplicationUtil.mSubjectId.equals(""+ApplicationUtil.appListScale.get(i).getSubjectId()) && !ApplicationUtil.appListScale.get(i).isCustom()){
                                mListScale.add(ApplicationUtil.appListScale.get(i));
                                break;
                            }
                        }
                        if(response.getContent().size() > 0){//有数据
                            rlNoData.setVisibility(View.GONE);
                            for (int i=0;i<response.getContent().size();i++){
                                mListScale.add(response.getContent().get(i));
                            }
                            // The context is updated only when the server returns scales. On an
                            // empty page, the adapter gets whatever value mMap already held.
                            mMap = response.getContext();
                        } else{//没数据
                            // The no-data view is shown only when the built-in scale is also
                            // missing. Otherwise its visibility is left unchanged.
                            if(mListScale.size() <= 0)
                                rlNoData.setVisibility(View.VISIBLE);
                        }
                        updateUI();
                        DialogUtils.dismiss();
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        Log.e("TAG", e.getMessage()+"", e);
                        // On failure, the list and the adapter are not touched. Only the no-data
                        // view is shown.
                        rlNoData.setVisibility(View.VISIBLE);
                        DialogUtils.dismiss();
                    }
                }
                ,map);
    }

    private void updateUI(){
        // A fresh adapter is created for every load, from the current list and context.
        mAdapter = new ScaleAdapter(this,mListScale,mMap);
        mListView.setAdapter(mAdapter);
    }

    private int dp2px(int dp){
        // The float result is truncated by the int cast. For example, 10dp at density 1.5 becomes
        // 15px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back://返回
                finish();
                break;
            case R.id.add_score://添加量表
                Intent intent = new Intent(this, CreateScaleActivity.class);
                // The integer 1 is passed under the "intTag" extra to CreateScaleActivity.
                intent.putExtra("intTag", 1);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getIntent().getIntExtra("mode",0);
        EventScale evScale = new EventScale();
        // The position indexes mListScale directly, because the adapter was built from that same
        // list. A custom scale is posted as the same object, unchanged.
        if(mListScale.get(position).isCustom()){
            evScale.setScale(mListScale.get(position));
            EventBus.getDefault().post(evScale);
        }else{
            // A non-custom scale is copied field by field, so that its item list can be rebuilt
            // without changing the original scale.
            Scale newScale = new Scale();
            Scale scale = mListScale.get(position);
            newScale.setOpen(scale.isOpen());
            newScale.setSubjectId(scale.getSubjectId());
            newScale.setSubject(scale.getSubject());
            newScale.setCustom(scale.isCustom());
            newScale.setName(scale.getName());
            newScale.setCreateTime(scale.getCreateTime());
            newScale.setCreator(scale.getCreator());
            newScale.setId(scale.getId());
            // Items are flattened one level deep: each top-level item is followed by its direct
            // children. For example, A(a1, a2), B becomes A, a1, a2, B. The item objects
            // themselves are added as they are, so A still keeps its own children list.
            newScale.setScaleItems(new ArrayList<ScaleItem>());
            if(scale.getScaleItems() != null){
                for (int i=0;i<scale.getScaleItems().size();i++){
                    newScale.getScaleItems().add(scale.getScaleItems().get(i));
                    if(scale.getScaleItems().get(i).getChildren() != null){
                        for (int j=0;j<scale.getScaleItems().get(i).getChildren().size();j++){
                            newScale.getScaleItems().add(scale.getScaleItems().get(i).getChildren().get(j));
                        }
                    }
                }
            }
            evScale.setScale(newScale);
            EventBus.getDefault().post(evScale);
        }
        // The screen closes after posting, whichever branch was taken.
        finish();
    }
}
