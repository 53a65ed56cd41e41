/*
 * Shows one scale in a swipe list through ScoreOldAdapter or ScoreNewAdapter and lets the user
 * pick another scale or edit a custom one. The scale lives in the static mScale, cleared in
 * initView and then taken from the "scale" argument, or fetched as the first scale of
 * ApplicationUtil.mSubjectId. Between registration in initView and unregistration in
 * onDestroyView, EventBus events replace the scale or the total shown. onResume refreshes the top
 * label and edit link.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Scale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.event.EventScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenu;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuListView;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.springframework.core.ParameterizedTypeReference;

public class ScoreNewFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener{

	View realtiveView;
	/**
	 * Static, so it is shared by all instances and outlives the fragment; each new view resets it
	 * to null in initView.
	 */
	public static Scale mScale;
	private ImageView mBack;
	private Button btnOk;
	private SwipeMenuListView mListview;
	private ScoreNewAdapter mNewAdapter;
	private ScoreOldAdapter mOldAdapter;
	ParameterizedTypeReference<Page<Scale>> mPageType = new ParameterizedTypeReference<Page<Scale>>() {
	};
	private TextView tvTop;
	private TextView tvUpdate;
	private TextView tvTotal;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		realtiveView = inflater.inflate(R.layout.score_fragment_layout, container, false);
		initView();
		initListener();
		initData();
		return realtiveView;
	}
	private void initView() {
		mScale = null;
		EventBus.getDefault().register(this);
		mBack = (ImageView) realtiveView.findViewById(R.id.back);
		mListview = (SwipeMenuListView) realtiveView.findViewById(R.id.score_new_listview);
		tvTop = (TextView) realtiveView.findViewById(R.id.tv_top);
		tvUpdate = (TextView) realtiveView.findViewById(R.id.tv_update);
		btnOk = (Button) realtiveView.findViewById(R.id.btn_ok);
		btnOk.setVisibility(View.GONE);
		tvTotal = (TextView) realtiveView.findViewById(R.id.total_score);
	}
	/**
	 * With no threadMode given, EventBus runs these handlers on the thread that posts the event.
	 */
	@Subscribe
	public void OnEventMainThread(BiJiEventEntity entity){
		tvTotal.setText("总分：" + entity.getType());
	}
	@Subscribe
	public void OnEventMainThread(Scale scale){
		// A posted Scale replaces the current one, including the one this fragment posts itself
		// from btn_ok.
		mScale = scale;
		updateUI();
		updateTop();
	}
	/** A scale picked in CourseRecordScaleActivity or saved as a copy in CreateScaleActivity. */
	@Subscribe
	public void OnEventMainThread(EventScale evScale){
		OnEventMainThread(evScale.getScale());
	}
	private void initListener() {
		mBack.setOnClickListener(this);
		mListview.setOnItemClickListener(this);
		mListview.setOnMenuItemClickListener(this);
		tvTop.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		tvUpdate.setOnClickListener(this);
	}
	private void updateTop() {
		// A null mScale leaves tv_update as it was; otherwise the edit link shows only for custom
		// scales.
		if(mScale != null){
			if(mScale.isCustom()){
				tvUpdate.setVisibility(View.VISIBLE);
			}else{
				tvUpdate.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onDestroyView() {
		// Without this, the register call in the next onCreateView would find this subscriber
		// already registered.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
	@Override
	public void onResume() {
		super.onResume();
		setTop();
		updateTop();
	}
	private void setTop() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", "1");
		map.put("size", 999);
		map.put("subject", ApplicationUtil.mSubjectId);
		TemplateManager.getAsync("/tingke/scales?page={page}&size={size}&subject={subject}",
				mPageType, new Callback<Page<Scale>>() {
					@Override
					public void onResponse(Page<Scale> response) {
						// The label becomes "选择量表" when the page holds any scale; an empty page
						// leaves it as initData or an earlier call set it.
						if(response.getContent().size()>0){
							int size = 0;
							for (Scale s : response.getContent()) {
								size ++;
							}
							if(size > 0){
								tvTop.setText("选择量表");
							}else{
								tvTop.setText("定制量表");
							}
						}
					}
					@Override
					public void onFailure(ServiceException e) {
						Log.e("TAG", "" + e.getMessage(), e);
					}

				},map);
	}
	private void initData() {
		// initView has just cleared mScale, so the scale normally comes from the "scale" argument.
		if (mScale == null){
			//查找
			mScale = (Scale) getArguments().getSerializable("scale");
		}
		tvTop.setText("选择量表");
		if(mScale != null){
			updateUI();
		}else{
			// An empty result here leaves mScale null and the list without an adapter.
			getData();
		}
	}
	private void getData() {
		DialogUtils.show(getContext());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", "1");
		map.put("size", 999);
		map.put("subject", ApplicationUtil.mSubjectId);
		TemplateManager.getAsync("/tingke/scales?page={page}&size={size}&subject={subject}",
				mPageType, new Callback<Page<Scale>>() {
					@Override
					public void onResponse(Page<Scale> response) {
						if(response.getContent().size()>0){
							for (Scale scale : response.getContent()) {
								mScale= scale;
								break;
							}
							updateUI();
						}
						DialogUtils.dismiss();
					}
					@Override
					public void onFailure(ServiceException e) {
						Log.e("TAG", "" + e.getMessage(), e);
						if (getContext() != null) {
							Toast.makeText(getContext(), "网络好像有问题哦..",Toast.LENGTH_SHORT).show();
						}
						DialogUtils.dismiss();
					}

				},map);
	}
	/**
	 * Requires a non-null mScale; custom scales get ScoreOldAdapter, others ScoreNewAdapter.
	 */
	private void updateUI() {
		if(mScale.isCustom()){
			mOldAdapter = new ScoreOldAdapter(getActivity(), mScale, 0);
			mListview.setAdapter(mOldAdapter);
		}else{
			mNewAdapter = new ScoreNewAdapter(getActivity(), mScale, 0);
			mListview.setAdapter(mNewAdapter);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		
	}
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().finish();
			break;
		case R.id.tv_update:
			// Reachable only for custom scales, since updateTop hides tv_update otherwise.
			Intent intent = new Intent(getActivity(),CreateScaleActivity.class);
			intent.putExtra("intTag", 1);
			intent.putExtra("scale", mScale);
			startActivity(intent);
			break;
		case R.id.btn_ok://选择量表保存课堂量表
			// Goes to every Scale subscriber, this fragment included; btn_ok is hidden in
			// initView, so this runs only if the button is made visible.
			EventBus.getDefault().post(mScale);
			Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
			
			break;
		case R.id.tv_top://选择量表
			// The label text set by initData and setTop decides: "选择量表" opens
			// CourseRecordScaleActivity for the "id" argument with mode 66, and "定制量表" opens
			// CreateScaleActivity with intTag 1 and no scale.
			if(tvTop.getText().toString().trim().equals("选择量表")){
				Intent intentSc = new Intent(getActivity(),CourseRecordScaleActivity.class);
				intentSc.putExtra("id", getArguments().getString("id"));
				intentSc.putExtra("mode", 66);
				startActivity(intentSc);
			}else if(tvTop.getText().toString().trim().equals("定制量表")){
				Intent intentCreate = new Intent(getActivity(),CreateScaleActivity.class);
				intentCreate.putExtra("intTag", 1);
				startActivity(intentCreate);
			}
			break;
		}
	}
}
