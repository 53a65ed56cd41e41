/*
 * Lets the user write a reply and send it as a comment to the URL given in the intent. The access
 * level picked in LookActivity comes back through onActivityResult, updates the label and is
 * mapped to an Access value when posting. post trims the text, refuses empty input and sends it
 * with module 'shangke'. On success it broadcasts an empty Comment on EventBus and closes. On
 * failure it shows a toast and stays open.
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

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Access;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Comment;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.service.ServiceException;

import org.greenrobot.eventbus.EventBus;
import org.springframework.core.ParameterizedTypeReference;

/**
 * 回复
 */

public class PostActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvPost,mTvQuanxian;
    private EditText mEditPost;
    private RelativeLayout rlRoot;
    private ImageView mBack;

    /**
     * The access choice as an int: per the labels, 0 is public, 1 is visible to teaching staff and
     * 2 is private. It starts at 3, which no switch handles, so until a choice returns the label
     * is unchanged and setAccess is not called.
     */
    private int access = 3;
    /**
     * Endpoint the reply is posted to, read from the 'url' extra.
     */
    private String mUrl;
    static ParameterizedTypeReference<Page<Comment>> mPageType = new ParameterizedTypeReference<Page<Comment>>() {};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        ApplicationUtil.getInstance().addActivity(this);
        // initData runs first so mUrl is set before any click can post.
        initData();
        initView();
        initListener();
    }

    private void initData() {
        mUrl = getIntent().getStringExtra("url");
    }

    private void initView() {
        mTvPost = (TextView) findViewById(R.id.tv_post);
        mTvQuanxian = (TextView) findViewById(R.id.tv_quanxian);
        mEditPost = (EditText) findViewById(R.id.edit);
        rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        mBack = (ImageView) findViewById(R.id.back);

        // The access picker row shows only when the 'boo' extra is true. Otherwise access stays 3.
        if (!getIntent().getBooleanExtra("boo",false))
        {
            rlRoot.setVisibility(View.GONE);
        }

    }

    private void initListener() {
        mTvPost.setOnClickListener(this);
        rlRoot.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rl_root:
                Intent intent = new Intent(PostActivity.this,LookActivity.class);
                // The current choice is passed along, and the result comes back with request code
                // 0.
                intent.putExtra("access",access);
                startActivityForResult(intent,0);
                break;
            case R.id.tv_post:
                post();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned data is used whatever the request or result code. A missing 'access' extra
        // reads as 0, which is public.
        if (data!=null)
        {
            access = data.getIntExtra("access",0);
            switch (access)
            {
                case 0:
                    mTvQuanxian.setText("公开");
                    break;
                case 1:
                    mTvQuanxian.setText("执教可见");
                    break;
                case 2:
                    mTvQuanxian.setText("私密");
                    break;
            }
        }
    }

    private void post() {
        // Trimming makes whitespace-only input count as empty.
        String content = mEditPost.getText().toString().trim();
        if (!content.equals("")&&content!=null)
        {
            DialogUtils.show(PostActivity.this);
            Comment comment = new Comment();
            comment.setModule("shangke");
            comment.setContent(content);
            // Values outside 0 to 2, such as the initial 3, leave the comment's access unset.
            switch (access)
            {
                case 0:
                    comment.setAccess(Access.Public);

                    break;
                case 1:
                    comment.setAccess(Access.Protected);

                    break;
                case 2:
                    comment.setAccess(Access.Private);

                    break;
            }
            TemplateManager.postAsync(mUrl,comment, Comment.class,
                    new cn.edu.pellazo.lcell.service.Callback<Comment>() {
                        @Override
                        public void onResponse(Comment response) {
                            Toast.makeText(PostActivity.this,"回复成功",Toast.LENGTH_SHORT).show();
                            // An empty Comment is posted to EventBus as a signal to subscribers
                            // that a reply was sent.
                            EventBus.getDefault().post(new Comment());
                            DialogUtils.dismiss();
                           finish();
                        }

                        @Override
                        public void onFailure(ServiceException e) {
                            Log.e("TAG",""+e.getMessage(),e);
                            Toast.makeText(PostActivity.this,"网络好像有问题哦..",Toast.LENGTH_SHORT).show();
                            // On failure the screen stays open with the text kept, so the user can
                            // try again.
                            DialogUtils.dismiss();
                        }
                    });

        }else
        {
            Toast.makeText(PostActivity.this,"回复内容不能为空",Toast.LENGTH_SHORT).show();
        }

    }
}
