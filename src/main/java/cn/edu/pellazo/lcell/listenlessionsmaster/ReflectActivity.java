/*
 * Shows one teacher's reflection, passed in the intent, above an expandable list of comments and
 * their replies fetched from the server for the lesson id. onCreate reads the extras and registers
 * on EventBus, then builds the header views, wires the clicks and loads the comments; onDestroy
 * unregisters. A Comment or IsFansi event on the bus triggers a reload. The post button and reply
 * rows open PostActivity with a URL built from the same id. The edit button opens
 * PostFansiActivity only for the teacher whose id was passed in.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.FansiCommentAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Comment;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.IsFansi;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Reflection;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.springframework.core.ParameterizedTypeReference;

/**
 * 老师反思界面
 */

public class ReflectActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    /**
     * Anonymous subclass keeps the generic argument at runtime, so the response can be read as a
     * Page of Comment rather than a raw Page.
     */
    static ParameterizedTypeReference<Page<Comment>> mPageType = new ParameterizedTypeReference<Page<Comment>>() {
    };

    private ExpandableListView mExpandableListview;
    private FansiCommentAdapter mAdapter;
    /**
     * Lesson id from the "id" extra; every comments URL and the adapter depend on it.
     */
    private String mId;
    /**
     * Only when this equals the logged-in user's id may the reflection be edited; null denies
     * editing.
     */
    private String teacherId;
    /**
     * Context object returned alongside each page of comments and handed to the adapter together
     * with the list.
     */
    private ListenContext mMap;
    /**
     * Replaced on every load; onChildClick indexes into it by group position, so it must match
     * what the adapter shows.
     */
    private List<Comment> mListComment;
    private ImageView mBack, mIv;
    private TextView mPostComment, editFansi;
    private TextView tvName, tvTime, tvContent;
    private Reflection mReflection;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reflect_layout);
        ApplicationUtil.getInstance().addActivity(this);
        // initData must run before initView, because initView reads mReflection without a null
        // check.
        initData();
        initView();
        initListener();
        getData();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the activity is torn down stops bus events from reloading a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initData() {
        // Registration here is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        mId = getIntent().getStringExtra("id");
        teacherId = getIntent().getStringExtra("teacherId");
        mReflection = (Reflection) getIntent().getSerializableExtra("reflection");
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mPostComment = (TextView) findViewById(R.id.post_comment);
        mExpandableListview = (ExpandableListView) findViewById(R.id.expandable_listview);
        mExpandableListview.setGroupIndicator(null);
        mIv = (ImageView) findViewById(R.id.iv);
        editFansi = (TextView) findViewById(R.id.edit_fansi);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvContent = (TextView) findViewById(R.id.tv_content);
        // Name falls back from realname to nickname to username; with no creator, or all three
        // null, the placeholder text stays.
        String name = "未填写";
        if (mReflection.getCreator() != null) {
            if (mReflection.getCreator().getRealname() != null) {
                name = mReflection.getCreator().getRealname();
            } else if (mReflection.getCreator().getNickname() != null) {
                name = mReflection.getCreator().getNickname();
            } else if (mReflection.getCreator().getUsername() != null) {
                name = mReflection.getCreator().getUsername();
            }
            if (mReflection.getCreator().getPhotoMedium() != null) {
                // Glide shows the default icon while loading and also if the image fails to load.
                Glide.with(this).load(mReflection.getCreator().getPhotoMedium()).placeholder(R.drawable.ic_default_user).error(R.drawable.ic_default_user).into(mIv);

            } else {
                mIv.setImageResource(R.drawable.ic_default_user);
            }
        }
        tvName.setText(name);
        if (mReflection.getCreateTime() != null) {
            // Pattern gives a 24-hour clock with seconds; a null time shows the "none" text
            // instead.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            tvTime.setText(sdf.format(mReflection.getCreateTime()));
        } else {
            tvTime.setText("无");
        }
        // A null content leaves the text view as the layout defines it.
        if (mReflection.getContent() != null) {
            tvContent.setText(mReflection.getContent());
        }
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mPostComment.setOnClickListener(this);
        mExpandableListview.setOnGroupClickListener(this);
        mExpandableListview.setOnChildClickListener(this);
        editFansi.setOnClickListener(this);
    }

    /**
     * Shows the progress dialog, then requests page 1 with size 999 so all comments arrive in one
     * page.
     */
    private void getData() {
        DialogUtils.show(this);
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        map.put("size", "999");
        TemplateManager.getAsync("/common/shangke/" + mId + "@reflection/comments", mPageType, new CallbackAdapter<Page<Comment>>() {
            @Override
            public void onResponse(Page<Comment> response) {
                mListComment = response.getContent();
                mMap = response.getContext();
                DialogUtils.dismiss();
                // An empty result leaves the current adapter in place, so whatever the list
                // already shows stays.
                if (mListComment.size() > 0) {
                    Log.e("TAG", "%%%%%" + mListComment.get(0).toString());
                    updateUi();
                }
            }

            @Override
            public void onFailure(ServiceException e) {
                DialogUtils.dismiss();
                Log.e("TAG", "" + e.getMessage(), e);
                Toast.makeText(ReflectActivity.this, "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
            }
        }, map);
    }

    private void updateUi() {
        // A new adapter is built on each load rather than updating the old one.
        mAdapter = new FansiCommentAdapter(this, mListComment, mMap, mId);
        mExpandableListview.setAdapter(mAdapter);
        // Every group is expanded so replies are visible without tapping.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mExpandableListview.expandGroup(i);  //初始化，默认打开所有节点
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.post_comment:
                postComment();
                break;
            case R.id.edit_fansi:
                // A null teacherId and a mismatched id both end in the same no-permission toast.
                if (teacherId == null) {
                    Toast.makeText(this, "您没有权限修改执教老师的反思内容", Toast.LENGTH_SHORT).show();
                } else {
                    if (teacherId.equals(ApplicationUtil.user.getId())) {
                        intent = new Intent(this, PostFansiActivity.class);
                        intent.putExtra("id", mId);
                        // The currently displayed text is sent as the starting content for
                        // editing.
                        intent.putExtra("content", tvContent.getText());
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, "您没有权限修改执教老师的反思内容", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void postComment() {
        Intent intent = new Intent(this, PostActivity.class);
        // The post screen receives this reflection's comments URL, with "boo" set to false.
        intent.putExtra("boo", false);
        intent.putExtra("url", "/common/shangke/" + mId + "@reflection/comments");
        startActivity(intent);
    }

    @Subscribe
    public void OnEventMainThread(Comment comment) {
        getData();
    }

    @Subscribe
    public void OnEventMainThread(IsFansi isFansi) {
        // Reloads the comments and shows the content carried by the event straight away, without
        // waiting for a server reply.
        getData();
        tvContent.setText(isFansi.getContent());
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(this, PostActivity.class);
        intent.putExtra("boo", false);
        // Reply URL is built from the reply at childPosition inside the comment at groupPosition,
        // giving comments/{replyId}/replies under this lesson.
        intent.putExtra("url", "/common/shangke/" + mId + "@reflection/comments/" + mListComment.get(groupPosition).getReplies().get(childPosition).getId() + "/replies");
        startActivity(intent);
        // Returning false leaves the click unconsumed.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets the list perform its default expand or collapse on group taps.
        return false;
    }
}
