/*
 * Shows the saved submission history for the current lesson and lets the user reopen one entry for
 * editing. All data comes from the static AllLinkActivity.saveCourseRecord. The intMode extra
 * picks the data set: mode 3 lists option results, and every other value lists process scales. The
 * activity registers with EventBus in initViewAction and unregisters in onDestroy, so a posted
 * HistoryTag can close it. Clicking a row either rebuilds the shared ProcessScale from one option
 * result or passes only the row position on to UpdateProcessScaleActivity.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.HistoryScaleAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.HistoryTag;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.OptionResult;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleOption;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleQuestion;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ScaleTag;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.AddressUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HistoryScaleActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private ImageView ivBack;
    private ImageView ivClose;
    private ListView listView;
    private TextView tvSize;
    private HistoryScaleAdapter mAdapter;
    private TextView tvQuestion;
    /**
     * Read from the "intMode" extra and defaults to 0 when it is absent, as with the one-argument
     * startIntent; 3 selects the option-result view.
     */
    private int intMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        ApplicationUtil.getInstance().addActivity(this);
        initViewAction();
    }

    private void initViewAction() {
        EventBus.getDefault().register(this);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        listView = (ListView) findViewById(R.id.listview);
        tvSize = (TextView) findViewById(R.id.tv_size);
        tvQuestion = (TextView) findViewById(R.id.tv_question);
        intMode = getIntent().getIntExtra("intMode", 0);
        tvQuestion.setText(Util.isCheckQuestion(AllLinkActivity.saveCourseRecord)[0]+"");
        // Element 1 of the helper's result decides visibility: 0 hides the question link, and any
        // other value shows it only when skill question results exist and are non-empty.
        if((int) Util.isCheckQuestion(AllLinkActivity.saveCourseRecord)[1]==0){
            tvQuestion.setVisibility(View.GONE);
        }else {
            if(AllLinkActivity.saveCourseRecord.getSkillQuestionResults()!=null&&AllLinkActivity.saveCourseRecord.getSkillQuestionResults().size()>0){
                tvQuestion.setVisibility(View.VISIBLE);
            }
        }
        initListener();
        updateUI();
    }

    @Override
    protected void onDestroy() {
        // The guard keeps unregister from being called on an activity that is not registered.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void initListener() {
        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        tvQuestion.setOnClickListener(this);
    }

    private void updateUI() {
        int size=0;
        // Mode 3 hides both close controls and builds the adapter over option results with the
        // mode passed through. Other modes use the process-scale list.
        if(intMode==3){
            ivClose.setVisibility(View.GONE);
            findViewById(R.id.tv_close).setVisibility(View.GONE);
            size = AllLinkActivity.saveCourseRecord.getOptionResults().size();
            mAdapter = new HistoryScaleAdapter(this, AllLinkActivity.saveCourseRecord.getOptionResults(), intMode);
        } else {
            size = AllLinkActivity.saveCourseRecord.getListProcessScale().size();
            mAdapter = new HistoryScaleAdapter(this, AllLinkActivity.saveCourseRecord.getListProcessScale());
        }
        tvSize.setText("本课共提交" + size + "次");
        listView.setAdapter(mAdapter);
    }

    /**
     * Any HistoryTag posted on the bus closes this screen.
     */
    @Subscribe
    public void OnEventMainThread(HistoryTag event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_close:
                // Posts both events before finishing, so subscribers elsewhere can close their own
                // screens as well.
                EventBus.getDefault().post(new ScaleTag());
                EventBus.getDefault().post(new ProcessScale());
                finish();
                break;
            case R.id.tv_question:
                AddressUtil.initQuestion(AllLinkActivity.saveCourseRecord);
                if(intMode==3) {
                    // In mode 3 the current count of option results is passed along; other modes
                    // use the plain overload.
                    SkillQuestionActivity.startIntent(this, AllLinkActivity.saveCourseRecord.getOptionResults().size());
                }else{
                    SkillQuestionActivity.startIntent(this);
                }
                break;
        }
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, HistoryScaleActivity.class);
        context.startActivity(intent);
    }

    public static void startIntent(Context context,int mode) {
        Intent intent = new Intent(context, HistoryScaleActivity.class);
        intent.putExtra("intMode",mode);
        context.startActivity(intent);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(intMode==3){
            ProcessScale ps = AllLinkActivity.saveCourseRecord.getProcessScale();
            // Clears every option on the shared ProcessScale first, so no check mark from a
            // previously opened entry carries over.
            for (int i = 0; i < ps.getQuestion().size(); i++) {
                for (int k = 0; k < ps.getQuestion().get(i).getOptions().size(); k++) {
                    ps.getQuestion().get(i).getOptions().get(k).setChecked(false);
                }
            }
            OptionResult optionResult = AllLinkActivity.saveCourseRecord.getOptionResults().get(position);
            ps.setSecounds(optionResult.getSeconds());
            for (int i = 0; i < ps.getQuestion().size(); i++) {
                // Only the first question receives the entry's problem records as its label.
                if(i==0&&!"release".equals("liwan")) {
                    ps.getQuestion().get(i).setLable(optionResult.getProblemRecords());
                }
                // Marks an option checked when its id equals any id stored in the chosen result.
                // For example, stored ids ["a","c"] against question options a, b, c leave a and c
                // checked and b unchecked.
                for (int j = 0; j < ps.getQuestion().get(i).getOptions().size(); j++) {
                    for (int c = 0; c < optionResult.getOptions().size(); c++) {
                        if(optionResult.getOptions().get(c).equals(ps.getQuestion().get(i).getOptions().get(j).getId())){
                            ps.getQuestion().get(i).getOptions().get(j).setChecked(true);
                        }
                    }
                }

            }
            // The ProcessScale passed here is the shared object from saveCourseRecord, changed in
            // place above.
            UpdateProcessScaleActivity.startIntent(this,position,ps,intMode);
        }else {
            UpdateProcessScaleActivity.startIntent(this, position);
        }

    }
}
