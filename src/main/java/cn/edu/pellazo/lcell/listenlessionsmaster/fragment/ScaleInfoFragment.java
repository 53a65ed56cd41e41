/*
 * Lists the scales from /tingke/my/scales in a swipe list and lets each one be opened or deleted.
 * onStart fetches up to 999 scales in one page and keeps those with a subject id. updateUI then
 * narrows them to the subject chosen in ScaleListActivity's static tvSpinner and builds a
 * ScaleAdapter, while getListOutline posts the distinct subjects on EventBus as a SclaeListTag.
 * Item and swipe-menu clicks index into mListScale by position. A delete calls the server, drops
 * the row locally, then rebuilds the non-built-in part of ApplicationUtil.appListScale from a
 * fresh fetch.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.CreateScaleActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.ScaleListActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.ScaleAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Scale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.SclaeListTag;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenu;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuCreator;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuItem;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuListView;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.springframework.core.ParameterizedTypeReference;

public class ScaleInfoFragment extends Fragment implements AdapterView.OnItemClickListener,SwipeMenuListView.OnMenuItemClickListener {
	
	/**
	 * An anonymous subclass keeps the full generic type Page<Scale> past erasure, so the REST call
	 * can build a Page of Scale; mPageTypeScale does the same for the refetch after a delete.
	 */
	ParameterizedTypeReference<Page<Scale>> mPageType = new ParameterizedTypeReference<Page<Scale>>() {
	};
	ParameterizedTypeReference<Page<Scale>> mPageTypeScale = new ParameterizedTypeReference<Page<Scale>>() {
	};
	private RelativeLayout rlNoData;
	private ScaleAdapter mAdapter;
	private List<Scale> mListScale;
	/**
	 * Taken from the latest non-empty response and handed to every new ScaleAdapter; an empty
	 * response leaves the previous value in place.
	 */
	private ListenContext mMap;
	private SwipeMenuListView mListView;
	private View realtiveView;
	private String [] kemuIds=new String[]{"4001","4002","4003","4004","4005","4006","4007","4008","4009","4010","4011","4012","4013","4014","4015","4016","4017","4018"};
	private String [] kemuNames=new String[]{"语文","数学","英语","品德与生活","品德与社会","音乐","美术","生活与科技","科学","信息技术","物理","化学","生物","历史","地理","思想品德","历史与社会","政治"};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		realtiveView = inflater.inflate(
				R.layout.fragment_scale_info_layout, container, false);
		initView();
		return realtiveView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Fetching here instead of in onCreateView reloads the list each time the fragment becomes
		// visible again, including on return from CreateScaleActivity.
		getData();
		
	}

	private void initView() {
		mListView = (SwipeMenuListView) realtiveView
				.findViewById(R.id.scale_listview);
		rlNoData = (RelativeLayout) realtiveView.findViewById(R.id.nodata_bg);
		List<Outline> listOutline=new ArrayList<Outline>();
		Outline outlineQuanbu= new Outline("0", "全部");
		listOutline.add(outlineQuanbu);
		// The menu holds a single item, at index 0, which onMenuItemClick handles as delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity());
				deleteItem.setBackground(R.drawable.gray_bg);
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle(R.string.delete);
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.GRAY);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);
		initListener();
	}
	// 设置监听事件
			private void initListener() {
				// 设置条目点击事件
				mListView.setOnItemClickListener(this);
				/* 设置侧滑按钮监听事件 */
				mListView.setOnMenuItemClickListener(this);
			}
	public void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", "1");
		map.put("size", 999);
		TemplateManager.getRestOperations().getAsync("/tingke/my/scales?page={page}&size={size}",
				mPageType, new Callback<Page<Scale>>() {
					@Override
					public void onResponse(Page<Scale> response) {
						if(response.getContent().size()>0){
							rlNoData.setVisibility(View.GONE);
							mMap = response.getContext();
							List<Scale> scales=new ArrayList<Scale>();
							for (int i = 0; i < response.getContent().size(); i++) {
								Scale scale = response.getContent().get(i);
								// Only scales with a subject id pass, which updateUI's id
								// comparison and the duplicate check in isTrue rely on.
								if(scale.getSubject() != null && scale.getSubject().getId() != null){
									scales.add(scale);
								}
							}
							updateUI(scales);
						}else{
							// On an empty page the no-data background is shown and the adapter
							// and mListScale are emptied.
							rlNoData.setVisibility(View.VISIBLE);
							updateUI(new ArrayList<Scale>());
						}
					}

					@Override
					public void onFailure(ServiceException e) {
						Log.e("TAG", "" + e.getMessage(), e);
						// The response may arrive after the fragment has left its activity, so the
						// toast is shown only while getActivity() is non-null.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.internet_error,Toast.LENGTH_SHORT).show();
						}
					}

				},map);
	}
		

	private void updateUI(List<Scale> listScale) {
		// The screen is gone once its spinner is dropped at destroy.
		if (ScaleListActivity.tvSpinner == null) {
			return;
		}
		String scaleTag = ScaleListActivity.tvSpinner.getText().toString().trim();
		// The spinner's tag holds the chosen subject id, compared with each scale's subject id
		// below.
		String subjectId =(String) ScaleListActivity.tvSpinner.getTag();
		mListScale=new ArrayList<Scale>();
		// Subjects are published from the unfiltered list, so choosing one subject does not shrink
		// the choices.
		getListOutline(listScale);
		// With "全部" shown, mListScale becomes the passed list itself; otherwise it is a new list
		// of matches, e.g. tag "4002" keeps only scales whose subject id is "4002".
		if (ScaleListActivity.tvSpinner.getText().equals("全部")){
			mListScale=listScale;
		}else {
			for (int i = 0; i < listScale.size(); i++) {
				if(listScale.get(i).getSubject() != null && listScale.get(i).getSubject().getId().equals(subjectId)){
					mListScale.add(listScale.get(i));
				}
			}
		}
		mAdapter = new ScaleAdapter(getActivity(),mListScale, mMap);
		mListView.setAdapter(mAdapter);
	}

	
	/**
	 * The "全部" entry with id "0" comes first, then each subject once in first-seen order, posted
	 * with tag 0.
	 */
	private void getListOutline(List<Scale> scaleList) {
		List<Outline> outlines = new ArrayList<Outline>();
		Outline outlineQuanbu= new Outline("0", "全部");
		outlines.add(outlineQuanbu);
		if (scaleList != null) {
			for (int i = 0; i < scaleList.size(); i++) {
				if(isTrue(outlines,scaleList.get(i).getSubject())){
					outlines.add(scaleList.get(i).getSubject());
				}
			}
		}
		SclaeListTag scaleTag=new SclaeListTag();
		scaleTag.setTag(0);
		scaleTag.setList(outlines);
		EventBus.getDefault().post(scaleTag);
	}


	/**
	 * Returns true when the outline's id is not yet in the list; a null outline or id also gives
	 * true. Example: against ids ["0","4002"], "4003" gives true and another "4002" gives false,
	 * the loop stopping at the first match.
	 */
	private boolean isTrue(List<Outline> list, Outline outline) {
		boolean boo =true;
		if(list.size() > 0){
			if((outline != null)&&(outline.getId()!=null)){
				for (int i = 0; i < list.size(); i++) {
					if((list.get(i).getId()!=null)&&(list.get(i).getId().equals(outline.getId()))){
						boo=false;
						break;
					}else{
						boo=true;
					}
				}
			}else{
				boo=true;
			}
		}else{
			boo=true;
		}
		return boo;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent= new Intent(getActivity(),CreateScaleActivity.class);
		// position indexes mListScale, the list the current adapter was built from.
		intent.putExtra("scale", mListScale.get(position));
		startActivityForResult(intent, 0);
		
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			// Both callbacks dismiss the dialog opened here, so every way out of the request must
			// call DialogUtils.dismiss.
			DialogUtils.show(getActivity());
			TemplateManager.getRestOperations().deleteAsync("/tingke/scales/"+mListScale.get(position).getId(), 
					new Callback<Void>() {
					@Override
					public void onResponse(Void response) {
						Toast.makeText(getActivity(), R.string.delete_success,Toast.LENGTH_SHORT).show();	
						// The row is removed locally at once instead of waiting for a reload,
						// using the position captured when the item was swiped.
						mListScale.remove(position);
						mAdapter.notifyDataSetChanged();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("page", "1");
						map.put("size", 999);
						// The refetched scales replace those added to ApplicationUtil.appListScale
						// earlier; the built-in scales ("sys-scale-...") at its front stay.
						TemplateManager.getAsync("/tingke/my/scales?page={page}&size={size}", mPageTypeScale, 
								new Callback<Page<Scale>>() {
							@Override
							public void onResponse(Page<Scale> response) {
								// Walking backwards keeps unvisited indexes valid during removal:
								// with [sys-scale-a, u1, u2], i=2 removes u2, i=1 removes u1, and
								// the sys-scale entry stays.
								for (int i = ApplicationUtil.appListScale.size() - 1; i >= 0; i--) {
									if (!ApplicationUtil.appListScale.get(i).getId().startsWith("sys-scale-")) {
										ApplicationUtil.appListScale.remove(i);
									}
								}
								if((response.getContent() != null)&&(response.getContent().size() > 0)){
									for (int i = 0; i < response.getContent().size(); i++) {
										ApplicationUtil.appListScale.add(response.getContent().get(i));
									}
								}
							}

							@Override
							public void onFailure(ServiceException e) {
								Log.e("TAG", "" + e.getMessage(), e);
							}
						},map);
						// The dialog closes as soon as the refetch starts, without waiting for it.
						DialogUtils.dismiss();
					}

					@Override
					public void onFailure(ServiceException e) {
						Log.e("TAG", "" + e.getMessage(), e);
						Toast.makeText(getActivity(), R.string.internet_error,Toast.LENGTH_SHORT).show();
						DialogUtils.dismiss();
					}

				});
			break;
		}
		
	}
	/**
	 * 把dp单位转成适应不同分辨率的手机的px单位
	 * 
	 * @param dp
	 * @return
	 */
	private int dp2px(int dp) {
		// applyDimension multiplies dp by the display density and the cast truncates, e.g. 90 dp
		// at density 1.5 gives 135 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	
}
