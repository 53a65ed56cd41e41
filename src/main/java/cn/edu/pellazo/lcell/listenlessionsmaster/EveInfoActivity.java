/*
 * Shows a saved course evaluation as read-only text. The course record arrives as a serialized
 * "courseRecord" extra, and its evaluation texts and total score are written into four text views
 * with labels. Fields that are null leave their views as the layout sets them, and the back image
 * closes the screen.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

public class EveInfoActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView back;
    private TextView tvYoudian, tvTaolun, tvFansi, tvPingfen;
    private CourseRecord courseRecord; // 评价对象

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eve_info_layout);
        ApplicationUtil.getInstance().addActivity(this);
        initView();
    }

    private void initView()
    {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        tvYoudian = (TextView) findViewById(R.id.tv_youdian);
        tvTaolun = (TextView) findViewById(R.id.tv_taolun);
        tvFansi = (TextView) findViewById(R.id.tv_sikao);
        tvPingfen = (TextView) findViewById(R.id.tv_pingfen);

        // getExtras() is called without a check, so the launching intent must carry extras. A null
        // record skips the fill.
        courseRecord = (CourseRecord) getIntent().getExtras().getSerializable("courseRecord");
        if (courseRecord != null)
        {
            updateUi();
        }
    }

    /**
     * 更新UI
     */
    private void updateUi()
    {
        if (courseRecord.getEvaluation() != null)
        {
            if (courseRecord.getEvaluation().getAdvantage() != null)
            {
            	tvYoudian.setText("本课优点：\n" + courseRecord.getEvaluation().getAdvantage());
            }
            if (courseRecord.getEvaluation().getDiscuss() != null)
            {
                tvTaolun.setText("待讨论点：\n" + courseRecord.getEvaluation().getDiscuss());
            }
            if (courseRecord.getEvaluation().getIntrospection() != null)
            {
            	tvFansi.setText("个人反思：\n" + courseRecord.getEvaluation().getIntrospection());
            }
            // The score is shown whenever an evaluation exists, even if all three texts are null.
            // A missing evaluation leaves every view untouched.
            tvPingfen.setText("课堂评分:" + courseRecord.getEvaluation().getTotalScore());
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
        }
    }
}
