/*
 * Binds a list of course records to ListView rows built from resource_item_layout. getView
 * inflates a row once, keeps its child views in a ViewHolder stored as the row's tag, and then
 * sets each field on every call, because a recycled row still shows the record it last held. A row
 * shows a title, grade, teacher name and avatar, school, a two-character subject badge coloured by
 * its own text, the start time, an upload label, a mode icon, and tags for the record's advantages
 * that also appear in listStr. The adapter reads the list it was given and keeps no copy of it.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileJsonUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.CircleImageView;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.WarpLinearLayout;

import com.bumptech.glide.Glide;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One row per course record. listStr holds the advantage names allowed to appear as tags under a
 * row.
 */
public class ResourceListviewAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, so changes the caller makes to this list appear once notifyDataSetChanged
     * runs; it must not be null, since getCount and getView call into it.
     */
    private final List<CourseRecord> listCourseRecord;
    /**
     * Not final and may be null; a null value turns off every advantage tag.
     */
    List<String> listStr;

    public ResourceListviewAdapter(Context context, List<CourseRecord> list, List<String> strings) {
        this.context = context;
        this.listCourseRecord = list;
        this.listStr = strings;
    }

    private CourseRecord mediaCourseRecord = new CourseRecord();

    private boolean booCourseMedia;
    private boolean booMedia;
    private FileJsonUtil fileJsonUtil;
    private List<Media> listmedia = new ArrayList<>();
    private List<Media> savelistmedia = new ArrayList<>();
    private Set<Date> mapDateTag = new HashSet<>();
    /**
     * Opens the default Realm when the adapter is constructed, on the constructing thread; a Realm
     * instance can only be used on the thread that opened it.
     */
    private Realm realm = Realm.getDefaultInstance();
    final AtomicInteger count1= new AtomicInteger();


    @Override
    public int getCount() {
        // One row per record, so the row position is also the index into listCourseRecord.
        return listCourseRecord.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so a record cannot be fetched through getItem; it has to be read
        // from the list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseRecord courseRecord= listCourseRecord.get(position);
        ViewHolder viewHolder = null;
        if (convertView==null){
            viewHolder=new ViewHolder();
            // Inflated with a null parent, so the layout_ attributes on the layout's root are not
            // applied from a parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.resource_item_layout,null);
            viewHolder.courseIm = (TextView) convertView.findViewById(R.id.item_icon_main);
            viewHolder.courseTx = (TextView) convertView.findViewById(R.id.item_timu_main);
            viewHolder.schoolTx = (TextView) convertView.findViewById(R.id.item_xuexiao_main);
            viewHolder.jiaoShiTx = (TextView) convertView.findViewById(R.id.item_laoshi_main);
            viewHolder.timeTx = (TextView) convertView.findViewById(R.id.item_tiem_main);
            viewHolder.daGang = (TextView) convertView.findViewById(R.id.item_tv_dagang);
            viewHolder.mode = (ImageView) convertView.findViewById(R.id.item_iv_mode);
            viewHolder.ivTouxiang = (CircleImageView) convertView.findViewById(R.id.main_teacher_touxiang);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_pb_uploading);
            viewHolder.tvNianji=(TextView) convertView.findViewById(R.id.item_nianji);
            viewHolder.designIcon=(ImageView) convertView.findViewById(R.id.design_icon);
            viewHolder.linearLayout=(WarpLinearLayout) convertView.findViewById(R.id.ll_tag);
            // The holder rides on the row as its tag, so findViewById runs only when a row is
            // first inflated.
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder) convertView.getTag();
        }
        // Resets avatar and progress bar first, because convertView may still show another record.
        viewHolder.ivTouxiang.setImageResource(R.drawable.ic_default_user);
        viewHolder.progressBar.setVisibility(View.GONE);

        String designId=courseRecord.getTeachingDesignId();
        // The design icon shows only for a non-null, non-empty teaching design id.
        if (designId==null||designId.equals("")){
            viewHolder.designIcon.setVisibility(View.GONE);
        }else {
            viewHolder.designIcon.setVisibility(View.VISIBLE);
        }

        //显示标题
        if (courseRecord.getTitle()!=null){
            // A non-empty title wins; an empty or null title falls back to the record name, and a
            // null name shows 未填写. For example, title "" with name "A" shows "A".
            if (courseRecord.getTitle().equals("")){
                if (courseRecord.getName()!=null){
                    viewHolder.courseTx.setText(courseRecord.getName());
                }else {
                    viewHolder.courseTx.setText("未填写");
                }
            }else {
                viewHolder.courseTx.setText(courseRecord.getTitle());
            }
        }else {
            if (courseRecord.getName()!=null){
                viewHolder.courseTx.setText(courseRecord.getName());
            }else {
                viewHolder.courseTx.setText("未填写");
            }
        }
         //显示年级
        if (courseRecord.getTeacher()!=null&&courseRecord.getTeacher().getSemester()!=null){
            viewHolder.tvNianji.setText(courseRecord.getTeacher().getSemester());
        }else {
            // Cleared rather than left alone, so a recycled row does not keep the previous
            // record's grade.
            viewHolder.tvNianji.setText("");
        }

        User user=new User();
        //显示学科、头像、姓名和学校
        if (courseRecord.getTeacher()!=null){
            // May set null here; the school block further down sets the final text for every case.
            viewHolder.schoolTx.setText(courseRecord.getTeacher().getSchool());
            String name;
            if (courseRecord.getTeacher().getNickname()==null){
                name="未填写";
            }else {
                name=courseRecord.getTeacher().getNickname();
            }
            viewHolder.jiaoShiTx.setText(name+"|");

            if (courseRecord.getTeacher().getSubject()!=null){
                // Uses the first two characters of the subject, e.g. "数学" shows "数学". A shorter
                // subject is shown whole.
                String nameOne= ""+courseRecord.getTeacher().getSubject().substring(0,Math.min(2,courseRecord.getTeacher().getSubject().length()));
                viewHolder.courseIm.setText(nameOne);
            }else {
                viewHolder.courseIm.setText("无");
            }

            if (courseRecord.getTeacher().getPhotoMedium()!=null){
                // Glide shows ic_default_user while loading and on failure; into() also replaces
                // any earlier request on this view, so a recycled row's old photo load does not
                // land here.
                Glide.with(context).load(courseRecord.getTeacher().getPhotoMedium()).placeholder(R.drawable.ic_default_user)
                        .error(R.drawable.ic_default_user).into(viewHolder.ivTouxiang);
            }else {
                viewHolder.ivTouxiang.setImageResource(R.drawable.ic_default_user) ;
            }
        }else {
            // With no teacher this stays the subject text, and it matches no colour below, so the
            // default background is used.
            viewHolder.courseIm.setText("未");
            viewHolder.ivTouxiang.setImageResource(R.drawable.ic_default_user);
        }

        String subjectstr = null;
        String userName;
        // Second pass over the teacher: takes the formal name instead of the nickname, keeps the
        // full subject for the badge, and loads the same photo URL into the avatar again.
        if (courseRecord.getTeacher() != null) {
            if (courseRecord.getTeacher().getName()==null) {
                userName = "未填写";
            } else {
                userName = courseRecord.getTeacher().getName();
            }

            if (courseRecord.getTeacher().getSubject() != null ) {
                subjectstr = courseRecord.getTeacher().getSubject();
            }

            if (courseRecord.getTeacher().getPhotoMedium() != null) {
                Glide.with(context).load(courseRecord.getTeacher().getPhotoMedium()).placeholder(R.drawable.ic_default_user)
                        .error(R.drawable.ic_default_user).into(viewHolder.ivTouxiang);
            } else {
                viewHolder.ivTouxiang.setImageResource(R.drawable.ic_default_user);
            }
        } else {
            userName = "未填写";
            viewHolder.ivTouxiang.setImageResource(R.drawable.ic_default_user);
        }

        if (user!=null&&user.getPhotoMedium()!=null){
            Glide.with(context).load(user.getPhotoMedium()).placeholder(R.drawable.ic_default_user)
                    .error(R.drawable.ic_default_user).into(viewHolder.ivTouxiang);
        }

        // Teacher name plus a "|" separator. This replaces the nickname written earlier.
        viewHolder.jiaoShiTx.setText(userName+"|");
        if (subjectstr!=null){
            // Overwrites the badge set above with the same two-character cut; when the teacher has
            // no subject the badge keeps "无", and with no teacher it keeps "未".
            viewHolder.courseIm.setText(""+subjectstr.substring(0, Math.min(2, subjectstr.length())));
        }

        // A null teacher, null school or empty school all show "无".
        if (courseRecord.getTeacher()!=null){
            if (courseRecord.getTeacher().getSchool()!=null){
                if (courseRecord.getTeacher().getSchool().equals("")){
                    viewHolder.schoolTx.setText("无");
                }else {
                    viewHolder.schoolTx.setText(courseRecord.getTeacher().getSchool());
                }
            }else {
                viewHolder.schoolTx.setText("无");
            }
        }else {
            viewHolder.schoolTx.setText("无");
        }

        //显示时间
        SimpleDateFormat sim= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (courseRecord!=null&&courseRecord.getStartTime()!=null){
            String strDate=sim.format(courseRecord.getStartTime());
            viewHolder.timeTx.setText(strDate);
        }else {
            viewHolder.timeTx.setText("");
        }

        //显示上传状态
        if (courseRecord.getLocal()!=null){
            viewHolder.daGang.setText("未上传");
            viewHolder.daGang.setBackgroundResource(R.drawable.main_cr_bc_modebg);
            // Only for local records: when the badge reads "无" it is refilled from the teacher's
            // subject if one exists, using the same two-character cut.
            if (viewHolder.courseIm.getText().equals("无")){
                if (courseRecord.getTeacher()!=null&&courseRecord.getTeacher().getSubject()!=null){
                    viewHolder.courseIm.setText(""+courseRecord.getTeacher().getSubject().substring(0,Math.min(2,courseRecord.getTeacher().getSubject().length())));
                }
            }
        } else {
            if (courseRecord.isUploading()){
                viewHolder.daGang.setText("上传中");
                viewHolder.daGang.setBackgroundResource(R.drawable.main_cr_uploading_modebg);
            }else {
                viewHolder.daGang.setText("已上传");
                viewHolder.daGang.setBackgroundResource(R.drawable.main_cr_sc_modebg);
            }
        }

        //显示工具
        if (courseRecord.getMode()==0){
            viewHolder.mode.setBackgroundResource(R.drawable.sealcomplex);
        }else if (courseRecord.getMode()==1){
            viewHolder.mode.setBackgroundResource(R.drawable.sealsimple);
        }else if (courseRecord.getMode()==66){
            viewHolder.mode.setBackgroundResource(R.drawable.seallattice);
        }

        //显示学科背景色
        String strSubject= viewHolder.courseIm.getText().toString();
        if(strSubject.equals("语文")){
            viewHolder.courseIm.setBackgroundResource(R.drawable.main_item1);
        }else if(strSubject.equals("英语")){
            viewHolder.courseIm.setBackgroundResource(R.drawable.main_item2);
        }else if(strSubject.equals("数学")){
            viewHolder.courseIm.setBackgroundResource(R.drawable.main_item3);
        }else if(strSubject.equals("地理")){
            viewHolder.courseIm.setBackgroundResource(R.drawable.main_item4);
        }else if(strSubject.equals("化学")){
            viewHolder.courseIm.setBackgroundResource(R.drawable.main_item5);
        }else if(strSubject.equals("物理")){
            viewHolder.courseIm.setBackgroundResource(R.drawable.main_item6);
        }else if(strSubject.equals("历史")){
            viewHolder.courseIm.setBackgroundResource(R.drawable.main_item7);
        }else if(strSubject.equals("政治")){
            viewHolder.courseIm.setBackgroundResource(R.drawable.main_item8);
        }else if(strSubject.equals("生物")){
            viewHolder.courseIm.setBackgroundResource(R.drawable.main_item9);
        } else {
            viewHolder.courseIm.setBackgroundResource(R.drawable.main_item_bg);
        }

        // Only advantages whose name is in listStr become tags; a null listStr shows none.
        viewHolder.linearLayout.removeAllViews();
        if (courseRecord.getAdvantages() != null && courseRecord.getAdvantages().size() > 0) {
            for (int i = 0; i < courseRecord.getAdvantages().size(); i++) {
                // Matching uses List.contains, so it compares names with equals; an advantage
                // listed twice under a matching name yields two tags.
                if (listStr != null && listStr.contains(courseRecord.getAdvantages().get(i).getName())) {
                    TextView textview = new TextView(context);
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Right margin of 5 pixels between tags.
                    ll.setMargins(0, 0, 5, 0);
                    textview.setLayoutParams(ll);
                    textview.setText(courseRecord.getAdvantages().get(i).getName());
                    // Each tag is a new TextView built in code, so its text style comes from
                    // TextView defaults and only the background is set.
                    textview.setBackground(context.getResources().getDrawable(R.drawable.ic_tag_bg));
                    viewHolder.linearLayout.addView(textview);
                }
            }
        }

        // The same view comes back for reuse, with its holder still attached as the tag.
        return convertView;
    }

    /**
     * Holds the row's child views found once at inflation; getView reaches every field through
     * here instead of searching the row again, and progressBar alone is public.
     */
    public class ViewHolder{
        TextView daGang;
        TextView courseTx;
        TextView jiaoShiTx;
        TextView schoolTx;
        TextView timeTx;
        TextView courseIm;
        ImageView mode;
        CircleImageView ivTouxiang;
        public ProgressBar progressBar;
        TextView tvNianji;
        ImageView designIcon;
        WarpLinearLayout linearLayout;
    }
}
