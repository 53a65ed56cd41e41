/*
 * Edits the emotion keyword tags of one record in the shared AllLinkActivity.saveCourseRecord,
 * picked by the sectionTag and recordTag extras. The tags are stored as one space-separated
 * string, and addLoveTag is the only place that appends to it and rebuilds the tag views in
 * llRoot. Each edit of the search box calls getData, which fetches word suggestions from
 * /tingke/word, and updateUI shows them in recyclerView. A tag is added by tapping a suggestion,
 * pressing the IME done action or tapping tv_ok. Back discards the edits by restoring the string
 * captured on entry. Save keeps the edited string and posts a LoveTag event.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.SearchWordAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.LoveTag;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.DividerNoDecoration;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.WarpLinearLayout;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.springframework.core.ParameterizedTypeReference;

public class SearchLoveActivity extends BaseActivity implements View.OnClickListener{
    @Bind(R.id.back)RelativeLayout rlBack;
    @Bind(R.id.save)RelativeLayout rlSave;
    @Bind(R.id.rl_top)RelativeLayout rlTop;
    @Bind(R.id.ll_root)WarpLinearLayout llRoot;
    @Bind(R.id.edit_search)EditText editSearch;
    @Bind(R.id.tv_delete)TextView  tvDelete;
    @Bind(R.id.tv_tag)TextView tvTag;
    @Bind(R.id.tv_size_tag)TextView tvSizeTag;
    @Bind(R.id.tv_top_title)TextView tvTopTitle;
    @Bind(R.id.tv_save)TextView tvSave;
    @Bind(R.id.tv_ok)TextView tvOk;
    @Bind(R.id.recycler_view)RecyclerView recyclerView;
    /**
     * Index into saveCourseRecord's sections, read from the intent and 0 when the extra is absent;
     * recordTag indexes that section's records the same way.
     */
    private int sectionTag;
    private int recordTag;
    private LinearLayoutManager manager;
    private SearchWordAdapter wordAdapter;
    /**
     * Latest suggestion list from the word service, set to null after a failed request.
     */
    private List<String> listWord;
    /**
     * Incremented for every suggestion request, so each callback can tell whether it still answers
     * the newest one.
     */
    private int wordRequestId;
    private String oldLoveTag="";//进入界面之前原始的标签
    private int oldPosition=-1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationUtil.getInstance().addActivity(this);
        setContentView(R.layout.search_love_layout);
        initView();
    }

    private void initView(){
        // Must run before any bound field is used below, since every bound field stays null until
        // then.
        ButterKnife.bind(this);
        sectionTag=getIntent().getIntExtra("sectionTag",0);
        recordTag=getIntent().getIntExtra("recordTag",0);
        tvTopTitle.setText(""+getIntent().getStringExtra("tvTopTitleTag"));
        // Captures the keyword string as it was on entry, so back and onBackPressed can restore
        // it.
        if(AllLinkActivity.saveCourseRecord.getSections().get(sectionTag).getRecords().get(recordTag).getEmotionKeyWord()!=null){
            oldLoveTag=AllLinkActivity.saveCourseRecord.getSections().get(sectionTag).getRecords().get(recordTag).getEmotionKeyWord();
        }
        // Appending an empty tag only re-renders the existing tags, but a null keyword string is
        // stored as "" from here on.
        addLoveTag("",false);
        initListener();
        initEdit();
    }

    /**
     * 初始化点击事件
     */
    private void initListener(){
        rlBack.setOnClickListener(this);
        rlSave.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    /**
     * 初始化editText
     */
    private  void initEdit(){
        Drawable[] drawables = editSearch.getCompoundDrawables();
        // Width of the right-hand compound drawable, which sets the width of the tap zone that
        // clears the text; the layout must give the EditText a right drawable.
        final int eyeWidth = drawables[2].getBounds().width();  // 眼睛图标宽度
        Drawable drawableEyeOpen = getResources().getDrawable(R.drawable.ic_edit_right);
        /** 眼睛关闭图标 **/
        Drawable drawableEyeClose = getResources().getDrawable(R.drawable.ic_edit_right);
        drawableEyeOpen.setBounds(drawables[2].getBounds());
        editSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Example: with a width of 600, an icon width of 48 and a right padding of 16,
                    // a release at x between 536 and 600 clears the text.
                    float et_pwdMinX = v.getWidth() - eyeWidth - editSearch.getPaddingRight();
                    float et_pwdMaxX = v.getWidth();
                    float et_pwdMinY = 0;
                    float et_pwdMaxY = v.getHeight();
                    float x = event.getX();
                    float y = event.getY();
                    if (x < et_pwdMaxX && x > et_pwdMinX && y > et_pwdMinY && y < et_pwdMaxY) {
                        editSearch.setText("");
                    }
                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        // The IME done key adds the typed text as a tag; returning false keeps the
                        // default editor action handling.
                        editOk();
                        break;
                }
                return false;
            }
        });
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {//编辑框的内容发生改变之前的回调方法
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {//编辑框的内容正在发生改变时的回调方法 >>用户重新输入时
                // Shows the typed length against 9, so "abc" shows "3/9".
                tvSizeTag.setText(s.length()+"/9");
                // Runs on every change, including the setText("") after a tag is added, so each
                // change starts a new suggestion request.
                getData();
            }
            @Override
            public void afterTextChanged(Editable s) {//编辑框的内容改变以后,用户没有继续输入时 的回调方法
            }
        });
    }
    /**
     *完成输入之后的响应事件
     */
    private  void editOk(){
        // All spaces are removed because a space separates tags in the stored string, so " a b "
        // becomes "ab".
        String keyword=editSearch.getText().toString().trim().replace(" ","");
        if(!keyword.equals("")){
            // The trailing space ends this tag in the stored string, so the next appended tag
            // stays separate.
            addLoveTag(keyword+" ",false);
            editSearch.setText("");
        }else {
            ToastUtils.showShortToast(this,"请输入关键字");
        }
    }
    private void updateUI(){
        // The layout manager and adapter are rebuilt on every response, so the list always shows
        // the result of the latest request.
        manager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerNoDecoration());
        wordAdapter=new SearchWordAdapter(this,listWord);
        recyclerView.setAdapter(wordAdapter);
        wordAdapter.setOnItemClickListener(new SearchWordAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(SearchLoveActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                // With four or more tags the box is disabled, so a tap then only hides the
                // keyboard.
                if(!editSearch.isEnabled()){
                    return;
                }
                addLoveTag(listWord.get(position)+" ",false);
                editSearch.setText("");
            }
        });
    }
    /**
     * Keeps the generic List<String> type at runtime, so the template can deserialize the response
     * as a list of strings.
     */
    static ParameterizedTypeReference<List<String>> wordType = new ParameterizedTypeReference<List<String>>() {
    };
    private void getData(){
        // The trimmed text fills the {name} variable of the request URI.
        String name=editSearch.getText().toString().trim();
        // Requests may finish out of order, so only the response to the latest request replaces listWord.
        final int requestId=++wordRequestId;
        TemplateManager.getAsync("/tingke/word?name={name}", wordType, new Callback<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                if(requestId!=wordRequestId){
                    return;
                }
                listWord=response;
                updateUI();
            }
            @Override
            public void onFailure(ServiceException e) {
                if(requestId!=wordRequestId){
                    return;
                }
                // A failed latest request clears the list instead of leaving the suggestions of an
                // older query.
                listWord=null;
                updateUI();
            }
        }, name);
    }

    /**
     * 添加标签
     */
    private void addLoveTag(String newTag,boolean showDelete){
        // Rebuilds the tag views from the stored string. Example: stored "a b " plus newTag "c "
        // gives "a b c ", which split(" ") turns into ["a","b","c"] because String.split drops
        // trailing empty strings.
        llRoot.removeAllViews();
        String keyWordTag="";
        if(AllLinkActivity.saveCourseRecord.getSections().get(sectionTag).getRecords().get(recordTag).getEmotionKeyWord()!=null){
            keyWordTag=AllLinkActivity.saveCourseRecord.getSections().get(sectionTag).getRecords().get(recordTag).getEmotionKeyWord();
        }
        AllLinkActivity.saveCourseRecord.getSections().get(sectionTag).getRecords().get(recordTag).setEmotionKeyWord(keyWordTag+newTag);
        String keyWord=AllLinkActivity.saveCourseRecord.getSections().get(sectionTag).getRecords().get(recordTag).getEmotionKeyWord();
        // An empty string hides the tag bar and disables save, so saving is only possible with at
        // least one tag.
        if(keyWord!=null&&!keyWord.equals("")){
            rlTop.setVisibility(View.VISIBLE);
            rlSave.setEnabled(true);
            tvSave.setTextColor(Color.parseColor("#FFFFFF"));
            String[] lovelist=keyWord.split(" ");
            // Four or more tags disable text input and show the limit message. For example, "a b c
            // d " splits into 4 items.
            if(lovelist.length>3){
                editSearch.setEnabled(false);
                tvTag.setText("最多只允许有4个标签");
                tvTag.setVisibility(View.VISIBLE);
            }else {
                editSearch.setEnabled(true);
                tvTag.setText("标签只可以输入9个字符");
                tvTag.setVisibility(View.GONE);
            }
            for(int i=0;i<lovelist.length;i++){
                View tvView= LayoutInflater.from(this).inflate(R.layout.love_name_layout,null);
                TextView textView=(TextView)tvView.findViewById(R.id.tv_love_name);
                textView.setText(""+lovelist[i]);
                FrameLayout frameLayout=(FrameLayout)tvView.findViewById(R.id.fr_delete);
                // showDelete shows the delete badge on each tag. Only the tv_delete button passes true.
                if(showDelete){
                    frameLayout.setVisibility(View.VISIBLE);
                }else {
                    frameLayout.setVisibility(View.GONE);
                }
                // Stores the tag's index on its delete badge, so the shared handler knows which
                // tag to remove.
                frameLayout.setTag(i);
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position=(int)v.getTag();
                        // Re-reads the stored string at click time instead of the one this view
                        // was built from.
                        String[] list=AllLinkActivity.saveCourseRecord.getSections().get(sectionTag).getRecords().get(recordTag).getEmotionKeyWord().split(" ");
                        list[position]="";
                        // The string is cleared and then rebuilt from the non-empty parts, each
                        // with a trailing space. Example: "a b c " with position 1 gives
                        // ["a","","c"] and is stored as "a c ".
                        AllLinkActivity.saveCourseRecord.getSections().get(sectionTag).getRecords().get(recordTag).setEmotionKeyWord("");
                        for(int i=0;i<list.length;i++){
                            if(!list[i].equals("")){
                                AllLinkActivity.saveCourseRecord.getSections().get(sectionTag).getRecords().get(recordTag).setEmotionKeyWord(AllLinkActivity.saveCourseRecord.getSections().get(sectionTag).getRecords().get(recordTag).getEmotionKeyWord()+list[i]+" ");
                            }
                        }
                        // Re-renders with showDelete false, so the delete badges hide after every
                        // removal.
                        addLoveTag("",false);
                    }
                });
                llRoot.addView(tvView);
            }
        }else {
            rlTop.setVisibility(View.GONE);
            rlSave.setEnabled(false);
            tvSave.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // Restores the keyword string captured on entry, so the edits made on this screen
                // are dropped.
                AllLinkActivity.saveCourseRecord.getSections().get(sectionTag).getRecords().get(recordTag).setEmotionKeyWord(oldLoveTag);
                finish();
                break;
            case R.id.save:
                // The edited string already sits in the shared record, so save only posts an empty
                // LoveTag event and closes the screen.
                EventBus.getDefault().post(new LoveTag());
                finish();
                break;
            case R.id.tv_delete:
                // Re-renders the same tags with their delete badges visible.
                addLoveTag("",true);
                break;
            case R.id.tv_ok:
                editOk();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // The system back key discards the edits in the same way as the back button.
        AllLinkActivity.saveCourseRecord.getSections().get(sectionTag).getRecords().get(recordTag).setEmotionKeyWord(oldLoveTag);
        super.onBackPressed();
    }

    /**
     * The extra keys must match the ones initView reads; the two indexes must point to an existing
     * record in saveCourseRecord.
     */
    public static void startIntent(Context context, int sectionTag, int recordTag,String tvTagTag){
        Intent intent = new Intent(context, SearchLoveActivity.class);
        intent.putExtra("sectionTag",sectionTag);
        intent.putExtra("recordTag",recordTag);
        intent.putExtra("tvTopTitleTag",tvTagTag);
        context.startActivity(intent);
    }
}
