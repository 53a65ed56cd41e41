/*
 * Lists the copy-type media files of a course record. Arguments give either a record id, which is
 * fetched from the server, or a local record. Either one becomes the static courseRecord and
 * ApplicationUtil.checkCourseRecord. initSize keeps only the copy media, takes local files as they
 * are and downloads remote ones to /sdcard, and listWhenAllDone sets a PenAdapter once every file
 * is accounted for. onStop recycles the adapter's bitmap, and onResume redraws the adapter if one
 * exists.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.PenAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.RemoteFileExtractor;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.http.HttpMethod;

/**
 * 显示课程记录中抄写类媒体文件的列表
 */
public class PenCheckFragment extends Fragment implements View.OnClickListener{

	View realtiveView;
	View boo;
	View bgView;
	View testView;
	int b;

	private ListView mListView;
	int count = 0;

	/**
	 * Static, so it is shared by every instance and replaced by each load.
	 */
	public static CourseRecord courseRecord = new CourseRecord();

	private String recordId;
	private CourseRecord localCourseRecord;
	private LinearLayout rlRoot;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// initViewAction needs the inflated view to find its children.
		realtiveView =inflater. inflate(R.layout.fragment_check_pen, container, false);
		initViewAction();
		return realtiveView;
	}

	@Override
	public void onStop() {
		try {
			// Wrapped in try because the adapter is null until the list is ready, and the
			// exception is caught.
			adapter.bitmap1.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	List<Boolean> booList = new ArrayList<>();
	private void initViewAction() {

	    rlRoot = realtiveView.findViewById(R.id.rl_root);
		// Tapping the root layout hides the soft keyboard.
		rlRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		mListView = (ListView) realtiveView.findViewById(R.id.fragment_listview);
		// Both are reset on every view creation; without arguments nothing is loaded.
		recordId = null;
		localCourseRecord = null;
		Bundle bundle = getArguments();
		if (bundle != null) {
			recordId = bundle.getString("recordId");
			localCourseRecord = (CourseRecord) bundle.getSerializable("localCourseRecord");
			getData();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();


	}

	private PenAdapter adapter;
	private void initSize() {

		String filePath = "/sdcard";
		final List<Media> listMedia = new ArrayList<>();
		final List<File> listFile = new ArrayList<>();
		// A one-element array, so the anonymous download callbacks can increment the shared
		// failure count.
		final int[] failed = {0};
		if (courseRecord != null) {
			if (courseRecord.getStartTime() == null) {
				// A missing start time is filled with the current time on the shared record.
				courseRecord.setStartTime(new Date().getTime());
			}
			if (courseRecord.getMedia() == null) {
				courseRecord.setMedia(new ArrayList<Media>());
			}
			for (Media media : courseRecord.getMedia()) {
				if (media.getType().equals("copy")) {
					listMedia.add(media);
				}
			}

			// The adapter is set once listFile plus the failed downloads reach listMedia's size.
			// That happens after every local file is added and every download has finished, so a
			// failed download is skipped, and no media at all sets no adapter. Downloaded files appear
			// in completion order.
			for (final Media media : listMedia) {
				// Media without an id is local, so its file is used without any download.
				if (media.getId() == null) {
					listFile.add(media.getFile());
					listWhenAllDone(listFile, failed[0], listMedia.size());
					continue;
				}
				// Downloads into filePath, with the media id given to the extractor.
				TemplateManager.getRestOperations().executeAsync("/tingke/media/" + media.getId(), HttpMethod.GET, null,
						new RemoteFileExtractor(filePath, media.getId()), new CallbackAdapter<File>() {

							@Override
							public void onResponse(File response) {
								// Each completed download dismisses the loading dialog shown by
								// getData.
								DialogUtils.dismiss();
								listFile.add(response);
								listWhenAllDone(listFile, failed[0], listMedia.size());

							}

							@Override
							public void onFailure(ServiceException exception) {
								super.onFailure(exception);
								Log.e("TAG", exception.getMessage() + "", exception);
								Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
								DialogUtils.dismiss();
								// Failures are counted so the completion check can still be
								// reached.
								failed[0]++;
								listWhenAllDone(listFile, failed[0], listMedia.size());
							}
						});
			}
		}
	}

	/** Lists the pages once each of the expected ones is at hand or has failed to download. */
	private void listWhenAllDone(List<File> listFile, int failed, int expected) {
		// Example: with 3 expected pages, 2 downloaded files and 1 failure, 2 + 1 = 3, so the
		// adapter is set.
		if (listFile.size() + failed == expected) {
			adapter = new PenAdapter(getActivity(), listFile);
			mListView.setAdapter(adapter);
		}
	}

	private void getData() {
		if (recordId != null) {
			DialogUtils.show(getActivity());
			// The {id} placeholder is filled by recordId, passed as the last argument.
			TemplateManager.getAsync("/tingke/course/{id}", CourseRecord.class, new Callback<CourseRecord>() {
				@Override
				public void onResponse(CourseRecord response) {
					courseRecord = response;
					ApplicationUtil.checkCourseRecord = response;
					// initSize starts here; its downloads dismiss the dialog again as they finish.
					initSize();
					DialogUtils.dismiss();
				}

				@Override
				public void onFailure(ServiceException exception) {
					DialogUtils.dismiss();
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "网络好像有问题哦..", Toast.LENGTH_LONG).show();
					}
				}
			}, recordId);
		}else{
			// The local record may be null, and initSize then lists nothing.
			courseRecord = localCourseRecord;
			ApplicationUtil.checkCourseRecord = localCourseRecord;
			initSize();
		}
	}


	@Override
	public void onResume() {
		// Null until every copy file has been handled, so nothing is redrawn before that.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
