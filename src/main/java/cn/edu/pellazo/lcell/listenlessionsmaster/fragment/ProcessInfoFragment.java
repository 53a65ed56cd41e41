/*
 * Shows the user's process scales in a swipeable list that a subject spinner filters. onCreateView
 * builds the views and spinner entries, then onStart and every spinner selection call getData,
 * which fetches scales asynchronously and hands them to updateUI for filtering. mListScale holds
 * the filtered list and is shared by updateUI, onItemClick and onMenuItemClick, so list positions
 * always index it. Tapping a row opens CreaterProcessScaleActivity with that scale; swiping
 * reveals a delete action that calls the server and removes the row locally only on success.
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
import android.widget.Spinner;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.CreaterProcessScaleActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.ProcessAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.ScaleSpinnerAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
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

import org.springframework.core.ParameterizedTypeReference;

public class ProcessInfoFragment extends Fragment implements
		AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

	private View realtiveView;
	private SwipeMenuListView mListView;
	private ProcessAdapter mAdapter;
	private RelativeLayout rlNoData;
	private List<ProcessScale> mListScale;
	private Spinner spinner;
	private ScaleSpinnerAdapter spinnerAdapter;

	/**
	 * Context from the last non-empty response, passed to ProcessAdapter; an empty response leaves
	 * the previous value in place.
	 */
	private ListenContext mMap;

	/**
	 * The anonymous subclass keeps the generic Page<ProcessScale> type at runtime so the REST
	 * layer can deserialize the paged response.
	 */
	ParameterizedTypeReference<Page<ProcessScale>> mPageType = new ParameterizedTypeReference<Page<ProcessScale>>() {
	};
	ParameterizedTypeReference<Page<ProcessScale>> mPageTypeScale = new ParameterizedTypeReference<Page<ProcessScale>>() {
	};

	/**
	 * Parallel to kemuNames: initView pairs element i of each, so both arrays must keep the same
	 * length and order.
	 */
	private String[] kemuIds = { "4001", "4002", "4003", "4004", "4005",
			"4006", "4007", "4008", "4009", "4010", "4011", "4012", "4013",
			"4014", "4015", "4016", "4017", "4018" };
	private String[] kemuNames = { "语文", "数学", "英语", "品德与生活", "品德与社会",
			"音乐", "美术", "生活与科技", "科学", "信息技术", "物理", "化学", "生物", "历史",
			"地理", "思想品德", "历史与社会", "政治" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		realtiveView = inflater.inflate(
				R.layout.fragment_process_info_layout, container, false);
		initView();
		return realtiveView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the fragment starts, so returning from the create screen reloads the
		// list.
		getData();
	}

	private void initView() {

		mListView = (SwipeMenuListView) realtiveView
				.findViewById(R.id.scale_listview);
		rlNoData = (RelativeLayout) realtiveView.findViewById(R.id.nodata_bg);
		spinner = (Spinner) realtiveView.findViewById(R.id.spinner);
		List<Outline> listOutline = new ArrayList<Outline>();
		// Entry with id "0" at spinner position 0; updateUI matches its name and skips filtering
		// for it.
		Outline outlineQuanbu = new Outline("0", "全部");
		listOutline.add(outlineQuanbu);
		for (int i = 0; i < kemuIds.length; i++) {
			Outline outline = new Outline(kemuIds[i], kemuNames[i]);
			listOutline.add(outline);
		}
		spinnerAdapter = new ScaleSpinnerAdapter(getActivity(), listOutline, 0);
		spinner.setAdapter(spinnerAdapter);
		spinner.setSelection(0);
		// A new selection refetches from the server rather than refiltering the last result.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				getData();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(R.drawable.gray_bg);
				// 90 dp converted to pixels so the button has the same physical width on any
				// screen density.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle(R.string.delete);
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.GRAY);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
		initListener();
	}

	private void initListener() {
		mListView.setOnItemClickListener(this);
		mListView.setOnMenuItemClickListener(this);
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Page 1 with size 999 pulls effectively all scales in one request; subject filtering then
		// happens client-side in updateUI.
		map.put("page", "1");
		map.put("size", 999);
		TemplateManager
		.getRestOperations()
		.getAsync(
				"/tingke/my/process/scales?page={page}&size={size}",
				mPageType,
				new Callback<Page<ProcessScale>>() {
					@Override
					public void onResponse(Page<ProcessScale> response) {
						// Both branches call updateUI so an empty result also clears the rows
						// previously shown.
						if (response.getContent().size() > 0) {
							rlNoData.setVisibility(View.GONE);
							mMap = response.getContext();
							updateUI(response.getContent());
						} else {
							rlNoData.setVisibility(View.VISIBLE);
							updateUI(response.getContent());
						}
					}

					@Override
					public void onFailure(ServiceException e) {
						Log.e("TAG", "" + e.getMessage(), e);
						// The callback may arrive after the fragment is detached, when
						// getActivity() returns null and a Toast cannot be built.
						if (getActivity() != null) {
							Toast.makeText(
									getActivity(),
									R.string.internet_error,
									Toast.LENGTH_SHORT
									).show();
						}
					}
				}, map);
	}

	private void updateUI(List<ProcessScale> listScale) {
		// The spinner is read when the response arrives, so the filter uses the current selection.
		// Example: position 2 maps to id "4002", and only scales whose subject id equals "4002"
		// are kept; scales with no subject are skipped.
		int position = spinner.getSelectedItemPosition();
		String id = spinnerAdapter.getId(position);
		mListScale = new ArrayList<ProcessScale>();
		
		if(spinnerAdapter.getName(position).equals("全部")){
			// The response list itself is used, not a copy, so later removals in onMenuItemClick
			// change it directly.
			mListScale = listScale;
		}else{
			for(int i = 0; i< listScale.size(); i++){
				if(listScale.get(i).getSubject() != null){
					if(listScale.get(i).getSubject().getId().equals(id)){
						mListScale.add(listScale.get(i));
					}
				}
			}
		}

		// A fresh adapter is built on every load instead of updating the old one.
		mAdapter = new ProcessAdapter(getActivity(), mListScale, mMap);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),
				CreaterProcessScaleActivity.class);
		// position is taken from the filtered mListScale, so it matches the row the user saw.
		intent.putExtra("processScale", mListScale.get(position));
		startActivity(intent);
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Index 0 is the only item the menu creator adds, the delete button.
		switch (index) {
		case 0:
			// The progress dialog is dismissed in both callbacks, so every outcome closes it.
			DialogUtils.show(getActivity());
			TemplateManager
					.getRestOperations()
					.deleteAsync(
							"/tingke/process/scales/"
									+ mListScale.get(position).getId(),
							new Callback<Void>() {
								@Override
								public void onResponse(Void response) {
									Toast.makeText(getActivity(),
											R.string.delete_success,
											Toast.LENGTH_SHORT).show();
									// The local row is removed only after the server confirms,
									// then the adapter redraws from the same mListScale.
									mListScale.remove(position);
									mAdapter.notifyDataSetChanged();
									DialogUtils.dismiss();
								}

								@Override
								public void onFailure(ServiceException e) {
									Log.e("TAG", "" + e.getMessage(), e);
									Toast.makeText(getActivity(),
											R.string.internet_error,
											Toast.LENGTH_SHORT).show();
									DialogUtils.dismiss();
								}
							});
			break;
		}

	}

	/**
	 * Example: at a display density of 2.0, 90 dp gives 180 px; the int cast drops any fractional
	 * part.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
