/*
 * Shows one radio-style process scale as an expandable list of questions and their options, for
 * the user to answer, save or submit into the shared course record in
 * AllLinkActivity.saveCourseRecord. The scale and a mode tag arrive through startIntent. Tag 0
 * shows the extra menu icon and hides the close button; other values show close and let back
 * reopen the scale menu with tag 1. Save, commit and close each post an empty ProcessScale over
 * EventBus, which ProcessScaleListActivity answers by finishing, and a ScaleTag event closes this
 * screen. Touches outside a focused text field hide the soft keyboard.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.RadioScaleAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleOption;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleQuestion;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ScaleTag;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.AddressUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.MyExaListview;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RadioScaleActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView ivBack,ivClose;
	private Button btnSave,btnCommit;
	private MyExaListview listView;
	private RadioScaleAdapter mAdapter;
	private ProcessScale processScale;
	/**
	 * The callers shown pass 0 or 1, but only 0 is tested, so any nonzero value takes the tag-1
	 * paths.
	 */
	private int tag;
	private ImageView ivTag;
	private PopupWindow mPopupWindow;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radioscale);
		ApplicationUtil.getInstance().addActivity(this);
		initViewAction();
	}
	private void initViewAction() {
		EventBus.getDefault().register(this);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivClose = (ImageView) findViewById(R.id.iv_close);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnCommit = (Button) findViewById(R.id.btn_commit);
		listView = (MyExaListview) findViewById(R.id.listview);
		ivTag = (ImageView) findViewById(R.id.iv_tag);
		listView.setGroupIndicator(null);
		// The extra must be present because it is dereferenced on the next line, so start this
		// screen through startIntent.
		processScale = (ProcessScale) getIntent().getSerializableExtra("processScale");
		// Marked as radio before updateUI builds the adapter from it.
		processScale.setScaleType("radio");
		tag = getIntent().getIntExtra("tag", 0);
		initlistener();
		updateUI();
	}
	
	@Override
	protected void onDestroy() {
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}
	
	private void updateUI(){
		if(tag == 0){
			ivClose.setVisibility(View.GONE);
			ivTag.setVisibility(View.VISIBLE);
		}else{
			// Only the close button changes here; the menu icon keeps its layout visibility.
			ivClose.setVisibility(View.VISIBLE);
		}
		// the close button's word shows with it
		findViewById(R.id.tv_close).setVisibility(ivClose.getVisibility());
		mAdapter = new RadioScaleAdapter(this,processScale,true);
		listView.setAdapter(mAdapter);
		if(processScale.getQuestion()!=null){
			// Every question is a group, and expanding each one keeps all options in view without
			// the user tapping headers.
			for(int i=0;i<processScale.getQuestion().size();i++){
				listView.expandGroup(i);
			}
		}
	}

	private void initlistener() {
		ivBack.setOnClickListener(this);
		ivClose.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		ivTag.setOnClickListener(this);
	}

	@Subscribe
	public void OnEventMainThread(ScaleTag scaleTag){
		finish();
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back://返回
			if(tag == 0){
				finish();
			}else{
				// In tag-1 mode, back opens a fresh scale menu in edit mode before this screen
				// finishes.
				ProcessScaleListActivity.startIntent(this,1);
				finish();
			}
			break;
		case R.id.iv_close://关闭
			EventBus.getDefault().post(new ProcessScale());
			finish();
			break;
		case R.id.iv_tag://弹出窗口
			if(tag == 0){
				showPopupWindow(v);
			}else{
				ToastUtils.showShortToast(this,"敬请期待");
			}
			
			break;
		case R.id.btn_save://保存
			// Save stores this scale on the record without the completeness check that commit
			// applies.
			AllLinkActivity.saveCourseRecord.setProcessScale(processScale);
			 EventBus.getDefault().post(new ProcessScale());
			 ToastUtils.showShortToast(this,"保存成功");
			 finish();
			break;
		case R.id.btn_commit://提交
			 if(!isAllSelected()){
				 ToastUtils.showShortToast(this,"必填项不能为空");
				 break;
			 }
			AllLinkActivity.saveCourseRecord.setProcessScale(ApplicationUtil.mProcessScaleList.get(0));
			// Milliseconds since the record's start time, truncated to whole seconds: 95,500 ms
			// gives 95.
			long elapsedSeconds = (new Date().getTime()-AllLinkActivity.saveCourseRecord.getStartTime())/1000;
			processScale.setSecounds((int)elapsedSeconds);
			// Commits append, so each commit adds another entry to the record's scale list.
			AllLinkActivity.saveCourseRecord.getListProcessScale().add(processScale);
			EventBus.getDefault().post(new ProcessScale());
			ToastUtils.showShortToast(this, "提交成功");
			finish();
			break;
		}
	}

	/**
	 * 判断必填项是否填写完整
	 */
	private boolean isAllSelected(){
		// A question fails when its scan reaches the last option with none checked. Options
		// false,false,true break at index 2 and pass, while false,false mark failure at index 1. A
		// question with no options, or a null question list, passes, and the loop keeps going
		// after a failure without resetting it.
		boolean success = true;
		for(int i=0;processScale.getQuestion()!=null && i<processScale.getQuestion().size();i++){
			for(int j=0;j < processScale.getQuestion().get(i).getOptions().size();j++){
				if(processScale.getQuestion().get(i).getOptions().get(j).isChecked()){
					break;
				}
				if(j >= processScale.getQuestion().get(i).getOptions().size() - 1){
					success = false;
				}
			}
		}
		return success;
	}

	
	
	/**
	 * 点击空白处隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the press starts the check, so a drag or release does not hide the keyboard; the
		// event is always passed on afterwards.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			View v =getCurrentFocus();
			if(isShouldHideKeyboard(v,ev)){
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		boolean flag = false;
		if(v!=null && (v instanceof EditText)){
			int[] l = {0,0};
			v.getLocationInWindow(l);
			int left = l[0],
					top = l[1],
					bottom = top + v.getHeight(),
					right = left + v.getWidth();
			// Bounds are strict, so a touch exactly on an edge counts as outside. For a field at
			// left 100 and top 200 that is 300 wide and 50 high, a touch at (250, 260) is below
			// bottom 250 and returns true.
			if(event.getX() > left && event.getX()<right
					&& event.getY()>top && event.getY()<bottom){
				flag = false;
			}else{
				flag = true;
			}
		}
		return flag;
	}

	private void showPopupWindow(View v){
		View viewMenu= LayoutInflater.from(this).inflate(R.layout.pop_menu_overclass,null);
		mPopupWindow=new PopupWindow(viewMenu, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,true);
		// The background, together with outside touchability, lets a tap outside close the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		TextView tvTaolunqu=(TextView) mPopupWindow.getContentView().findViewById(R.id.tv_taolunqu);
		tvTaolunqu.setText("历史记录");
		TextView tvFansi=(TextView)mPopupWindow.getContentView().findViewById(R.id.tv_fansi);
		// isCheckQuestion returns a two-item array: index 0 is the label shown, and index 1 is an
		// Integer whose value 0 hides the reflection entry.
		tvFansi.setText(""+Util.isCheckQuestion(AllLinkActivity.saveCourseRecord)[0]);
		int tag = (Integer) Util.isCheckQuestion(AllLinkActivity.saveCourseRecord)[1];
		if(tag == 0){
			tvFansi.setVisibility(View.GONE);
		}else{
			tvFansi.setVisibility(View.VISIBLE);
		}
		RelativeLayout tvResource=(RelativeLayout)mPopupWindow.getContentView().findViewById(R.id.resoure);
		tvResource.setVisibility(View.GONE);
		LinearLayout llRoot = (LinearLayout) mPopupWindow.getContentView().findViewById(R.id.ll_root);
		llRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		RelativeLayout rlTaolunqu=(RelativeLayout)mPopupWindow.getContentView().findViewById(R.id.taolunqu);
		rlTaolunqu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HistoryScaleActivity.startIntent(RadioScaleActivity.this);
				mPopupWindow.dismiss();
			}
		});
		RelativeLayout rlFansi=(RelativeLayout) mPopupWindow.getContentView().findViewById(R.id.fansi);
		rlFansi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record's questions are prepared before the question screen opens.
				AddressUtil.initQuestion(AllLinkActivity.saveCourseRecord);
				SkillQuestionActivity.startIntent(RadioScaleActivity.this);
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.showAsDropDown(v);
	}
	
	public static void startIntent(Context context,ProcessScale processScale,int tag){
		Intent intent = new Intent(context,RadioScaleActivity.class);
		intent.putExtra("processScale", processScale);
		intent.putExtra("tag", tag);
		context.startActivity(intent);
	}
}
