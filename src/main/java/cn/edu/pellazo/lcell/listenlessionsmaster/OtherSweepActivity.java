/*
 * Shows a scan notice whose text depends on an int "tag" extra set through startActivity. 0 says
 * the current course has expired and asks the user to confirm and scan again. 1 asks the user to
 * scan the QR code of a lesson-listening invitation. Any other value keeps the text from the
 * layout. The back row closes the screen with a slide animation.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

public class OtherSweepActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView tv_tag2;
    private int tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_sweep_layout);
        initViewAction();
        ApplicationUtil.getInstance().addActivity(this);
    }

    private void initViewAction() {
        RelativeLayout backIb = (RelativeLayout) findViewById(R.id.back);
        tv_tag2 = (TextView) findViewById(R.id.tv_tag1);
        backIb.setOnClickListener(this);
        // getIntExtra falls back to 0, so launching without a tag shows the expired-course
        // message.
        tag = getIntent().getIntExtra("tag",0);
        if(tag == 0){
            tv_tag2.setText("当前课程已失效！请确认后重新扫码！");
        }
        else if(tag == 1){
            tv_tag2.setText("请扫描听课邀请的二维码");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                // Called right after finish so the close uses the slide animations instead of the
                // default transition.
                overridePendingTransition(R.anim.in_from_left,R.anim.out_from_right);
                break;
        }

    }

    public static void startActivity(Context context,int tag){
        Intent intent = new Intent(context, OtherSweepActivity.class);
        intent.putExtra("tag",tag);
        context.startActivity(intent);
    }


}
