/*
 * Shows the comment thread behind one push notice. onCreate reads a NoticeExtras from the "extras"
 * intent entry, or an empty one if it is absent, and registers with EventBus. getData then picks a
 * request URL from the notice type, shows a loading dialog and asks TemplateManager for the
 * comments. The callbacks store the result and call updateUi, which builds a MessageInfoAdapter
 * and expands every group. Tapping a child reply opens PostActivity on that reply's replies URL,
 * and any Comment posted on the bus reloads the thread.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.MessageInfoAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Comment;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.NoticeExtras;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.NoticeMessage;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TimeUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.CircleImageView;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.springframework.core.ParameterizedTypeReference;

public class MessageCommentActivity extends BaseActivity implements
        View.OnClickListener, ExpandableListView.OnChildClickListener ,ExpandableListView.OnGroupClickListener{

    private ImageView mBack;
    private ExpandableListView mExpandableListview;
    private TextView mTvContent;
    private TextView mTvName;
    private CircleImageView mIv;
    /**
     * Comments from the server. For lesson and reflection notices this is a one-item list holding
     * the root comment; for evaluations it is the replies page.
     */
    private List<Comment> mListComment;
    /**
     * Set only for evaluations: one synthetic root comment built from the extras, whose replies
     * are mListComment. The adapter and onChildClick use it for the evaluation parts.
     */
    private List<Comment> mEvaluationListComment;
    private MessageInfoAdapter mAdapter;
    private RelativeLayout mRelativeLayout;
    private TextView tvTime;
    private String mId;
    /**
     * Page context from the evaluation response; no other path assigns it, so the adapter may get
     * null here.
     */
    private ListenContext mMap;
    /**
     * For lesson and reflection this is the notice type; for evaluation it is the part (e.g.
     * "discuss"). onChildClick switches on it.
     */
    private String mType;
    /**
     * Filled with the lesson id or the evaluation id; onChildClick puts it into the reply URL.
     */
    private TextView tvObjectContent;
    private TextView tvObjectName;
    private NoticeMessage mMessage;
    private NoticeExtras mExtras;
    private String noticeType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_comment_layout);
        ApplicationUtil.getInstance().addActivity(this) ;
        // initData must run before getData because getData switches on noticeType and reads
        // mExtras. initView must run before initListener, which attaches to the bound views.
        initData();
        initView();
        initListener();
        getData();
    }

    private void initData() {
        // Registering here pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        mExtras = (NoticeExtras) getIntent().getSerializableExtra("extras");
        if (mExtras == null) {
            mExtras = new NoticeExtras();
        }
        // A null type becomes "" because a Java switch on a null String throws
        // NullPointerException. "" then falls to the default case in getData.
        noticeType = mExtras.getType() != null ? mExtras.getType() : "";

    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mExpandableListview = (ExpandableListView) findViewById(R.id.expandable_listview);
        mIv = (CircleImageView) findViewById(R.id.iv);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.fansi);
        tvTime = (TextView) findViewById(R.id.tv_message_detail_time);
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        // Returning true consumes group taps, so the groups expanded in updateUi cannot be
        // collapsed by the user.
        mExpandableListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        mExpandableListview.setOnChildClickListener(this);

    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Example: lesson id L1 and post P9 give "/common/shangke/L1/comments/P9?page=1&size=999".
     * Evaluation id E2 with part discuss gives
     * "/common/shangke/E2@discuss/replies?page=1&size=999". size=999 asks for up to that many
     * items in one page.
     */
    private void getData() {
        String mUrl = "";
        switch (noticeType) {
            case "lesson":
                // Without a post id there is nothing to fetch, so a toast shows and the method
                // returns before the loading dialog appears.
                if (mExtras.getPostId() == null) {
                    Toast.makeText(this, R.string.mabe_delete_comment, Toast.LENGTH_SHORT).show();
                    return;
                }
                mUrl = "/common/shangke/" + mExtras.getLessonId() + "/comments/" + mExtras.getPostId() + "?page=1&size=999";
                mType = mExtras.getType();
                mId = mExtras.getLessonId();
                break;
            case "reflection":
                if (mExtras.getPostId() == null) {
                    Toast.makeText(this, R.string.mabe_delete_comment, Toast.LENGTH_SHORT).show();
                    return;
                }
                //反思需要加@reflection
                mUrl = "/common/shangke/" + mExtras.getLessonId() + "@reflection/comments/" + mExtras.getPostId() + "?page=1&size=999";
                mType = mExtras.getType();
                mId = mExtras.getLessonId();
                break;
            case "evaluation"://优点,讨论,内省评论的消息
                mUrl = "/common/shangke/" + mExtras.getEvaluationId() + "@" + mExtras.getPart()+ "/replies?page=1&size=999";
                // The part, not "evaluation", becomes mType so onChildClick can tell advantage,
                // discuss and introspection apart.
                mType = mExtras.getPart();
                mId = mExtras.getEvaluationId();
                break;
            case "delete":
                Toast.makeText(this, R.string.mabe_delete_comment, Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(this,"获取评论异常",Toast.LENGTH_SHORT).show();
                return;
        }
        //加载弹框
        DialogUtils.show(this);


        // Evaluations return a paged list plus context, so the generic mPageType is used. The
        // other types return a single Comment.
        if (noticeType.equals("evaluation")) {

                TemplateManager.getAsync(mUrl, mPageType, new CallbackAdapter<Page<Comment>>() {

                    @Override
                    public void onResponse(Page<Comment> response) {
                        mListComment = response.getContent();
                        mMap = response.getContext();

                        // If the request fails, the failure callback only logs and toasts, and
                        // updateUi is not called.
                        updateUi();

                    }

                    @Override
                    public void onFailure(ServiceException e) {

                        Log.e("TAG", "" + e.getMessage(), e);
                        Toast.makeText(MessageCommentActivity.this, "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
                    }
                });

        } else if (!noticeType.equals("")) {

                TemplateManager.getAsync(mUrl, Comment.class, new CallbackAdapter<Comment>() {

                    @Override
                    public void onResponse(Comment response) {
                        // The single root comment is wrapped in a list so the adapter shows it as
                        // the one group, with its replies as children.
                        mListComment = new ArrayList<Comment>();
                        mListComment.add(response);
                        updateUi();
                    }

                    @Override
                    public void onFailure(ServiceException e) {

                        Log.e("TAG", "" + e.getMessage(), e);
                        Toast.makeText(MessageCommentActivity.this, "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
                    }
                });


        }
           // The dialog is dismissed once the request calls return, not from inside the callbacks.
           DialogUtils.dismiss();

    }

    private void updateUi() {
        // An answer that comes after the screen is gone draws nothing: Glide refuses a destroyed
        // activity.
        if (isDestroyed()) {
            return;
        }
        // Removes the default expand arrow from the group rows.
        mExpandableListview.setGroupIndicator(null);

        // The evaluated object itself is not in the response. It is rebuilt from the notice extras
        // as one root comment so that the fetched replies hang under it.
        if (noticeType.equals("evaluation") ){
            mRelativeLayout.setVisibility(View.GONE);
            mEvaluationListComment = new ArrayList<>();
            Comment comment = new Comment();
            comment.setContent(mExtras.getObjectContent());
            String objectTime = String.valueOf(mExtras.getObjectTime());
            // The time must print as a decimal millisecond count; for example, 1000 becomes a Date
            // one second after the epoch.
            Date date = new Date(Long.valueOf(objectTime));
            comment.setCreated(date);
            User user = new User();
            user.setRealname(mExtras.getObjectCreator());
            user.setPhotoMedium(mExtras.getObjectPhoto());
            comment.setCreator(user);
            comment.setReplies(mListComment);
            mEvaluationListComment.add(comment);

            mAdapter = new MessageInfoAdapter(MessageCommentActivity.this, mEvaluationListComment, mMap, mType, mId);
            mExpandableListview.setAdapter(mAdapter);
            for (int i = 0; i < mEvaluationListComment.size(); i++) {
                mExpandableListview.expandGroup(i);
            }
        } else if (noticeType.equals("lesson")){
            // For lessons the fetched root comment is the group, so the header layout stays
            // hidden.
            mRelativeLayout.setVisibility(View.GONE);
            mAdapter = new MessageInfoAdapter(MessageCommentActivity.this, mListComment, mMap, mType, mId);
            mExpandableListview.setAdapter(mAdapter);
            for (int i = 0; i < mListComment.size(); i++) {
                mExpandableListview.expandGroup(i);
            }

        } else if (noticeType.equals("reflection")) {
            // Reflections show the reflected post in the header, taken from the extras, above the
            // fetched comment list.
            mRelativeLayout.setVisibility(View.VISIBLE);
            mTvContent.setText(mExtras.getObjectContent());
            mTvName.setText(mExtras.getObjectCreator());
            tvTime.setText(TimeUtil.getYhmsToLongTime(mExtras.getObjectTime()));
            String photoUrl = mExtras.getObjectPhoto();
            // The default user icon is shown while the photo loads and if loading fails.
            Glide.with(this).load(photoUrl).placeholder(R.drawable.ic_default_user).error(R.drawable.ic_default_user).into(mIv);
            //reflection
            mAdapter = new MessageInfoAdapter(MessageCommentActivity.this, mListComment, mMap, mType, mId);
            mExpandableListview.setAdapter(mAdapter);
            for (int i = 0; i < mListComment.size(); i++) {
                mExpandableListview.expandGroup(i);
            }
        } else {
                // Any other type fills only the header and sets no list adapter.
                mRelativeLayout.setVisibility(View.VISIBLE);
                mTvContent.setText(mExtras.getObjectContent());
                mTvName.setText(mExtras.getObjectCreator());
                tvTime.setText(TimeUtil.getYhmsToLongTime(mExtras.getObjectTime()));
                String photoUrl = mExtras.getObjectPhoto();
                Glide.with(this).load(photoUrl).placeholder(R.drawable.ic_default_user).error(R.drawable.ic_default_user).into(mIv);
        }

    }

    private void updateAuditUi(){

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }


    /**
     * The anonymous subclass keeps the generic type Page<Comment>, which a plain class literal
     * would lose to erasure, so the response is read as a page of comments. It is static and
     * shared by all instances.
     */
    static ParameterizedTypeReference<Page<Comment>> mPageType = new ParameterizedTypeReference<Page<Comment>>() {
    };

    /**
     * With no thread mode given, EventBus calls this on the posting thread. Any Comment event
     * refetches the whole thread.
     */
    @Subscribe
    public void OnEventMainThread(Comment o) {

        getData();

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Comment comment;
        Intent intent = new Intent(this, PostActivity.class);
        String rpUrl = "";
                // Lesson and reflection index into mListComment, and the evaluation parts index
                // into mEvaluationListComment, matching the list each adapter was built from.
                // Example: mType discuss, mId E2, module shangke and comment C5 give
                // "/common/shangke/E2@discuss/comments/C5/replies". For an unlisted mType, rpUrl
                // stays "" and PostActivity still starts.
                switch (mType) {

                    case "lesson":
                        comment = mListComment.get(groupPosition).getReplies().get(childPosition);
                        rpUrl = "/common/" + comment.getModule() + "/" +  mId + "/comments/" + comment.getId() + "/replies";
                        break;
                    case "reflection":
                        comment = mListComment.get(groupPosition).getReplies().get(childPosition);
                        rpUrl = "/common/" + comment.getModule() + "/" +  mId + "@reflection/comments/" + comment.getId() + "/replies";
                        break;
                    case "advantage":
                        comment = mEvaluationListComment.get(groupPosition).getReplies().get(childPosition);
                        rpUrl = "/common/" + comment.getModule() + "/" +   mId + "@advantage/comments/" + comment.getId() + "/replies";
                        break;
                    case "discuss":
                        comment = mEvaluationListComment.get(groupPosition).getReplies().get(childPosition);
                        rpUrl = "/common/" + comment.getModule() + "/" +  mId + "@discuss/comments/" + comment.getId() + "/replies";
                        break;
                    case "introspection":
                        comment = mEvaluationListComment.get(groupPosition).getReplies().get(childPosition);
                        rpUrl = "/common/" + comment.getModule() + "/" +  mId + "@introspection/comments/" + comment.getId() + "/replies";
                        break;
                }

        intent.putExtra("boo", false);
        intent.putExtra("url", rpUrl);
        startActivity(intent);
        // Returning false reports the child click as not handled.
        return false;
    }

    /**
     * This implements the interface, but initListener registers an anonymous listener instead, so
     * group taps go there.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }



}
