/*
 * Menu screen that lets the user start one of three kinds of process scale on the shared course
 * record held in AllLinkActivity.saveCourseRecord: a radio scale, an ST engagement scale, or a
 * Flanders scale. The search field acts as a button that opens a separate search screen. The
 * screen subscribes to ProcessScale events on EventBus and closes itself when one arrives, which
 * RadioScaleActivity posts after close, save or commit.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Picks which process scale to record. Tag 1 edits the scale already on the course record, if it
 * has one. Otherwise, as with any other tag, including the default 0, it starts from the first
 * loaded scale.
 */
public class ProcessScaleListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{


	private TextView tvCancel,tvTitle;

	private Button btnFlds,btnSt,btnRadio;
	private EditText etSearch;
	private ListView mListView;
	/**
	 * Mode from the "tag" extra; it is 0 when launched through the one-argument startIntent.
	 */
	private int tag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_scale_list_layout);
		ApplicationUtil.getInstance().addActivity(this);
		initViewAction();
	}

	private void initViewAction() {
		// Registered before any view work; onDestroy undoes it.
		EventBus.getDefault().register(this);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		etSearch = (EditText) findViewById(R.id.et_search);
		btnRadio = (Button) findViewById(R.id.btn_radio);
		btnSt = (Button) findViewById(R.id.btn_st);
		btnFlds = (Button) findViewById(R.id.btn_flds);
		mListView = (ListView) findViewById(R.id.listview);
		tag = getIntent().getIntExtra("tag",0);
		initListener();
	}

	private void initListener() {
		tvCancel.setOnClickListener(this);
		etSearch.setOnClickListener(this);
		btnRadio.setOnClickListener(this);
		btnSt.setOnClickListener(this);
		btnFlds.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()){
			case R.id.tv_cancel://取消
				finish();
				break;
			case R.id.et_search://搜索框
				 intent = new Intent(this,SearchProcessScaleActivity.class);
	        	baseStartActivity(intent);
				break;
			case R.id.btn_radio://单选量表
				if(tag == 1 && AllLinkActivity.saveCourseRecord.getProcessScale() != null){
					RadioScaleActivity.startIntent(this,AllLinkActivity.saveCourseRecord.getProcessScale(),1);
				}else{
					// Needs ApplicationUtil.mProcessScaleList to hold at least one scale; its id
					// is also stored on the record before the radio screen opens.
					AllLinkActivity.saveCourseRecord.setProcessScaleId(ApplicationUtil.mProcessScaleList.get(0).getId());
					RadioScaleActivity.startIntent(this,ApplicationUtil.mProcessScaleList.get(0),1);
				}
				break;
			case R.id.btn_st://ST编码学生学习投入度
				//先把现存的量表都删除掉
				AllLinkActivity.saveCourseRecord.getListProcessScale().clear();
				// Unlike the radio branch, these two finish the menu right after starting the next
				// screen, so back from there does not return here.
				STScaleActivity.startActivity(this);
				finish();
				break;
			case R.id.btn_flds://弗兰德斯量表
				AllLinkActivity.saveCourseRecord.getListProcessScale().clear();
				FlandersActivity.startActivity(this);
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * With no threadMode given, EventBus calls this on the posting thread; RadioScaleActivity
	 * posts from click handlers, so it runs on the UI thread.
	 */
	@Subscribe
	public void OnEventMainThread(ProcessScale processScale){
		finish();
	}

	@Override
	protected void onDestroy() {
		// The check lets onDestroy unregister only when register has taken effect.
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	public static void startIntent(Context context){
		Intent intent = new Intent(context,ProcessScaleListActivity.class);
		context.startActivity(intent);
	}

	public static void startIntent(Context context,int tag){
		Intent intent = new Intent(context,ProcessScaleListActivity.class);
		intent.putExtra("tag",tag);
		context.startActivity(intent);
	}
}
