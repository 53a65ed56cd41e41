/*
 * Turns a list of Comment objects into a two-level expandable list in which each top-level comment
 * is a group row and its replies are the child rows. Group rows show avatar, name, time, content,
 * vote counts and the user's vote state, with reply, up, down and delete controls. Child rows
 * render an HTML "author to target: content" line and open the reply screen on click or a delete
 * popup on long press. Creator and target ids are resolved to User objects through the
 * ListenContext. Votes and deletes go out asynchronously through TemplateManager: a successful
 * vote edits the Comment in place and refreshes the list, while a successful delete only posts an
 * empty Comment on EventBus.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.PostActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Comment;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.icell.CommentVote;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.StringUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.CircleImageView;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Adapter whose group positions index straight into listComment, and whose child positions index
 * into that comment's replies list.
 */
public class CommentAdapter extends BaseExpandableListAdapter {

    /**
     * The caller's list reference is kept as is, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    private List<Comment> listComment;
    private Context context;
    /**
     * Looked up with findUser to turn creator and target ids into User objects for avatars and
     * names.
     */
    private ListenContext mMap;//上课记录
    /**
     * Object id inserted into every comment URL this adapter builds: replies, votes and deletes.
     */
    private String mId;//课程记录id
    /**
     * When true, the reply, up, down and child-row click handlers show the course_not_edit toast
     * and return early; the delete paths are not gated by it.
     */
    private boolean isSample; //样例配置课

    public CommentAdapter(Context context, List<Comment> comment,ListenContext map,String id,boolean isSample) {
        this.context = context;
        this.listComment = comment;
        this.mMap=map;
        this.mId=id;
        this.isSample=isSample;
    }

    @Override
    public int getGroupCount() {
        return listComment.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        int i = 0;
        // A null comment or a null replies list counts as zero children, so such a group expands
        // to nothing.
        if(listComment.get(groupPosition) != null && listComment.get(groupPosition).getReplies() != null){
            i = listComment.get(groupPosition).getReplies().size();
        }
        return i;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listComment.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount this has no null checks; it relies on the list only asking for
        // positions below that count.
        return listComment.get(groupPosition).getReplies().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which change when the list changes, which is why hasStableIds
        // reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A new row is inflated once and its subviews cached in a ViewHolder tag; recycled rows
        // reuse that holder, so every value below is reapplied per bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item_group,null);
            viewHolder = new ViewHolder();
            viewHolder.iv= (CircleImageView) convertView.findViewById(R.id.iv);//头像
            viewHolder.tvName= (TextView) convertView.findViewById(R.id.tv_name);//名字
            viewHolder.tvTime= (TextView) convertView.findViewById(R.id.tv_time);//时间
            viewHolder.tvContent= (TextView) convertView.findViewById(R.id.tv_content);//评论内容
            viewHolder.ivHuifu = (ImageView) convertView.findViewById(R.id.iv_huifu);//回复评论

            viewHolder.ivUp = (ImageView) convertView.findViewById(R.id.iv_up);//点赞
            viewHolder.ivDown = (ImageView) convertView.findViewById(R.id.iv_down);//踩

            viewHolder.llDown = (LinearLayout) convertView.findViewById(R.id.ll_down);
            viewHolder.llUp = (LinearLayout) convertView.findViewById(R.id.ll_up);

            viewHolder.tvUpCount= (TextView) convertView.findViewById(R.id.tv_up_count);//赞总数
            viewHolder.tvDownCount= (TextView) convertView.findViewById(R.id.tv_down_count);//踩总数

            viewHolder.tvCommentCount= (TextView) convertView.findViewById(R.id.tv_comment_count);//评论总数

            viewHolder.tvDelete= (TextView) convertView.findViewById(R.id.tv_delete);//删除
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
          
        }

        // Avatar and name come from the User in mMap; an unresolved creator id shows the defaults.
        User user=mMap.findUser(listComment.get(groupPosition).getCreatorId());
        if(user != null){
            if(user.getPhotoMedium() != null){
                Glide.with(context)
                        .load(user.getPhotoMedium())
                        .placeholder(R.drawable.ic_default_user)
                        .error(R.drawable.ic_default_user)
                        .into(viewHolder.iv);
            }else {
                viewHolder.iv.setImageResource(R.drawable.ic_default_user);
            }


            // Name fallback order is realname, then nickname, then username, then name; "无" is
            // shown when all four are null or the creator is not found.
            String name = "无";
            if(user.getRealname() != null){
                name = user.getRealname();
            }else if(user.getNickname() != null){
                name = user.getNickname();
            }else if(user.getUsername() != null){
                name = user.getUsername();
            }else if(user.getName() != null){
                name = user.getName();
            }
            viewHolder.tvName.setText(name);
        }else {
            viewHolder.iv.setImageResource(R.drawable.ic_default_user);
            viewHolder.tvName.setText("无");
        }




        //评论时间
        if(listComment.get(groupPosition).getCreated() != null){
            //设置时间格式
            SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd HH:mm" );
            // Group rows show minutes only, with the "yyyy-MM-dd HH:mm" pattern, while child rows
            // also show seconds.
            viewHolder.tvTime.setText(sdf.format(listComment.get(groupPosition).getCreated()));
        }

        //评论内容
        if(listComment.get(groupPosition).getContent() != null){
            viewHolder.tvContent.setText(listComment.get(groupPosition).getContent());
        }

        /**
         * 点击了回复，打开回复页面
         */
        final Comment comment = listComment.get(groupPosition);
        // Opens PostActivity with boo=false and a URL of the form
        // "/common/{module}/{mId}/comments/{commentId}/replies", where the module comes from the
        // comment itself.
        viewHolder.ivHuifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSample){
                    ToastUtils.showShortToast(context,R.string.course_not_edit);
                    return;
                }
                Intent intent=new Intent(context, PostActivity.class);
                intent.putExtra("boo", false);
                intent.putExtra("url", "/common/"+comment.getModule()+"/" + mId + "/comments/" + comment.getId() + "/replies");
                context.startActivity(intent);
                
            }
        });


        //点赞数
        viewHolder.tvUpCount.setText(comment.getVotesUp() + "");

        //踩数
        if (comment.getVotesDown() > 0) {

            // Down votes are shown negated: votesDown 3 displays "-3", while 0 displays "0" with
            // no sign.
            viewHolder.tvDownCount.setText("-" + comment.getVotesDown());
        }else {
            viewHolder.tvDownCount.setText(comment.getVotesDown() + "");
        }



        // Both icons are reset to gray first, because a recycled holder may still carry a filled
        // icon from another comment.
        viewHolder.ivUp.setBackgroundResource(R.drawable.icon_evaluation_up_gray);
        viewHolder.ivDown.setBackgroundResource(R.drawable.icon_evaluation_down_gray);

        if(comment.getVote() != null){

            // The sign of the stored vote picks the icon: a positive value fills the up icon, a
            // negative value fills the down icon, and zero leaves both gray.
            if(comment.getVote().getVote() > 0){
                //点赞
                viewHolder.ivUp.setBackgroundResource(R.drawable.icon_evaluation_up_fill);
            }

            if(comment.getVote().getVote() < 0){
                //踩
                viewHolder.ivDown.setBackgroundResource(R.drawable.icon_evaluation_down_fill);
            }

        }



        //点赞事件
        viewHolder.ivUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSample){
                    ToastUtils.showShortToast(context,R.string.course_not_edit);
                    return;
                }
                // A request is sent only while the comment has no vote object; once one exists,
                // further up or down clicks do nothing.
                if(comment.getVote() == null){
                    discussionPosts(1,0,comment);
                }

            }
        });

        //踩事件
        viewHolder.ivDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSample){
                    ToastUtils.showShortToast(context,R.string.course_not_edit);
                    return;
                }
                // Same guard as the up handler; a comment already voted either way ignores this
                // click.
                if(comment.getVote() == null){
                    discussionPosts(0,1,comment);
                }
            }
        });

        
        //不是自己的评论不显示删除
        if(comment.getCreatorId() == null || !comment.getCreatorId().equals(ApplicationUtil.user.getId())){
            viewHolder.tvDelete.setVisibility(View.GONE);
        }else {
            viewHolder.tvDelete.setVisibility(View.VISIBLE);
        }

        // The listener is attached on every bind, but a GONE view receives no clicks, so only the
        // user's own comments can reach the dialog.
        viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setMessage("确定删除吗");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The group path asks for confirmation before deleting; the child popup
                        // path below does not.
                        deleteCommon(comment);
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
            }
        });
        
        
        return convertView;
    }

    //删除评论
    private void deleteCommon(Comment c) {

        // The three trailing arguments fill the template in order: module is the fixed "shangke",
        // oid is mId, and id is the comment id. Both callbacks dismiss the DialogUtils dialog and
        // show a toast.
        TemplateManager.getRestOperations().deleteAsync("/common/{module}/{oid}/comments/{id}", new Callback<Void>() {
            @Override
            public void onResponse(Void r) {
                DialogUtils.dismiss();
                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                // The adapter does not remove the comment from listComment itself; the empty
                // Comment posted here is the only signal, and a subscriber is expected to reload
                // the list.
                EventBus.getDefault().post(new Comment());
            }

            @Override
            public void onFailure(ServiceException ex) {
                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                DialogUtils.dismiss();
            }
        },
                "shangke", mId, c.getId());
    }

    /**
     * 点赞、踩接口调用
     */
    private void discussionPosts(final int up, final int down, final Comment comment1) {
        // The map supplies the value for the {up} or {down} template variable in the URL. Every
        // caller here passes exactly one non-zero argument, either (1,0) or (0,1).
        Map<String, String> map = new HashMap<>();
        String url = "";
        if (up != 0) {
            map.put("up", "" + up);
            url = "/common/shangke/" + mId + "/comments/" + comment1.getId() + "/vote?up={up}";
        }

        if (down != 0) {
            map.put("down", "" + down);
            url = "/common/shangke/" + mId + "/comments/" + comment1.getId() + "/vote?down={down}";
        }

        // An empty Comment is posted as the body, and the response is not read; the local counts
        // are adjusted in onResponse instead.
        Comment comment = new Comment();
        TemplateManager.postAsync(url, comment, Comment.class, new Callback<Comment>() {

            @Override
            public void onResponse(Comment response) {

                //投票对象没创建
                if (comment1.getVote() == null) {
                    // Creating the vote object here also trips the null guard in the click
                    // handlers, which blocks a second vote on this comment.
                    comment1.setVote(new CommentVote());
                }

                if (up != 0) {
                    // Example: with vote 0 and votesUp 4, a successful up vote gives vote 1 and
                    // votesUp 5, and after the refresh the up icon is filled and "5" is shown.
                    comment1.getVote().setVote(comment1.getVote().getVote() + 1);
                    comment1.setVotesUp(comment1.getVotesUp() + 1);
                    ToastUtils.showShortToast(context, "点赞成功");
                }

                if (down != 0) {
                    // Example: with vote 0 and votesDown 2, a successful down vote gives vote -1
                    // and votesDown 3, so the row shows "-3" with the down icon filled.
                    comment1.getVote().setVote(comment1.getVote().getVote() - 1);
                    comment1.setVotesDown(comment1.getVotesDown() + 1);
                    ToastUtils.showShortToast(context, "反对成功");
                }


                notifyDataSetChanged();
            }

            @Override
            public void onFailure(ServiceException ex) {
                // The same failure text is shown for up and down votes, and the comment is left
                // unchanged, so a later click can retry.
                ToastUtils.showShortToast(context, "点赞失败");
            }
        }, map);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            // The child layout fills only the avatar, name, content, reply, time and root views;
            // the vote and delete fields of this holder stay null.
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item_child,null);
            viewHolder = new ViewHolder();
            viewHolder.iv = (CircleImageView) convertView.findViewById(R.id.iv);//头像
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);//名字
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);//内容
            viewHolder.ivHuifu = (ImageView) convertView.findViewById(R.id.iv_huifu);//回复评论
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);//时间
            viewHolder.rlRoot= (RelativeLayout) convertView.findViewById(R.id.rl_root);//整个子条目的布局
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Comment comment = listComment.get(groupPosition).getReplies().get(childPosition);
        //评论时间
        if(comment.getCreated() != null){
            //设置时间格式
            SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
            viewHolder.tvTime.setText(sdf.format(comment.getCreated()));
        }else {
            viewHolder.tvTime.setText("");
        }

        User user_touser=null;//被评论人
        User user=null;//评论人

        // An id takes priority over an embedded object: when toId is set, only mMap is consulted,
        // and a missing match leaves the target null even if getTo holds a user.
        if(comment.getToId() !=null){
            user_touser=mMap.findUser(comment.getToId());
        }else if(comment.getTo()!=null){
            user_touser=comment.getTo();
        }
        if(comment.getCreatorId()!=null){
            user=mMap.findUser(comment.getCreatorId());
        }else if(comment.getCreator()!=null){
            user=comment.getCreator();
        }

        String username="";
        String touser_name="";
        // The default avatar is set before any Glide load, so a user without a photo never shows
        // an avatar left over from a recycled row.
        viewHolder.iv.setImageResource(R.drawable.ic_default_user);
        
        if(user != null){
            if(user.getPhotoMedium() != null){
                Glide.with(context)
                        .load(user.getPhotoMedium())
                        .placeholder(R.drawable.ic_default_user)
                        .error(R.drawable.ic_default_user)
                        .into(viewHolder.iv);
            }
            // Same fallback chain as the group row, except that an unresolved name stays an empty
            // string rather than "无".
            if(user.getRealname() != null){
                username = user.getRealname();
            }else if(user.getNickname() != null){
                username = user.getNickname();
            }else if(user.getUsername() != null){
                username = user.getUsername();
            }else if(user.getName() != null){
                username = user.getName();
            }
        }
        if(user_touser !=null){
            if(user_touser.getRealname() != null){
                touser_name = user_touser.getRealname();
            }else if(user_touser.getNickname() != null){
                touser_name = user_touser.getNickname();
            }else if(user_touser.getUsername() != null){
                touser_name = user_touser.getUsername();
            }else if(user_touser.getName() != null){
                touser_name = user_touser.getName();
            }

        }

        // StringUtils combines the author, target and content into an HTML string, and
        // Html.fromHtml renders it into styled text for the content view.
        String strComment = StringUtils.toCommentHtmlStr(username,touser_name,comment.getContent());

        viewHolder.tvContent.setText(Html.fromHtml(strComment));

        //点击了回复，打开回复页面
        viewHolder.ivHuifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isSample){
                    ToastUtils.showShortToast(context,R.string.course_not_edit);
                    return;
                }
                Intent intent=new Intent(context, PostActivity.class);
                intent.putExtra("boo", false);
                // The reply icon uses the comment's own module in the URL, while a click on the
                // whole row below always uses "shangke".
                intent.putExtra("url", "/common/"+comment.getModule()+"/"+mId+"/comments/"+comment.getId()+"/replies");
                context.startActivity(intent);
               
            }
        });

        //子条目长按事件
        viewHolder.rlRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                //删除事件
                if(comment.getCreatorId() != null && comment.getCreatorId().equals(ApplicationUtil.user.getId())){
                    // Only the user's own replies open the delete popup; returning true consumes
                    // the long press, so the row's click handler does not also fire.
                    showRightMenuPopNew(v,comment);
                }

                return true;
            }
        });

        //子条目点击事件
        viewHolder.rlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSample){
                    ToastUtils.showShortToast(context,R.string.course_not_edit);
                    return;
                }
                Intent intent=new Intent(context, PostActivity.class);
                intent.putExtra("boo", false);
                intent.putExtra("url", "/common/shangke/"+mId+"/comments/"+comment.getId()+"/replies");
                context.startActivity(intent);

            }
        });
        
        
      

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are reported as selectable, so the list treats each reply row as a selectable
        // item.
        return true;
    }
    
    
    //长按子条目弹框删除
    private void showRightMenuPopNew(View v,final Comment comment) {

        // 填充菜单布局
        View popupView = LayoutInflater.from(context).inflate(R.layout.pop_delete_layout, null);

        //构造popupwindow，申请popupwindow的弹出区域
        final PopupWindow popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);

        TextView tvDelete =(TextView) popupWindow.getContentView().findViewById(R.id.tv_delete);

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This deletes at once, without the confirmation dialog used for group rows, and
                // then closes the popup.
                deleteCommon(comment);

                popupWindow.dismiss();
            }
        });
        int[] location = new int[2];
        //获取在屏幕上的绝对坐标，这个值包括status栏和title栏的高度
        v.getLocationOnScreen(location);
        //显示popupwindow
        popupWindow.showAsDropDown(v, v.getWidth()/2,-v.getHeight()/2);
    }


    /**
     * One holder type serves both layouts; group binds never set rlRoot, and child binds never set
     * the vote, count or delete views, so each field is valid only for its own row kind.
     */
    class ViewHolder {
        private CircleImageView iv;//头像
        private TextView tvName;//名字
        private TextView tvTime;//时间
        private TextView tvContent;//评论内容
        private TextView tvUpCount;//赞总数
        private TextView tvDownCount;//踩总数
        private TextView tvCommentCount;//评论总数
        private TextView tvDelete;//删除
        private ImageView ivUp;//赞
        private ImageView ivDown;//踩
        private ImageView ivHuifu;//回复
        private LinearLayout llDown;//踩布局
        private LinearLayout llUp;//赞布局
        private RelativeLayout rlRoot;//子条目
    }
}
