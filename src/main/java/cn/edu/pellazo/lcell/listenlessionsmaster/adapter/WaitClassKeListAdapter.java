/*
 * Builds ListView rows for a page of lesson invites, showing teacher name, school, course,
 * teaching time and a subject icon, plus either a state mark or a QR button depending on mode.
 * Rows reuse their views through a ViewHolder kept in the view's tag. Name and school come from
 * the invite's lesson teacher when one is present; otherwise they come from the user in the
 * supplied list whose id matches the inviter id. QR clicks are passed out by row position to the
 * listener set through setQrcClickListener.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Invite;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.PageImpl;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WaitClassKeListAdapter extends BaseAdapter {

    private List<Invite> inviteList;
    private Context context;
    private ListenContext map;
    private int mode;
    private List<User> mUserList;

    public WaitClassKeListAdapter(PageImpl<Invite> pageInvite, Context context, ListenContext map, int mode, List<User> userList) {
        // Only the content list of the page is kept; the page totals are not used here.
        this.inviteList = pageInvite.getContent();
        this.context = context;
        this.map = map;
        this.mode = mode;
        this.mUserList = userList;
    }

    @Override
    public int getCount() {
        return inviteList.size();
    }

    @Override
    public Object getItem(int position) {
        return inviteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so an id follows the slot rather than the invite when the
        // list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Invite invite = inviteList.get(position);
        ViewHolder viewHolder = null;
        // A new row inflates the layout once and caches its child views in the tag, while a
        // recycled row reads them back. Because of this, every field below has to be set on each
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wait_class, null);
            viewHolder = new ViewHolder();
            viewHolder.ivSubject = (ImageView) convertView.findViewById(R.id.iv_subject);
            viewHolder.tvCrName = (TextView) convertView.findViewById(R.id.tv_cr_name);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvSchool = (TextView) convertView.findViewById(R.id.tv_school);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.ivInvalid= (ImageView) convertView.findViewById(R.id.iv_invalid);
            viewHolder.ivQrCode= (ImageView) convertView.findViewById(R.id.iv_waitclass_item_qrc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //mode为1时隐藏失效的标示
        if (mode == 1) {
            viewHolder.ivInvalid.setVisibility(View.GONE);
        } else {
            //用这个标示区分是要显示哪种叉图标
            if (invite.getState().equals("canceled")) {
                // A canceled invite gets the invalid icon and an over invite gets the overdue
                // icon.
                viewHolder.ivInvalid.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_invalid_wait_class));
            } else if (invite.getState().equals("over")) {
                viewHolder.ivInvalid.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_overdue_wait_class));
            }
            // Outside mode 1 the mark is shown whatever the state. For any state other than
            // canceled or over, the image is left as it already was.
            viewHolder.ivInvalid.setVisibility(View.VISIBLE);
        }
        // Each text starts as a not-filled-in placeholder and is replaced only where the invite
        // holds a value. The time placeholder carries a label, and a real time replaces it
        // entirely.
        String strSchool = "未填写";//学校
        String strCourse = "未填写";//课程名
        String strSubject = "未填写"; //学科
        String strName = "未填写"; //用户名
        String strTime = "上课时间:未填写";
        if (invite.getLessonTeacher() != null) {
            strName = invite.getLessonTeacher().getUsername();
            if (invite.getLessonTeacher().getSchool() != null) {
                strSchool = invite.getLessonTeacher().getSchool();
            }
        } else {
            // With no lesson teacher, the inviter is looked up by id in the user list passed to
            // the constructor.
            User user = getInviteUser(invite.getInviterId());
            strName = Util.getUserName(user);
            strSchool = user.getSchool();
        }
            if (invite.getCatalog().getName() != null) {
                strCourse = invite.getCatalog().getName();
            }
            // Times are shown to the minute as year-month-day hour:minute, without seconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            if (invite.getTeachingTime() != null) {
                Date date = invite.getTeachingTime();
                if (date != null) {
                    String strData = sdf.format(date);
                    strTime = strData;
                }
            }
            // An empty subject name counts as absent and keeps the placeholder, which then gets
            // the generic subject icon below.
            if (invite.getSubject().getName() != null && !invite.getSubject().getName().equals("")) {
                strSubject = invite.getSubject().getName();
            }
        viewHolder.tvName.setText(strName);
        viewHolder.tvSchool.setText(strSchool);
        viewHolder.tvCrName.setText(strCourse);
        viewHolder.tvTime.setText(strTime);

        //不同的学科显示不同的图标
        if (strSubject.equals("语文")) {
            viewHolder.ivSubject.setBackgroundResource(R.drawable.ic_yuwen);
        } else if (strSubject.equals("英语")) {
            viewHolder.ivSubject.setBackgroundResource(R.drawable.ic_yingyu);
        } else if (strSubject.equals("数学")) {
            viewHolder.ivSubject.setBackgroundResource(R.drawable.ic_shuxue);
        } else if (strSubject.equals("地理")) {
            viewHolder.ivSubject.setBackgroundResource(R.drawable.ic_dili);
        } else if (strSubject.equals("化学")) {
            viewHolder.ivSubject.setBackgroundResource(R.drawable.ic_huaxue);
        } else if (strSubject.equals("物理")) {
            viewHolder.ivSubject.setBackgroundResource(R.drawable.ic_wuli);
        } else if (strSubject.equals("历史")) {
            viewHolder.ivSubject.setBackgroundResource(R.drawable.ic_lishi);
        } else if (strSubject.equals("政治")) {
            viewHolder.ivSubject.setBackgroundResource(R.drawable.ic_zhengzhi);
        } else if (strSubject.equals("生物")) {
            viewHolder.ivSubject.setBackgroundResource(R.drawable.ic_shengwu);
        } else {
            viewHolder.ivSubject.setBackgroundResource(R.drawable.ic_other_subjct);
        }
        //mode为1且不是区分的邀请时，显示二维码图标
        if (!invite.isDistinguishInvite() && mode == 1){
            viewHolder.ivQrCode.setVisibility(View.VISIBLE);
            viewHolder.ivQrCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row position is passed so the receiver can map it back through getItem.
                    // A listener must be set before such a row is clicked.
                    mQrcClickListener.onClickQrcode(position);
                }
            });
        }else {
            // The icon has to be hidden explicitly here because a recycled row may have shown it.
            viewHolder.ivQrCode.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Receiver of QR clicks, supplied by whoever owns the list.
     */
    private onItemQrcClickListener mQrcClickListener;
    public void setQrcClickListener(onItemQrcClickListener qrcClickListener) {
        mQrcClickListener = qrcClickListener;
    }

    public interface onItemQrcClickListener {
        //点击显示二维码
        void onClickQrcode(int position);
    }

    /**
     * 根据等待直播课根据userID获取申请邀请的用户
     */
    private User getInviteUser(String id) {
        // Returns the first user whose id equals the given id, or null when none matches. The
        // given id must not be null, since equals is called on it.
        User user = null;
        for (User u : mUserList) {
            if (id.equals(u.getId())) {
                user = u;
                break;
            }
        }
        return user;
    }
    /**
     * Holder for one row's child views, stored in the row's tag.
     */
    class ViewHolder {
        ImageView ivSubject;
        TextView tvCrName;
        TextView tvName;
        TextView tvSchool;
        TextView tvTime;
        ImageView ivInvalid;
        ImageView ivQrCode;
    }
}
