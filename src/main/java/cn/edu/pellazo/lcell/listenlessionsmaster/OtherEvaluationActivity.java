/*
 * Loads one lesson by the id passed in the "id" extra and shows its course records in three lists,
 * with their average score. initView wires the views and listeners, then calls getData only when
 * the network is up. getData fetches the lesson asynchronously and stores it in the lesson field.
 * The success callback then calls initData, which builds one adapter per list and the score line.
 * Clicking a row opens EveInfoActivity with that record.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.EveItemAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Lesson;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

/**
 * 查看其他老师对课堂对评价
 */
public class OtherEvaluationActivity extends BaseActivity implements View.OnClickListener{
    private ImageView btnBack;
    private TextView tvPingfen;
    private ListView youdianListview;
    private ListView taolunListview;
    private ListView fansiListView;
    /**
     * These stay null until initData runs after a successful response; the item click listeners
     * read them.
     */
    private EveItemAdapter youdianAdapter;
    private EveItemAdapter taolunAdapter;
    private EveItemAdapter fansiAdapter;

    /**
     * Set only by getData's success callback, just before initData reads it.
     */
    private Lesson lesson;
    private String lessonId;  //当前老师点进来的课堂id

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_otherevaluation);

        ApplicationUtil.getInstance().addActivity(this);
        initView();
    }

    /**
     * The order matters: the views must be found before their listeners are set, and the request
     * is sent last.
     */
    private void initView() {
        btnBack = (ImageView) findViewById(R.id.back);
        btnBack.setOnClickListener(this);
        youdianListview = (ListView) findViewById(R.id.youdian_listview);
        taolunListview = (ListView) findViewById(R.id.taolun_listview);
        fansiListView = (ListView) findViewById(R.id.sikao_listview);
        tvPingfen = (TextView) findViewById(R.id.tv_pingfen);
        // Without an "id" extra, getData does nothing and the three lists stay empty.
        lessonId = getIntent().getStringExtra("id");
        // The listener is attached before any adapter exists. This works because the list has no
        // rows to click until initData sets youdianAdapter.
        youdianListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent eveInfoInentn = new Intent(OtherEvaluationActivity.this,EveInfoActivity.class);
                Bundle bundle = new Bundle();
                // Each list passes its clicked record to the detail screen as a Serializable under
                // "courseRecord". The adapter items must therefore be CourseRecord.
                bundle.putSerializable("courseRecord",(CourseRecord)youdianAdapter.getItem(position));
                eveInfoInentn.putExtras(bundle);
                baseStartActivity(eveInfoInentn);

            }
        });
        // Same pattern as the strengths list, reading from taolunAdapter.
        taolunListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent eveInfoInentn = new Intent(OtherEvaluationActivity.this,EveInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("courseRecord",(CourseRecord)taolunAdapter.getItem(position));
                eveInfoInentn.putExtras(bundle);
                baseStartActivity(eveInfoInentn);
            }
        });
        // Same pattern again, for the reflection list backed by fansiAdapter.
        fansiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent eveInfoInentn = new Intent(OtherEvaluationActivity.this,EveInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("courseRecord",(CourseRecord)fansiAdapter.getItem(position));
                eveInfoInentn.putExtras(bundle);
                baseStartActivity(eveInfoInentn);

            }
        });
        // When offline, no request is made; only a toast is shown.
        if(!Util.isNetworkAvailable(this)){
            Toast.makeText(this,"网络好像有问题哦..",Toast.LENGTH_SHORT).show();
        }else{
            getData();
        }

    }

    /**
     * A null lessonId skips the request entirely, so no loading dialog is shown.
     */
    private void getData(){
        if (lessonId!=null){
            //显示加载对话框
            DialogUtils.show(this);
            // A loading dialog is shown before the request, and both callbacks dismiss it.
            TemplateManager.getAsync("/shangke/lesson/"+lessonId, Lesson.class, new CallbackAdapter<Lesson>() {
                @Override
                public void onResponse(final Lesson response) {

                    // The lesson is stored before initData, because initData reads the field
                    // rather than the response.
                    lesson = response;
                    // The record count is logged only when the list is non-null.
                    if (response.getCourseRecords()!=null) Log.e("TAG","size:"+response.getCourseRecords().size());
                    //dismiss
                    DialogUtils.dismiss();
                    initData();
                }

                @Override
                public void onFailure(ServiceException e) {
                    // On failure the lists get no adapters and the average score text is left as
                    // it was.
                    super.onFailure(e);
                    Toast.makeText(OtherEvaluationActivity.this,"网络好像有问题哦..",Toast.LENGTH_SHORT).show();
                    DialogUtils.dismiss();
                }
            });
        }

    }

    /**
     * Builds three adapters over the same lesson. The int picks the section: 0 strengths, 1
     * discussion, 2 reflection.
     */
    private void initData() {

        //优点
         youdianAdapter = new EveItemAdapter(this,lesson,0);
        // All three adapters are given the whole lesson. Each one picks out its own section using
        // the int passed to it.
        youdianListview.setAdapter(youdianAdapter);
        //讨论
         taolunAdapter = new EveItemAdapter(this,lesson,1);
        taolunListview.setAdapter(taolunAdapter);
        //反思
         fansiAdapter = new EveItemAdapter(this,lesson,2);
        fansiListView.setAdapter(fansiAdapter);
        //计算平均分
        int total = 0;
        // The score line is written only when both the lesson and its record list are non-null.
        if (lesson!=null){
            if (lesson.getCourseRecords()!=null){
                // Records without an evaluation add nothing to the total.
                for (int i=0;i<lesson.getCourseRecords().size();i++){
                    // Records with a null evaluation are still counted in the divisor below. For
                    // example, scores 90 and 80 plus one unevaluated record give 170/3 = 56.
                    if (lesson.getCourseRecords().get(i).getEvaluation()!=null){
                        total += lesson.getCourseRecords().get(i).getEvaluation().getTotalScore();

                    }
                }
                // Integer division truncates, so a total of 250 over 3 records shows 83. An empty
                // record list shows 0 instead of dividing by zero.
                int avarage = lesson.getCourseRecords().size() == 0 ? 0 : total/lesson.getCourseRecords().size();
                // The label is followed by the truncated integer average.
                tvPingfen.setText("课堂平均分："+avarage);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Only the back id is handled; the click simply closes the screen.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }

    }

}
