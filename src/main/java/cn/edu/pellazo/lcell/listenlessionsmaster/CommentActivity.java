/*
 * Shows the comments posted on one item, with each comment's replies expanded under it, and a grid
 * of discussion-group members. The item comes from the "id" extra and the group from the "urlId"
 * extra. onCreate reads the extras, binds views, wires listeners, then calls getData, which loads
 * the comments, then the group, and ends in updateUi, which rebuilds both lists. Tapping a member
 * loads that member's course record and either opens it or offers to request access. Any Comment
 * posted on the EventBus triggers a full reload.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.CommentAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.GridViewAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Comment;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordGroup;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.MyExaListview;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.springframework.core.ParameterizedTypeReference;

public class CommentActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    private RelativeLayout mBack;
    private TextView mPostComment;
    private TextView mPostMessage;
    private MyExaListview mExpandableListview;
    /**
     * Null until the first comments response arrives; group positions in the expandable list index
     * straight into this list.
     */
    private List<Comment> mListComment;
    /**
     * Context object from the comments page, passed unchanged to CommentAdapter together with the
     * comments.
     */
    private ListenContext mMap;
    private CommentAdapter mAdapter;

    /**
     * Item id from the "id" extra; every comments and replies URL in this class is built from it.
     */
    private String mId;
    private RelativeLayout mNullDataRl;
    /**
     * When true, posting a top-level comment is refused with a toast instead of opening the
     * editor.
     */
    private boolean mIsSample;

    /***
     * gridView
     ***/
    private TextView tvNumber, tvMore;
    private GridView gridView;
    /**
     * Holds at most the first ten group members for the grid; allList below holds every member and
     * is handed to DiscussMemberActivity.
     */
    private ArrayList<User> userList = new ArrayList<>();
    private ArrayList<User> allList = new ArrayList<>();
    private GridViewAdapter adapter;
    private String urlId;

    /**
     * Anonymous subclass so the generic argument Page<Comment> survives erasure and the JSON can
     * be read into typed comments.
     */
    static ParameterizedTypeReference<Page<Comment>> mPageType = new ParameterizedTypeReference<Page<Comment>>() {
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_layout);
        ApplicationUtil.getInstance().addActivity(this);
        //初始化数据
        initData();
        //初始化View
        initView();
        //事件监听
        initListener();
        //获取数据
        getData();
    }

    private void initData() {
        // Registered before the first load so a Comment event arriving at any time reloads the
        // list; it must be matched by the unregister in onDestroy.
        EventBus.getDefault().register(this);
        mId = getIntent().getStringExtra("id");
        urlId = getIntent().getStringExtra("urlId");
        mIsSample = getIntent().getBooleanExtra("isSample", false);
    }

    private void initView() {
        mBack = (RelativeLayout) findViewById(R.id.back);
        mPostComment = (TextView) findViewById(R.id.post_comment);
        mPostMessage = (TextView) findViewById(R.id.post_message);
        mExpandableListview = (MyExaListview) findViewById(R.id.expandable_listview);
        mNullDataRl = (RelativeLayout) findViewById(R.id.nodata_bg);
        mExpandableListview.setGroupIndicator(null);

        /***gridView***/
        tvNumber = (TextView) findViewById(R.id.tv_discuss_number);
        tvMore = (TextView) findViewById(R.id.tv_discuss_more);
        gridView = (GridView) findViewById(R.id.gv_discuss);
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mPostComment.setOnClickListener(this);
        // Returning true consumes every group click, so the default expand/collapse never runs and
        // the groups expanded in updateUi stay open.
        mExpandableListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
        mExpandableListview.setOnChildClickListener(this);
        mPostMessage.setOnClickListener(this);
        tvMore.setOnClickListener(this);
    }

    /**
     * Null until a group request succeeds; a failed group request leaves the value from the
     * previous load in place.
     */
    CourseRecordGroup group;

    /**
     * Asks for page 1 with size 999, so up to 999 comments arrive as a single page. The loading
     * dialog shown here is dismissed in each final callback: group success, group failure, or
     * comments failure.
     */
    private void getData() {
        DialogUtils.show(this);
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        map.put("size", "999");
        TemplateManager.getAsync("/common/shangke/" + mId + "/comments", mPageType, new CallbackAdapter<Page<Comment>>() {
            @Override
            public void onResponse(Page<Comment> commentPage) {
                mListComment = commentPage.getContent();
                mMap = commentPage.getContext();
                // An empty list only shows the no-data background; the group request and updateUi
                // still follow.
                if (mListComment.size() <= 0) {
                    mNullDataRl.setVisibility(View.VISIBLE);
                } else {
                    mNullDataRl.setVisibility(View.GONE);
                }
                // The group request starts only after the comments have arrived, so updateUi
                // always runs with mListComment set; group may still be null if it failed.
                String url = "/tingke/courses/groups" + urlId;
                TemplateManager.getAsync(url, CourseRecordGroup.class, new Callback<CourseRecordGroup>() {
                    @Override
                    public void onResponse(CourseRecordGroup courseRecordGroup) {
                        DialogUtils.dismiss();
                        group = courseRecordGroup;
                        updateUi();
                    }

                    @Override
                    public void onFailure(ServiceException exception) {
                        DialogUtils.dismiss();
                        Log.e("TAG", exception.getMessage() + "", exception);
                        Toast.makeText(CommentActivity.this, "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
                        updateUi();
                    }
                });
            }

            @Override
            public void onFailure(ServiceException exception) {
                DialogUtils.dismiss();
                Log.e("TAG", exception.getMessage() + "", exception);
                Toast.makeText(CommentActivity.this, "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
            }
        }, map);
    }


    /**
     * Rebuilds the adapter from scratch on every load instead of updating the old one, then
     * expands each group so every reply shows.
     */
    private void updateUi() {
        mAdapter = new CommentAdapter(this, mListComment, mMap, mId, mIsSample);
        mExpandableListview.setAdapter(mAdapter);
        for (int i = 0; i < mListComment.size(); i++) {
            mExpandableListview.expandGroup(i);
        }
        mAdapter.notifyDataSetChanged();
        // Without a group the member grid and count keep whatever the previous load set.
        if (group == null) {
            return;
        }
        /***gridView***/
        tvNumber.setText("（共" + group.getMembers().size() + "人）");
        userList.clear();
        int size = Math.min(group.getMembers().size(), 10);

        for (int i = 0; i < size; i++) {
            User user = group.getMembers().get(i);
            userList.add(user);
        }
        allList.clear();
        for (int i = 0; i < group.getMembers().size(); i++) {
            User user = group.getMembers().get(i);
            allList.add(user);
        }
        adapter = new GridViewAdapter(CommentActivity.this, R.layout.gridview_item, userList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The course-record map is looked up by the tapped member's user id, and the value
                // found is used as the course record id.
                if (group.getAllCourseRecords() != null) {
                    getCrData(group.getAllCourseRecords().get(adapter.getUserId(position)));
                }
            }
        });
    }

    /**
     * crId is passed after the callback to fill the {id} placeholder in the path.
     */
    private void getCrData(final String crId) {
        DialogUtils.show(this);
        TemplateManager.getAsync("/tingke/course/{id}", CourseRecord.class, new Callback<CourseRecord>() {
            @Override
            public void onResponse(CourseRecord courseRecord) {
                DialogUtils.dismiss();
                if (courseRecord != null) {
                    // Access is granted if the current user created the record or appears in its
                    // access list; the list is only searched when the creator check fails.
                    boolean ifAccess = false;
                    if (courseRecord.getCreator() != null
                            && courseRecord.getCreator().getId().equals(ApplicationUtil.user.getId())) {
                        ifAccess = true;
                    } else if (courseRecord.getAccessUsers() != null) {
                        for (int i = 0; i < courseRecord.getAccessUsers().size(); i++) {
                            if (courseRecord.getAccessUsers().get(i).getUserId().equals(ApplicationUtil.user.getId())) {
                                ifAccess = true;
                                break;
                            }
                        }
                    }
                    // The request dialog appears only when neither check granted access and the
                    // record's access value is not "Public"; a null access value counts as not
                    // public. A creator match or "Public" opens the preview directly.
                    if (!ifAccess && (courseRecord.getAccess() == null || !courseRecord.getAccess().equals("Public"))) {
                        dialogPostId(crId);
                    } else {
                        Intent intent = new Intent(CommentActivity.this, PreviewActivity.class);
                        intent.putExtra("type", "userCr");
                        intent.putExtra("courseRecord", courseRecord);
                        startActivity(intent);
                    }
                } else {
                    // A successful call with no record body is reported the same way as a network
                    // failure.
                    ToastUtils.showShortToast(CommentActivity.this, R.string.internet_error);
                }
            }

            @Override
            public void onFailure(ServiceException exception) {
                DialogUtils.dismiss();
                ToastUtils.showShortToast(CommentActivity.this, R.string.internet_error);
            }
        }, crId);
    }

    /**
     * The positive button sends an access request for crId; the negative button does nothing
     * beyond closing the dialog.
     */
    public void dialogPostId(final String crId) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示");
        dialog.setMessage("该教师未公开听课笔记，点此申请查看笔记。");
        //设置确定按钮
        dialog.setPositiveButton("申请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //点击后逻辑
                postCrId(crId);
            }

        });
        //设置取消按钮
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        //显示
        dialog.show();

    }

    private void postCrId(String crId) {
        // Posts with no body; the server's boolean answer decides which toast appears, and a false
        // answer is shown like a failure.
        TemplateManager.postAsync("/tingke/courses/" + crId + "/apply", null, Boolean.class, new CallbackAdapter<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                if (aBoolean) {
                    ToastUtils.showShortToast(CommentActivity.this, "申请已发送");
                } else {
                    ToastUtils.showShortToast(CommentActivity.this, "发送申请失败");
                }
            }

            @Override
            public void onFailure(ServiceException exception) {
                ToastUtils.showShortToast(CommentActivity.this, "发送申请失败");
            }
        });
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.post_comment:
                goToGroup();
                break;
            case R.id.post_message:
                // Sample items cannot be commented on, so the editor is never opened for them.
                if (mIsSample) {
                    ToastUtils.showShortToast(this, R.string.course_not_edit);
                } else {
                    postComment();
                }
                break;
            case R.id.tv_discuss_more:
                Intent iMore = new Intent(CommentActivity.this, DiscussMemberActivity.class);
                // The course-record map is attached only when the group and its map exist, while
                // the member list is always sent, possibly empty.
                if (group != null && group.getAllCourseRecords() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("map", (Serializable) group.getAllCourseRecords());
                    iMore.putExtras(bundle);
                }
                iMore.putExtra("list", allList);
                startActivity(iMore);
                break;

        }
    }

    /**
     * 发评论
     */
    private void postComment() {
        // "boo" is true here for a top-level comment and false in onChildClick for a reply; "url"
        // carries the matching comments endpoint.
        Intent intent = new Intent(this, PostActivity.class);
        intent.putExtra("boo", true);
        intent.putExtra("url", "/common/shangke/" + mId + "/comments");
        startActivity(intent);
    }

    private void goToGroup() {
        Intent intent = new Intent(this, DiscussAreaActivity.class);
        // Passes the same three extras this activity received, so the group screen sees the same
        // item, group and sample flag.
        intent.putExtra("id", mId);
        intent.putExtra("urlId", urlId);
        intent.putExtra("isSample", mIsSample);
        startActivity(intent);
    }

    @Subscribe
    public void OnEventMainThread(Comment comment) {
        getData();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching the activity while it is
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(this, PostActivity.class);
        intent.putExtra("boo", false);
        // Builds the replies URL from the reply at childPosition inside the comment at
        // groupPosition; group 0, child 2 targets the third reply of the first comment.
        intent.putExtra("url", "/common/shangke/" + mId + "/comments/" + mListComment.get(groupPosition).getReplies().get(childPosition).getId() + "/replies");
        startActivity(intent);
        return false;
    }
}
