/*
 * Screen for writing a lesson reflection and sending it to the server. The text arrives prefilled
 * from the "content" extra, and the lesson id comes from the "id" extra. Tapping post trims the
 * text and sends it asynchronously to the lesson's reflection endpoint while a dialog shows. On
 * success the text is broadcast as an IsFansi event over EventBus and the screen closes. A failed
 * request keeps the screen open with the text intact.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.IsFansi;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Reflection;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import org.greenrobot.eventbus.EventBus;

public class PostFansiActivity extends BaseActivity implements  View.OnClickListener{
    private TextView mTvPost;
    private TextView mTvQuanxian;
    private RelativeLayout rlRoot;
    private EditText mEditPost;
    private ImageView back;
    private String mId,content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        ApplicationUtil.getInstance().addActivity(this);
        // initData must run before initView, because initView reads content to prefill the editor.
        initData();
        initView();
        initListener();
    }

    private void initData() {
        mId=getIntent().getStringExtra("id");
        content=getIntent().getStringExtra("content");
    }

    private void initView() {
        mTvPost= (TextView) findViewById(R.id.tv_post);
        mTvQuanxian= (TextView) findViewById(R.id.tv_quanxian);
        mEditPost= (EditText) findViewById(R.id.edit);
        if(content!=null && !content.equals("")){
            mEditPost.setText(content);
        }
        rlRoot= (RelativeLayout) findViewById(R.id.rl_root);
        // Hidden from the start, yet its click still opens LookActivity through onClick if the row
        // is shown.
        rlRoot.setVisibility(View.GONE);
        back= (ImageView) findViewById(R.id.back);
    }

    private void initListener() {
        mTvPost.setOnClickListener(this);
        rlRoot.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.rl_root:
                intent = new Intent(this, LookActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_post:
                post();
                break;
        }
    }
    private void post(){
        // Trimming means input made only of spaces counts as empty and reaches the else branch
        // with its toast.
        final String content=mEditPost.getText().toString().trim();
        if(!content.equals("") && content!=null){
            Reflection re=new Reflection();
            re.setContent(content);
            DialogUtils.show(this);
            // mId is concatenated into the path as is, so the caller must pass the "id" extra; for
            // id 42 the request goes to /shangke/lessons/42/reflection.
            TemplateManager.postAsync("/shangke/lessons/" + mId + "/reflection",
                    re, Reflection.class, new Callback<Reflection>() {
                        @Override
                        public void onResponse(Reflection response) {
                            // The dialog opened before the request is dismissed on both paths.
                            DialogUtils.dismiss();
                            Toast.makeText(PostFansiActivity.this,"填写成功", Toast.LENGTH_SHORT).show();
                            IsFansi isFansi=new IsFansi();
                            isFansi.setContent(content);
                            // Subscribers receive the trimmed text that was just sent, not the
                            // server's response body.
                            EventBus.getDefault().post(isFansi);
                            finish();

                        }

                        @Override
                        public void onFailure(ServiceException e) {
                            DialogUtils.dismiss();
                            // The screen stays open with the editor unchanged, so the user can tap
                            // post again.
                            Toast.makeText(PostFansiActivity.this,"网络好像有问题哦..",Toast.LENGTH_SHORT).show();
                            Log.e("TAG",e.getMessage()+"",e);
                        }
                    });
        }else{
            Toast.makeText(this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
        }

    }
}
