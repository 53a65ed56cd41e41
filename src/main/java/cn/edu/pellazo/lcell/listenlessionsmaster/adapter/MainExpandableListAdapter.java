/*
 * Shows course records as an expandable list in which every group has exactly one child row of
 * actions: view the teaching design, upload, and delete. getGroupView fills each header from the
 * record and its teacher, using fallback texts for missing values, and makes the header area
 * expand its group while collapsing the others. Uploading a local record goes through
 * saveCourseRecord, which moves every record's media into the mediaCourseRecord skeleton, posts
 * the media-free record, and reattaches the media to the server's reply with the new record ids.
 * It then hands that reply to handler, which uploads each media item as a multipart post and
 * deletes the local folder through finishMediaUpload once a shared pending count reaches zero.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.DesignActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.MainActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.MediaResource;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Record;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileJsonUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.CircleImageView;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.PullableExpandableListView;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class MainExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows, show toasts, start activities and resolve the app's files directory.
     */
    private final Context context;
    /**
     * Backing list for the groups, where group positions are indexes into it; the delete and
     * upload callbacks remove entries from it directly and then call notifyDataSetChanged.
     */
    private final List<CourseRecord> listCourseRecord;
    /**
     * The list this adapter feeds; the header click handler expands and collapses groups through
     * it.
     */
    public final PullableExpandableListView mPullableExpandableListView;
    private boolean boo = false;
    /**
     * Skeleton built by saveCourseRecord that holds the media lists split off the record being
     * posted. It is replaced on every call and read back by the POST callback using the same
     * section and record indexes.
     */
    private CourseRecord mediaCourseRecord = new CourseRecord();
    /**
     * Temporary holder for one record's media list while saveCourseRecord moves it from the posted
     * record to the skeleton.
     */
    private List<Media> listmedia = new ArrayList<>();
    /**
     * Media of the current handler message that carry a record id; it is cleared at the start of
     * each message.
     */
    private List<Media> savelistmedia = new ArrayList<>();
    /**
     * Supplies the user list that is searched when a record has a teacher id.
     */
    private ListenContext map;

    public MainExpandableListAdapter(Context context, List<CourseRecord> listCourseRecord, PullableExpandableListView mPullableExpandableListView, ListenContext map) {

        this.context = context;
        this.listCourseRecord = listCourseRecord;
        this.mPullableExpandableListView = mPullableExpandableListView;
        this.map =map;
    }

    @Override
    public int getGroupCount() {
        return listCourseRecord.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child: the action row built in getChildView.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listCourseRecord.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // getChildView reads the record from listCourseRecord by group position, so no child
        // object is needed.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which shift when a row is removed; hasStableIds reports false
        // to match.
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

    /**
     * Binds one header row. Rows are recycled, so every view that varies per record is written
     * again here, and later blocks overwrite what earlier ones set; the last assignment to each
     * view decides what is shown.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final CourseRecord courseRecord = listCourseRecord.get(groupPosition);
        final ViewHolder viewHolder;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            // Inflating with a null parent means no parent layout parameters are applied to the
            // root. The ViewHolder stored in the tag spares later binds the findViewById calls.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_content_main, null);
            viewHolder.courseIm = (TextView) convertView.findViewById(R.id.item_icon_main);//课程第一个字母

            viewHolder.courseTx = (TextView) convertView.findViewById(R.id.item_timu_main);//课程名称
            viewHolder.schoolTx = (TextView) convertView.findViewById(R.id.item_xuexiao_main);//学校
            viewHolder.jiaoShiTx = (TextView) convertView.findViewById(R.id.item_laoshi_main);//教师
            viewHolder.timeTx = (TextView) convertView.findViewById(R.id.item_tiem_main);//时间
            viewHolder.tuoZhanIm = (ImageView) convertView.findViewById(R.id.item_tuozhan_main);//图片
            viewHolder.tuoZhanRl = (RelativeLayout) convertView.findViewById(R.id.tuozhan_Rl);//整个区域加点击事件
            viewHolder.daGang = (TextView) convertView.findViewById(R.id.item_tv_dagang);//已传或者未传
            viewHolder.ivTouxiang = (CircleImageView) convertView.findViewById(R.id.main_teacher_touxiang);//头像
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }
        // Reset first so a recycled row does not keep the previous record's avatar when no photo
        // is loaded below.
        viewHolder.ivTouxiang.setImageResource(R.drawable.ic_default_user);
        // Picks the header title: a non-empty title wins, otherwise the name, otherwise "未填写". For
        // example, a title of "" with a name of "Math" shows "Math", and a null title with a null
        // name shows "未填写".
        if (courseRecord.getTitle() != null) {
                if (courseRecord.getTitle().equals("")) {
                    if (courseRecord.getName() != null) {
                        viewHolder.courseTx.setText(courseRecord.getName());

                    } else {
                        viewHolder.courseTx.setText("未填写");
                    }
                } else {
                    viewHolder.courseTx.setText(courseRecord.getTitle());
                }

            } else {
                if (courseRecord.getName() != null) {
                    viewHolder.courseTx.setText(courseRecord.getName());

                } else {
                    viewHolder.courseTx.setText("未填写");
                }
            }
        User user = null;
        // With a teacher id, the teacher is found by a linear search over map.getUsers() comparing
        // ids; user stays null when no id matches.
        if (courseRecord.getTeacherId() != null) {
            List<User> listUser = map.getUsers();
            for (User u : listUser) {
                if (u.getId().equals(courseRecord.getTeacherId())) {
                    user = u;
                    break;
                }
            }
            // This school text is always replaced by the school block further down, which sets
            // schoolTx in each of its branches.
            viewHolder.schoolTx.setText("学校:" + (user != null ? user.getSchool() : "未填写"));
            if (user != null && user.getSubject() != null && !user.getSubject().isEmpty()) {
                // The round icon shows the first character of the subject, so a subject of
                // "Chinese" shows "C"; a missing or empty subject shows "未".
                viewHolder.courseIm.setText(user.getSubject().charAt(0) + "");
            } else {
                viewHolder.courseIm.setText("未");
            }
        } else if (courseRecord.getTeacher() != null) {
            viewHolder.schoolTx.setText("学校:" + courseRecord.getTeacher().getSchool());
            String name;
            if (courseRecord.getTeacher().getNickname() == null) {
                name = "未填写";
            } else {
                name = courseRecord.getTeacher().getNickname();
            }
            viewHolder.jiaoShiTx.setText("姓名:" + name);
            if (courseRecord.getTeacher().getSubject() != null && !courseRecord.getTeacher().getSubject().isEmpty()) {
                String nameOne = courseRecord.getTeacher().getSubject().charAt(0) + "";
                viewHolder.courseIm.setText(nameOne);
            }
            if (courseRecord.getTeacher().getPhotoMedium() != null) {
                // Glide shows the default avatar while loading and on error, so a photo that fails
                // to load still leaves a picture.
                Glide.with(context).load(courseRecord.getTeacher().getPhotoMedium()).placeholder(R.drawable.ic_default_user).error(R.drawable.ic_default_user).into(viewHolder.ivTouxiang);
            } else {
                viewHolder.ivTouxiang.setImageResource(R.drawable.ic_default_user);
            }
        } else {
            viewHolder.courseIm.setText("未");
            viewHolder.ivTouxiang.setImageResource(R.drawable.ic_default_user);
        }
        //教师
        String userName;
        String subjectstr=null;
        // Second pass over the teacher object that decides the final name line and avatar. The
        // icon changes here only when the subject is non-empty; otherwise it keeps the letter
        // chosen above.
        if (courseRecord.getTeacher() != null) {
            if (courseRecord.getTeacher().getName() == null) {
                userName = "未填写";
            } else {
                userName = courseRecord.getTeacher().getName();
            }
            if (courseRecord.getTeacher().getSubject()!=null){

                       subjectstr =courseRecord.getTeacher().getSubject();

            }
            if (courseRecord.getTeacher().getPhotoMedium() != null) {
                Glide.with(context).load(courseRecord.getTeacher().getPhotoMedium()).placeholder(R.drawable.ic_default_user).error(R.drawable.ic_default_user).into(viewHolder.ivTouxiang);
            } else {
                viewHolder.ivTouxiang.setImageResource(R.drawable.ic_default_user);
            }
        } else {
            userName = "未填写";
            viewHolder.ivTouxiang.setImageResource(R.drawable.ic_default_user);
        }
        // Without a teacher object, or with a null teacher name, the line reads "姓名:未填写".
        viewHolder.jiaoShiTx.setText("姓名:" + userName);
        if (subjectstr!=null && !subjectstr.isEmpty()){
            viewHolder.courseIm.setText(subjectstr.charAt(0) + "");//课程第一个字母
        }
        //判断老师对象是否为空
        if (courseRecord.getTeacher() != null) {
            //判断学校对象是否为空
            if (courseRecord.getTeacher().getSchool() != null) {
                //判断学校是否为空
                if (courseRecord.getTeacher().getSchool().equals("")) {
                    // An empty school string is shown the same way as a missing one.
                    viewHolder.schoolTx.setText("学校:未填写");
                } else {
                    viewHolder.schoolTx.setText("学校:" + courseRecord.getTeacher().getSchool());
                }
            } else {
                viewHolder.schoolTx.setText("学校:未填写");
            }
        } else {
            viewHolder.schoolTx.setText("学校:未填写");
        }

        //时间
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The pattern gives the creation time as year-month-day with a 24-hour clock and seconds.
        // When the creation time is null, the text view is left as it was.
        if (courseRecord != null && courseRecord.getCreateTime() != null) {
            String strDate = sim.format(courseRecord.getCreateTime());
            viewHolder.timeTx.setText(strDate);

        }

        //是否已上传
        if (courseRecord.getLocal() != null) {
            // A non-null local marker labels the record as not uploaded; the child row uses the
            // same test to decide whether to show the upload action.
            viewHolder.daGang.setText("未上传");
            viewHolder.daGang.setBackgroundColor(Color.parseColor("#00c0ff"));
        } else {
            viewHolder.daGang.setText("已上传");
            viewHolder.daGang.setBackgroundColor(Color.parseColor("#00d21e"));
        }
        viewHolder.daGang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The click target is the whole header area. The listener is set anew on each bind so it
        // captures the current groupPosition.
        viewHolder.tuoZhanRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening a closed group walks every position, collapsing the others and expanding
                // this one, so after the click only this group is open. Clicking an open group
                // just closes it.
                if (!mPullableExpandableListView.isGroupExpanded(groupPosition)) {
                    for (int i = 0; i < listCourseRecord.size(); i++) {
                        if (groupPosition != i) {
                            mPullableExpandableListView.collapseGroup(i);
                        } else {
                            mPullableExpandableListView.expandGroup(i);
                        }
                    }
                } else {
                    mPullableExpandableListView.collapseGroup(groupPosition);
                }
            }
        });
        return convertView;
    }

    /**
     * Binds the action row under a group. The three listeners are set again on each call so they
     * capture the current groupPosition.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final CourseRecord record = listCourseRecord.get(groupPosition);

        final MyViewHolder myViewHolder;

        if (convertView == null) {
            // Unlike the header, this row is inflated against the parent without attaching, so its
            // layout parameters come from the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.expandablelistview_child_normal_main, parent, false);
            myViewHolder = new MyViewHolder();
            myViewHolder.jiaoXueSheJiLl = (LinearLayout) convertView.findViewById(R.id.jiaoxuesheji);//查看教学设计
            myViewHolder.shangChuanLl = (LinearLayout) convertView.findViewById(R.id.shangchuan);//上传
            myViewHolder.deleteLl = (LinearLayout) convertView.findViewById(R.id.delete);//删除

            convertView.setTag(myViewHolder);
        } else {
            myViewHolder = (MyViewHolder) convertView.getTag();
        }

        //如果教学设计为空,不显示
        if (listCourseRecord.get(groupPosition).getTeachingDesignId() == null) {
            // The design action is hidden when the record has no teaching design id.
            myViewHolder.jiaoXueSheJiLl.setVisibility(View.GONE);
        } else {
            myViewHolder.jiaoXueSheJiLl.setVisibility(View.VISIBLE);
        }

        //已经上传不显示
        if (listCourseRecord.get(groupPosition).getLocal() == null) {
            // The upload action is shown only for records with a non-null local marker.
            myViewHolder.shangChuanLl.setVisibility(View.GONE);
        } else {
            myViewHolder.shangChuanLl.setVisibility(View.VISIBLE);
        }

        myViewHolder.jiaoXueSheJiLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String designId = listCourseRecord.get(groupPosition).getTeachingDesignId();
                // The id is read at click time. An empty id is rejected as well, although the
                // visibility check above hides the action only for null.
                if (designId == null || designId.equals("")) {
                    Toast.makeText(context, "无教学设计", Toast.LENGTH_SHORT).show();
                } else {
                    Intent jiaoXueIn = new Intent(context, DesignActivity.class);
                    // DesignActivity receives the teaching design id under the key "listenId".
                    jiaoXueIn.putExtra("listenId", designId);
                    context.startActivity(jiaoXueIn);
                }
            }
        });

        myViewHolder.shangChuanLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //本地数据,联网上传
                if (listCourseRecord.get(groupPosition).getLocal() != null) {


                    // Local records are uploaded through saveCourseRecord after a network check;
                    // the dialog opened here is dismissed by the handler once the record post has
                    // succeeded.
                    if (Util.isNetworkAvailable(context)) {
                        DialogUtils.show(context);
                        saveCourseRecord(listCourseRecord.get(groupPosition), groupPosition);
                    } else {
                        Toast.makeText(context, "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (Util.isNetworkAvailable(context)) {
                        DialogUtils.show(context);
                        // Other records are sent again with a PUT to their course path, and both
                        // callbacks close the dialog.
                        TemplateManager.getRestOperations().putAsync("/tingke/course/" + listCourseRecord.get(groupPosition).getId(), listCourseRecord.get(groupPosition), new Callback<Void>() {
                            @Override
                            public void onResponse(Void response) {
                                Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
                                DialogUtils.dismiss();
                            }

                            @Override
                            public void onFailure(ServiceException e) {
                                Toast.makeText(context, "网络好像有点问题哦...", Toast.LENGTH_SHORT).show();
                                DialogUtils.dismiss();
                            }
                        });
                    } else {
                        Toast.makeText(context, "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        myViewHolder.deleteLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown before either branch, and every outcome below dismisses it.
                DialogUtils.show(context);
                //如果没有文件,删除数据库内容
                if (listCourseRecord.get(groupPosition).getFileName() == null) {
                    // A record without a file name is deleted with a DELETE request to its course
                    // path, and its list entry is removed only after that request succeeds. No
                    // network check is made first.
                    final CourseRecord deleted = listCourseRecord.get(groupPosition);
                    TemplateManager.getRestOperations().deleteAsync("/tingke/course/" + listCourseRecord.get(groupPosition).getId(), new Callback<Void>() {
                        @Override
                        public void onResponse(Void response) {
                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();

                            // Removes the record that was clicked, wherever it now sits.
                            listCourseRecord.remove(deleted);
                            notifyDataSetChanged();
                            DialogUtils.dismiss();

                        }

                        @Override
                        public void onFailure(ServiceException e) {

                            Toast.makeText(context, "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
                            DialogUtils.dismiss();
                        }
                    });
                } else {
                    // A record with a file name is kept in a folder of that name under the app's
                    // files directory. That folder is deleted and the row removed at once, without
                    // any request.
                    String path = context.getFilesDir().getAbsolutePath() + "/" + listCourseRecord.get(groupPosition).getFileName();
                    File file = new File(path);
                    FileJsonUtil.deleteFolder(file);
                    // Removal by index matches the clicked row because it happens within the click
                    // itself, before any other change to the list.
                    listCourseRecord.remove(groupPosition);
                    notifyDataSetChanged();
                    Toast.makeText(context, "删除本地数据成功", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismiss();
                }


            }
        });


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the action row receive selection.
        return true;
    }

    /**
     * Holds the header row's views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView courseIm;//课程第一个字母
        TextView courseTx;//课程名称
        TextView schoolTx;//学校
        TextView jiaoShiTx;//教师
        TextView timeTx;//时间
        ImageView tuoZhanIm;//图片
        RelativeLayout tuoZhanRl;//整个区域加点击事件
        TextView daGang;//已传或者未传
        CircleImageView ivTouxiang;//头像
    }

    /**
     * Holds the three action areas of the child row.
     */
    class MyViewHolder {
        LinearLayout jiaoXueSheJiLl;
        LinearLayout shangChuanLl;
        LinearLayout deleteLl;
    }

    /**
     * Uploads a local record in two stages. It detaches every record's media into the
     * mediaCourseRecord skeleton, leaving the passed record with null media, and then posts that
     * record. On success, the media are reattached to the server's reply and the reply goes to
     * handler for the media uploads. position must still index the same record in
     * listCourseRecord, since the folder path and the row to remove are taken from it.
     */
    private void saveCourseRecord(CourseRecord courseRecord, final int position) {

        if (courseRecord != null) {
            // A fresh skeleton per call keeps media from an earlier upload out of this one.
            mediaCourseRecord = new CourseRecord();
            //声明多媒体集合
            List<Media> listMedia = new ArrayList<>();
            //声明记录集合
            List<Record> listRecord = new ArrayList<>();
            //声明记录分区
            List<CourseRecordSection> listCourseRecordSection = new ArrayList<>();

            //按原记录的结构创建分区、记录和多媒体的占位对象
            if (courseRecord.getSections() != null) {
                // The skeleton mirrors the record's shape, with one empty section per source
                // section and one empty Record per source record. A section with three records
                // gives a skeleton section with three Records, so the later passes can address it
                // with the same i and j.
                for (int i = 0; i < courseRecord.getSections().size(); i++) {
                    CourseRecordSection c = new CourseRecordSection();
                    listCourseRecordSection.add(c);
                    //判断记录标准
                    if (courseRecord.getSections().get(i).getRecords() != null) {
                        //遍历记录集合
                        for (int j = 0; j < courseRecord.getSections().get(i).getRecords().size(); j++) {
                            Record r = new Record();
                            listRecord.add(r);
                            // The same listRecord object is set on the section for each record;
                            // the new list assigned after the record loop keeps the next section
                            // separate.
                            listCourseRecordSection.get(i).setRecords(listRecord);
                            //判断多媒体集合
                            if (courseRecord.getSections().get(i).getRecords().get(j).getMedia() != null) {
                                if (courseRecord.getSections().get(i).getRecords().get(j).getMedia().size() > 0) {
                                    //遍历多媒体集合
                                    for (int k = 0; k < courseRecord.getSections().get(i).getRecords().get(j).getMedia().size(); k++) {
                                        Media me = new Media();
                                        listMedia.add(me);
                                        // Placeholder media only give the skeleton record a list,
                                        // which the second pass replaces with the real media list.
                                        listRecord.get(j).setMedia(listMedia);
                                        listCourseRecordSection.get(i).setRecords(listRecord);
                                    }
                                }
                            }
                        }
                        //清空多媒体集合
                        listMedia = new ArrayList<>();

                        //清空记录集合
                        listRecord = new ArrayList<>();
                    } else {
                        //清空多媒体集合
                        listMedia = new ArrayList<>();
                        //清空记录集合
                        listRecord = new ArrayList<>();
                    }

                }

            }
            mediaCourseRecord.setSections(listCourseRecordSection);

            //记录多媒体,并且将multimedia属性设置为null
            if (courseRecord.getSections() != null) {
                if (courseRecord.getSections().size() > 0) {
                    for (int i = 0; i < courseRecord.getSections().size(); i++) {
                        if (courseRecord.getSections().get(i).getRecords() != null) {
                            //遍历记录集合
                            for (int j = 0; j < courseRecord.getSections().get(i).getRecords().size(); j++) {

                                if (courseRecord.getSections().get(i).getRecords().get(j).getMedia() != null) {
                                    // Moves the media list: the skeleton record takes the original
                                    // list and the posted record's media is set to null, so the
                                    // POST body carries no media. The passed record itself is left
                                    // without media references.
                                    listmedia = courseRecord.getSections().get(i).getRecords().get(j).getMedia();

                                    courseRecord.getSections().get(i).getRecords().get(j).setMedia(null);
                                    Log.e("TAG","SAVEmedia:"+mediaCourseRecord.toString());
                                    //为空后添加进临时对象
                                    mediaCourseRecord.getSections().get(i).getRecords().get(j).setMedia(listmedia);
                                    Log.e("TAG","SAVEmedia:"+mediaCourseRecord.toString());
                                    if (listmedia != null) {
                                        for (Media m : listmedia) {
                                            Log.e("TAG","SAVEmedia:"+m.toString());
                                        }
                                    }


                                }
                            }
                        }

                    }
                }
            }

            // The row is removed once the POST succeeds, and the local files are deleted after the
            // media uploads end. A failed POST shows a toast and keeps both.
            final String path = context.getFilesDir().getAbsolutePath() + "/" + listCourseRecord.get(position).getFileName();
            // Captured as an object so the callback removes this record even if rows have shifted
            // before the reply arrives.
            final CourseRecord localRecord = listCourseRecord.get(position);

            // The reply is indexed with the skeleton's i and j, so it has to come back with its
            // sections and records in the same order and count as the posted record.
            TemplateManager.postAsync("/tingke/courses", courseRecord, CourseRecord.class, new CallbackAdapter<CourseRecord>() {
                @Override
                public void onResponse(CourseRecord response) {

                    Message msg = new Message();


                    if (mediaCourseRecord != null && mediaCourseRecord.getSections() != null) {
                        for (int i = 0; i < mediaCourseRecord.getSections().size(); i++) {
                            if (mediaCourseRecord.getSections().get(i).getRecords() != null) {
                                for (int j = 0; j < mediaCourseRecord.getSections().get(i).getRecords().size(); j++) {
                                    if (mediaCourseRecord.getSections().get(i).getRecords().get(j).getMedia() != null) {
                                        for (Media m : mediaCourseRecord.getSections().get(i).getRecords().get(j).getMedia()) {
                                            // Only media with a non-empty type trigger the copy.
                                            // The whole skeleton list for that record is then set
                                            // on the reply's record, and each item in it gets that
                                            // record's server id, which the handler uses to build
                                            // the upload path.
                                            if (m.getType() != null&&!m.getType().equals("")) {
                                                response.getSections().get(i).getRecords().get(j).setMedia(mediaCourseRecord.getSections().get(i).getRecords().get(j).getMedia());

                                                for (int k = 0; k < response.getSections().get(i).getRecords().get(j).getMedia().size(); k++) {
                                                    response.getSections().get(i).getRecords().get(j).getMedia().get(k).setRecordId(response.getSections().get(i).getRecords().get(j).getId());

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    listCourseRecord.remove(localRecord);
                    notifyDataSetChanged();
                    // The message carries the local folder path in its data bundle, 0 in arg1 to
                    // select the media case in handler, the reply with media attached in obj, and
                    // the original position in arg2.
                    msg.getData().putString("path", path);
                    msg.arg1 = 0;
                    msg.obj = response;
                    msg.arg2 = position;
                    // sendMessage queues the media stage on the handler's looper rather than
                    // running it inside this callback.
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(ServiceException t) {
                    // The base adapter's failure handling runs before the toast.
                    super.onFailure(t);
                    Toast.makeText(context, "网络好像有点问题哦...", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Counts one media upload as ended, whether it succeeded or not. pending is a one-element
     * array so that every anonymous callback decrements the same counter; at zero or below, the
     * local folder is deleted. With three media, the third call takes it from 1 to 0 and deletes
     * the folder; with none, the single direct call takes it from 0 to -1, which also deletes it.
     */
    private void finishMediaUpload(int[] pending, String folderPath) {
        pending[0]--;
        // A null path, as when the message bundle has no "path" entry, skips the deletion.
        if (pending[0] <= 0 && folderPath != null) {
            FileJsonUtil.deleteFolder(new File(folderPath));
        }
    }

    /**
     * 处理多媒体信息集合
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // Runs on the looper of the thread that created the adapter, because the Handler was built
        // without an explicit Looper. Returning false also lets the Handler's own handleMessage
        // run.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                final int position1 = msg.arg2;
                CourseRecord  courseRecord1 =(CourseRecord)msg.obj;
                final String folderPath = msg.getData().getString("path");
                // Collects every media item whose record id is non-empty, meaning those given a
                // server record id in the POST callback.
                savelistmedia.clear();

                    if (courseRecord1.getSections()!= null) {
                        for (int i = 0; i < courseRecord1.getSections().size(); i++) {
                            if (courseRecord1.getSections().get(i).getRecords() != null) {
                                for (int j = 0; j < courseRecord1.getSections().get(i).getRecords().size(); j++) {
                                    if (courseRecord1.getSections().get(i).getRecords().get(j).getMedia() != null) {
                                        for (Media m : courseRecord1.getSections().get(i).getRecords().get(j).getMedia()) {
                                            if (!m.getRecordId().equals("")) {
                                                savelistmedia.add(m);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The counter starts at the number of media to send. Each item ends with
                    // exactly one finishMediaUpload call, on construction failure, on reply or on
                    // failure, so the folder is removed only after all of them have ended.
                    final int[] pending = {savelistmedia.size()};
                    // With nothing to upload, the folder is deleted right away.
                    if (pending[0] == 0) {
                        finishMediaUpload(pending, folderPath);
                    }
                    for (int i = 0; i < savelistmedia .size(); i++) {

                        MediaResource mediaResource;
                        try {
                            // MediaResource wraps the media item for the multipart file part. If
                            // building it throws, the item is logged and counted as ended so the
                            // folder can still be deleted.
                            mediaResource = new MediaResource( savelistmedia .get(i));
                        } catch (Exception e1) {

                            Log.e("TAG", "media:" +  savelistmedia .get(i).getFile());
                            Log.e("TAG", "MediaResource报错" + e1.getMessage());
                            finishMediaUpload(pending, folderPath);
                            continue;
                        }
                        MultiValueMap<String, Object> params = new LinkedMultiValueMap<>();

                        HttpHeaders header = new HttpHeaders();
                        // The part's content type follows the media type: photo and doodle as
                        // JPEG, audio as audio/mp3, video as video/3gpp. Any other type leaves the
                        // content type unset.
                        if ( "photo".equals(savelistmedia .get(i).getType()) || "doodle".equals(savelistmedia .get(i).getType())) {
                            header.setContentType(MediaType.IMAGE_JPEG);
                        } else  if ( "audio".equals(savelistmedia .get(i).getType())) {
                            header.setContentType(MediaType.parseMediaType("audio/mp3"));

                        }else if ( "video".equals(savelistmedia .get(i).getType())) {
                            header.setContentType(MediaType.parseMediaType("video/3gpp"));
                        }
                        HttpEntity<MediaResource> part = new HttpEntity<>(mediaResource, header);
                        // The multipart form has three fields: file, type and seconds.
                        params.add("file", part);
                        params.add("type", savelistmedia .get(i).getType());
                        params.add("seconds", savelistmedia .get(i).getSeconds());
                        Log.e("TAG", "媒体上传前");
                        // Each item is posted to the media path of its own server record.
                        TemplateManager.postAsync("/tingke/records/" + savelistmedia .get(i).getRecordId() + "/media", params, Media.class, new CallbackAdapter<Media>() {
                            @Override
                            public void onResponse(Media response) {
                                Log.e("TAG", "啦啦啦啦啦啦啦" + response.toString());
                                finishMediaUpload(pending, folderPath);

                            }

                            @Override
                            public void onFailure(ServiceException t) {
                                Log.e("TAG", "Exception:" + t.getMessage(), t);
                                t.printStackTrace();

                                Toast.makeText(context, "媒体提交失败", Toast.LENGTH_SHORT).show();
                                // A failed item counts as ended just like a success, so it also
                                // brings the folder deletion closer.
                                finishMediaUpload(pending, folderPath);
                            }
                        });

                    }


                // The dialog closes and MainActivity starts as soon as the uploads are queued,
                // without waiting for their replies.
                DialogUtils.dismiss();

                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
            }
            return false;
        }
    });
}
