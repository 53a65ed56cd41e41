/*
 * Shows course records as rows of an Android list and runs the upload of a locally stored record
 * and its media to a server. getView fills each recycled row with a subject badge, a title, a
 * teacher line, a start time and an upload state label or progress bar, and sample records get
 * their own colours. An upload starts at initSaveCourseRecord, which checks the record's fields
 * and posts it to a test endpoint. On success saveCourseRecord moves the media out, posts the
 * record, puts the media back into the server's reply and passes it through the Handler to
 * saveCrMedia, which writes it to a new time-stamped local file. uploadCourseRecord sends one
 * media list an item at a time and signals the Handler when the list ends. The fields
 * mediaCourseRecord, savelistmedia, listmedia and count1 carry state between these calls and their
 * callbacks.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.progressbar.BGAProgressBar;
import cn.edu.pellazo.lcell.listenlessionsmaster.MainActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.MediaResource;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Record;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Score;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.local.LocalUser;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileJsonUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.StringUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.RingProgressBar.SquareProgressBar;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import io.realm.Realm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Holds the displayed list and the upload state. It opens the default Realm when it is constructed
 * and keeps that instance for later local saves.
 */
public class MainListviewAdapter extends BaseAdapter {

    /**
     * Set through setDownArrowClick. The arrow listener in getView calls it with no null check, so
     * it must be set before the arrow on a non-sample row can be tapped.
     */
    public DownArrowClick mDownArrowClick;

    /**
     * Set true by uploadCourseRecord when it is given a null or empty media list.
     */
    private boolean  booCourseMedia;// 是否上传过媒体文件

    private boolean booMedia;
    /**
     * A skeleton that mirrors the sections and records of the record being uploaded and holds
     * their media lists while the record is posted without them. Both post callbacks read it by
     * the same section and record indexes. It is replaced at the start of every saveCourseRecord
     * call, so all uploads on this adapter share one skeleton.
     */
    private CourseRecord mediaCourseRecord = new CourseRecord();
    /**
     * Replaced in every saveCrMedia call with a helper bound to the newly generated file name.
     */
    private FileJsonUtil fileJsonUtil;

    // 媒体集合
    private List<Media> listmedia = new ArrayList<>();

    /**
     * Media to attach to a record before it is saved locally. It is rebuilt both in the Handler's
     * success branch and in the post failure callback.
     */
    private List<Media> savelistmedia = new ArrayList<>();

    // 课程记录集合
    private List<CourseRecord> listCourseRecord;

    /**
     * Supplies the user list that getView searches by teacher id for remote records. It may be
     * null, and the lookup is then skipped.
     */
    private ListenContext map;
    /**
     * Used to inflate rows, resolve drawables, start MainActivity, show dialogs and toasts, and
     * find the app's files directory.
     */
    private final Context context;

    /**
     * Created times already seen while saveCourseRecord counts media. It is cleared at the start
     * of each call.
     */
    private Set<Date> mapDateTag = new HashSet<Date>();
    /**
     * The default Realm instance, opened on the thread that builds the adapter. saveCrMedia uses
     * it to add a LocalUser row for every locally saved file name.
     */
    private Realm realm=Realm.getDefaultInstance();

    // 媒体上传完成计数
    final  AtomicInteger count1=new AtomicInteger();
    /**
     * The period code from the constructor. addData stores a new code but does not filter the new
     * list with it.
     */
    private  String mDate;

    /**
     * Formats row start times. SimpleDateFormat keeps internal state, so it is used only from
     * getView.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Keeps the list the caller passed in and, for a known period code, removes local records that
     * started before the cutoff. Records with no local marker stay whatever their age. Example:
     * with "7d" the cutoff is now minus 7 days, so a local record that started 10 days ago is
     * removed and a remote record from last year is kept. The caller's list is changed in place
     * through its iterator.
     */
    public MainListviewAdapter(Context context,
                               List<CourseRecord> listCourseRecord, ListenContext map, String mDate1) {
        super();
        this.context = context;
        this.mDate = mDate1;
        // A null, empty or "0" code skips filtering. A code that no case below matches leaves the
        // cutoff at the current time.
        if (mDate != null && !mDate.equals("") && !mDate.equals("0")) {

            Date dateNow = new Date();
            Calendar cal = Calendar.getInstance();

            cal.setTime(new Date());
            // Each case moves the calendar back by its period. For example, "12M" moves back one
            // year and "3M" moves back three months.
            switch (mDate) {
                case "7d":

                    cal.add(Calendar.DAY_OF_MONTH, -7);
                    break;
                case "1M":
                    cal.add(Calendar.MONTH, -1);
                    break;
                case "3M":
                    cal.add(Calendar.MONTH, -3);
                    break;
                case "6M":
                    cal.add(Calendar.MONTH, -6);
                    break;
                case "12M":
                    cal.add(Calendar.YEAR, -1);
                    break;
            }

            Date dateBefore = cal.getTime();
            Iterator<CourseRecord> iterCourseRecord = listCourseRecord.iterator();
            while (iterCourseRecord.hasNext()) {
                CourseRecord cr = iterCourseRecord.next();
                // Only records that carry a local marker are subject to the age cutoff.
                if (cr.getLocal() != null) {
                    // The start time is compared in epoch milliseconds against the cutoff.
                    if (cr.getStartTime() < dateBefore.getTime()) {
                        iterCourseRecord.remove();
                    }
                }
            }
            this.listCourseRecord = listCourseRecord;
            this.map = map;
        } else {
            this.listCourseRecord = listCourseRecord;
            this.map = map;
        }
    }

    /**
     * Replaces the list, context and period code, then redraws. The date filter from the
     * constructor is not applied here.
     */
    public void addData(List<CourseRecord> listCourseRecord,
                        ListenContext map, String mDate) {
        this.mDate = mDate;
        this.map = map;
        this.listCourseRecord = listCourseRecord;
        this.notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // The row count follows the current list, so any removal from it must be followed by
        // notifyDataSetChanged, as the upload callback does.
        return listCourseRecord.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Runs getView and throws away the returned view. When a recycled row that holds a ViewHolder
     * tag is passed in, this rebinds that row in place, for example to refresh its progress bar.
     * When null is passed, a new row is inflated and lost.
     */
    public void notiItemView(int position1, View convertView, ViewGroup parent) {
        getView(position1, convertView, parent);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position,
                        View convertView, final ViewGroup parent) {

        // Every bind reads the live list, so the list must not shrink between getCount and
        // getView.
        final CourseRecord courseRecord = listCourseRecord.get(position);

        ViewHolder viewHolder;
        // 判断view是否为空
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so any layout params on the layout's root are not applied.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_content_main, null);

            // 课程记录缩写
            viewHolder.courseIm = (TextView) convertView
                    .findViewById(R.id.item_icon_main);
            // 课程记录名称
            viewHolder.courseTx = (TextView) convertView
                    .findViewById(R.id.item_timu_main);
            // 课程记录上课时间
            viewHolder.timeTx = (TextView) convertView
                    .findViewById(R.id.item_tiem_main);

            viewHolder.daGang = (TextView) convertView
                    .findViewById(R.id.item_tv_dagang);
            // 年级
            viewHolder.tvNianji = (TextView) convertView
                    .findViewById(R.id.item_nianji);
            // 教学设计的标示
            viewHolder.designIcon = (ImageView) convertView
                    .findViewById(R.id.design_icon);
            // 下拉箭头
            viewHolder.ivDownArrow = (ImageView) convertView
                    .findViewById(R.id.item_down);
            //上传进度条
            viewHolder.bgaProgressBar = (BGAProgressBar) convertView.findViewById(R.id.item_pb_uploading);
            viewHolder.progressBar = (SquareProgressBar) convertView.findViewById(R.id.item_progress_bar_uploading);
            //置顶与案例标示
            viewHolder.tvTop = (TextView) convertView.findViewById(R.id.tv_item_top);
            viewHolder.tvCase = (TextView) convertView.findViewById(R.id.tv_case);
            viewHolder.viewBg =  convertView.findViewById(R.id.view_bg);
            // Styled once at creation. A recycled row keeps this styling, so it is not set again
            // on later binds.
            viewHolder.progressBar.setColor("#7095F7");
            viewHolder.progressBar.setWidth(2);
            viewHolder.progressBar.setBackColor("#D1DEFF");
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 下拉箭头点击回调
        viewHolder.ivDownArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mDownArrowClick.downArrowClick(view, position);
            }
        });

        // Sample rows use accent-coloured text, hide the arrow, design icon, progress bar and
        // pinned label, and show the case label over a background view. The state label is made
        // invisible rather than gone, so it still takes up its space.
        if (courseRecord.isSample()) {
            viewHolder.courseTx.setTextColor(Color.parseColor("#7297F4"));
            viewHolder.tvNianji.setTextColor(Color.parseColor("#7297F4"));
            viewHolder.timeTx.setTextColor(Color.parseColor("#7297F4"));

            viewHolder.ivDownArrow.setVisibility(View.GONE);
            viewHolder.daGang.setVisibility(View.INVISIBLE);
            viewHolder.designIcon.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.tvTop.setVisibility(View.GONE);
            viewHolder.viewBg.setVisibility(View.VISIBLE);
            viewHolder.tvCase.setVisibility(View.VISIBLE);


        } else {

            // Every colour and visibility that the sample branch changes is set back here, because
            // the recycled view may have last shown a sample row.
            viewHolder.courseTx.setTextColor(Color.parseColor("#333333"));
            viewHolder.tvNianji.setTextColor(Color.parseColor("#666666"));
            viewHolder.timeTx.setTextColor(Color.parseColor("#999999"));

            viewHolder.ivDownArrow.setVisibility(View.VISIBLE);
            viewHolder.daGang.setVisibility(View.VISIBLE);
            viewHolder.viewBg.setVisibility(View.GONE);
            viewHolder.tvCase.setVisibility(View.GONE);
            // The pinned label appears only for sort values from 1 to 999998. Zero, negative
            // values and 999999 or more hide it.
            if(courseRecord.getSort()>0 && courseRecord.getSort()<999999){
                viewHolder.tvTop.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tvTop.setVisibility(View.GONE);
            }
            // While uploading, the progress bar replaces the state label. The percentage uses
            // integer division. For example, 3 of 4 media uploaded gives 300 / 4 = 75. The total
            // is the count that saveCourseRecord stores.
            if(courseRecord.isUploading()) {

                viewHolder.daGang.setVisibility(View.INVISIBLE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                int progress = (courseRecord.getUploadMediaCount() * 100) / courseRecord.getTotalMediaCount();
                viewHolder.progressBar.setProgress(progress);
            }else{
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.daGang.setVisibility(View.VISIBLE);
            }


               String designId = courseRecord.getTeachingDesignId();
            // The design icon appears only when the record has a non-empty teaching design id.
            if (designId == null || designId.equals("") || designId == "") {
                viewHolder.designIcon.setVisibility(View.GONE);
            } else {
                viewHolder.designIcon.setVisibility(View.VISIBLE);
            }

            // The state label has this priority: a local marker shows "not uploaded", then the
            // uploading flag shows "uploading", and anything else shows "uploaded" with its own
            // colour and background.
            if (courseRecord.getLocal() != null) {
                viewHolder.daGang.setText("未上传");
                viewHolder.daGang.setTextColor(Color.parseColor("#FFFFFF"));
                viewHolder.daGang.setBackgroundResource(R.drawable.main_cr_bc_modebg);
            }else if(courseRecord.isUploading()){
                viewHolder.daGang.setText("上传中");
                viewHolder.daGang.setTextColor(Color.parseColor("#FFFFFF"));
                viewHolder.daGang.setBackgroundResource(R.drawable.main_cr_uploading_modebg);
            } else{
                viewHolder.daGang.setText("已上传");
                viewHolder.daGang.setTextColor(Color.parseColor("#7297F4"));
                viewHolder.daGang.setBackgroundResource(R.drawable.main_cr_sc_modebg);
            }


        }
        // 课程记录名称
        viewHolder.courseTx.setText(Util.getCrName(courseRecord));


        // Picks the user for the teacher line. Records with a design id use the lesson teacher if
        // set, otherwise the teacher. Other records search the context's users when they are
        // remote and not samples, and use the record's teacher otherwise.
        User user = new User();
        if (courseRecord.getTeachingDesignId() != null) {

            if (courseRecord.getLessonTeacher() != null) {
                user = courseRecord.getLessonTeacher();
            } else {
                user = courseRecord.getTeacher();
            }
        } else {
            // The search compares each user's id with the record's teacher id and stops at the
            // first match. With no match or no user list, user stays the empty User created above.
            if (courseRecord.getTeacherId() != null
                    && !courseRecord.isSample()
                    && courseRecord.getLocal() == null) {
                if (map != null && map.getUsers() != null) {
                    List<User> listUser = map.getUsers();
                    Iterator<User> iterator = listUser.iterator();
                    while (iterator.hasNext()) {
                        User user1 = iterator.next();
                        if (user1.getId().equals(courseRecord.getTeacherId())) {
                            user = user1;
                            break;
                        }
                    }
                }
            } else {
                // When the teacher is null, user stays the empty User rather than becoming null.
                if (courseRecord.getTeacher() != null) {
                    user = courseRecord.getTeacher();
                }
            }
        }

        if (user != null) {
            // Builds "name | semester | school", leaving out any null part after the name. The
            // name goes through getUsername, so an empty User gives " | " followed by whatever
            // parts are present.
            String strTeacherInfo = getUsername(Util.getUserName(user)) + " | ";
            if (user.getSemester() != null) {
                strTeacherInfo += user.getSemester() + " | ";
            }
            if (user.getSchool() != null) {
                strTeacherInfo += user.getSchool();
            }
            viewHolder.tvNianji.setText(strTeacherInfo);
        }

        if (courseRecord != null) {
            // The badge text is the first character of the subject name, or empty when the subject
            // or its name is missing or empty.
            if (courseRecord.getSubject() != null
                    && courseRecord.getSubject().getName() != null && !courseRecord.getSubject().getName().isEmpty()) {
                viewHolder.courseIm.setText(""
                        + courseRecord.getSubject().getName().substring(0, 1));
            } else {
                viewHolder.courseIm.setText("");
            }

            // The start time is shown in the yyyy-MM-dd HH:mm:ss pattern of sdf, or left blank
            // when it is null.
            if (courseRecord.getStartTime() != null)
                viewHolder.timeTx.setText(sdf.format(courseRecord
                        .getStartTime()));
            else
                viewHolder.timeTx.setText("");
        }
        // "1" is a value that no case matches, so an empty badge falls through to the default
        // drawable.
        String strSubject = "1";
        if (viewHolder.courseIm.getText().toString().trim() != null
                && !viewHolder.courseIm.getText().toString().trim()
                .equals("")) {
            strSubject = viewHolder.courseIm.getText().toString();
        }

        // The badge's single character chooses a subject drawable. Any character not listed,
        // including "1", gets the generic drawable.
        switch (strSubject) {
            case "语":

                viewHolder.courseIm.setBackground(context.getResources()
                        .getDrawable(R.drawable.ic_yuwen));
                break;
            case "数":
                viewHolder.courseIm.setBackground(context.getResources()
                        .getDrawable(R.drawable.ic_shuxue));
                break;
            case "英":
                viewHolder.courseIm.setBackground(context.getResources()
                        .getDrawable(R.drawable.ic_yingyu));
                break;
            case "政":
                viewHolder.courseIm.setBackground(context.getResources()
                        .getDrawable(R.drawable.ic_zhengzhi));
                break;
            case "化":
                viewHolder.courseIm.setBackground(context.getResources()
                        .getDrawable(R.drawable.ic_huaxue));
                break;
            case "生":
                viewHolder.courseIm.setBackground(context.getResources()
                        .getDrawable(R.drawable.ic_shengwu));
                break;
            case "历":
                viewHolder.courseIm.setBackground(context.getResources()
                        .getDrawable(R.drawable.ic_lishi));
                break;
            case "地":
                viewHolder.courseIm.setBackground(context.getResources()
                        .getDrawable(R.drawable.ic_dili));
                break;
            case "物":
                viewHolder.courseIm.setBackground(context.getResources()
                        .getDrawable(R.drawable.ic_wuli));
                break;

            default:
                viewHolder.courseIm.setBackground(context.getResources()
                        .getDrawable(R.drawable.ic_other_subjct));
                break;
        }

        return convertView;
    }

    /**
     * Caches a row's child views. It is stored as the row's tag and read back when the list
     * recycles the row.
     */
    public class ViewHolder {

        TextView courseIm;
        TextView courseTx;
        TextView daGang;
        TextView tvNianji;
        BGAProgressBar bgaProgressBar;
        ImageView ivDownArrow;
        TextView timeTx;
        // 教学设计的标示
        ImageView designIcon;
        SquareProgressBar progressBar;
        TextView tvTop;
        TextView tvCase;
        View viewBg;



    }

    /**
     * Created with no Looper argument, so it delivers on the Looper of the thread that builds the
     * adapter. Upload callbacks use it to hand results to that thread. arg1 0 carries the server's
     * course record in obj, and arg1 66 marks the end of one media list.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // arg1 0 means the course record POST succeeded. Only media that already carry a
            // recordId are collected for local saving. savelistmedia is reset here before it is
            // filled, and also in the failure callback of saveCourseRecord.
            if (msg.arg1 == 0) {// 课程记录上传成功
                CourseRecord courseRecord = (CourseRecord) msg.obj;
                savelistmedia = new ArrayList<>();
                if (courseRecord.getSections() != null) {// 保存媒体信息
                    for (int i = 0; i < courseRecord.getSections().size(); i++) {
                        if (courseRecord.getSections().get(i).getRecords() != null) {
                            for (int j = 0; j < courseRecord.getSections().get(i).getRecords().size(); j++) {
                                if (courseRecord.getSections().get(i).getRecords().get(j).getMedia() != null) {
                                    for (Media media : courseRecord.getSections().get(i).getRecords().get(j).getMedia()) {
                                        if (media.getRecordId() != null)
                                            savelistmedia.add(media);
                                    }
                                }
                            }
                        }
                    }
                }
                // The progress dialog shown by initSaveCourseRecord is dismissed before any local
                // save.
                DialogUtils.dismiss();
                // Only when some media got a record id is the reply marked as uploading and saved
                // locally with those media attached. A record with none is not saved again.
                if (savelistmedia.size() > 0) {
                    courseRecord.setSavelistmedia(savelistmedia);
                    courseRecord.setUploading(true);
                    saveCrMedia(courseRecord);
                }

                // 上传成功,将当前上传页面置为首页
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
                Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();

            } else if (msg.arg1 == 66) {// 媒体文件上传结束
                // The dialog closes and MainActivity restarts only when count1 is exactly 2 as a
                // 66 message is handled. count1 grows by one each time a media list in
                // uploadCourseRecord ends, whether it was null, empty or emptied by uploads.
                if (count1.get()==2) {// 是否全部上传完成
                    DialogUtils.dismiss();
                    // 上传成功,将当前上传页面置为首页
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                }
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing by default.
            return false;
        }
    });


    /**
     * 上传课程纪录json文件
     *
     * @param courseRecord
     * @param position
     */
    public void saveCourseRecord(final CourseRecord courseRecord, final int position) {

        // A null record does nothing. No dialog is dismissed and no callback runs.
        if (courseRecord != null) {

            // Counts media with distinct created times. It becomes the total that getView's
            // progress percentage divides by.
            int totalSize = 0;
            mapDateTag.clear();
            // A fresh skeleton for this upload. Its sections and records line up by index with the
            // real record, so later code can use the same (i, j) in both.
            mediaCourseRecord = new CourseRecord();
            List<Media> listMedia = new ArrayList<>();
            List<Record> listRecord = new ArrayList<>();
            List<CourseRecordSection> listCourseRecordSection = new ArrayList<>();
            // First pass. It builds one empty section per real section, one empty Record per real
            // record, and one placeholder Media per real media item. The placeholders only size
            // the lists, because the second pass replaces them with the real media lists.
            if (courseRecord.getSections() != null) {
                for (int i = 0; i < courseRecord.getSections().size(); i++) {

                    CourseRecordSection courseRecordSection = new CourseRecordSection();
                    listCourseRecordSection.add(courseRecordSection);
                    if (courseRecord.getSections().get(i).getRecords() != null) {
                        for (int j = 0; j < courseRecord.getSections().get(i)
                                .getRecords().size(); j++) {
                            Record record = new Record();
                            listRecord.add(record);
                            // The same record list object is set on the section again after each
                            // record is added, so the section always points at the growing list.
                            listCourseRecordSection.get(i).setRecords(
                                    listRecord);
                            if (courseRecord.getSections().get(i).getRecords()
                                    .get(j).getMedia() != null) {
                                if (courseRecord.getSections().get(i)
                                        .getRecords().get(j).getMedia().size() > 0) {
                                    for (int k = 0; k < courseRecord
                                            .getSections().get(i).getRecords()
                                            .get(j).getMedia().size(); k++) {
                                        // mapDateTag is cleared at the start of each call. A
                                        // media item counts toward totalSize only if its created
                                        // time has not been seen before in this call. For
                                        // example, media created at t1, t1 and t2
                                        // give totalSize 2.
                                        if (mapDateTag.contains(courseRecord
                                                .getSections().get(i)
                                                .getRecords().get(j).getMedia()
                                                .get(k).getCreated()) == false) {
                                            totalSize++;
                                        }

                                        mapDateTag.add(courseRecord
                                                .getSections().get(i)
                                                .getRecords().get(j).getMedia()
                                                .get(k).getCreated());
                                        // Placeholder only. Its fields are never read before the
                                        // second pass swaps in the real list.
                                        Media media = new Media();
                                        listMedia.add(media);
                                        listRecord.get(j).setMedia(listMedia);
                                        listCourseRecordSection.get(i)
                                                .setRecords(listRecord);
                                    }
                                }
                            }
                        }

                        // New lists after each section, so the next section does not share this
                        // section's records or media.
                        listMedia = new ArrayList<>();
                        listRecord = new ArrayList<>();
                    } else {
                        listMedia = new ArrayList<>();
                        listRecord = new ArrayList<>();
                    }

                }
            }

            mediaCourseRecord.setSections(listCourseRecordSection);

            // The distinct-time count is stored on the record itself, where getView reads it as
            // the progress total.
            courseRecord.setTotalMediaCount(totalSize);

            // Second pass. It moves each record's media list into the skeleton at the same indexes
            // and sets the real record's media to null, so the POST body goes out without media.
            if (courseRecord.getSections() != null
                    && courseRecord.getSections().size() > 0) {
                for (int i = 0; i < courseRecord.getSections().size(); i++) {
                    if (courseRecord.getSections().get(i).getRecords() != null) {
                        for (int j = 0; j < courseRecord.getSections().get(i)
                                .getRecords().size(); j++) {
                            if (courseRecord.getSections().get(i).getRecords()
                                    .get(j).getMedia() != null) {
                                // The listmedia field is overwritten for every record, so
                                // afterwards it holds only the last record's media list.
                                listmedia = courseRecord.getSections().get(i)
                                        .getRecords().get(j).getMedia();// 获取所有媒体文件
                                courseRecord.getSections().get(i).getRecords()
                                        .get(j).setMedia(null);// 置为空

                                Log.e("TAG", "SAVEmedia:"
                                        + mediaCourseRecord.toString());

                                mediaCourseRecord.getSections().get(i)
                                        .getRecords().get(j)
                                        .setMedia(listmedia);

                                Log.e("TAG", "SAVEmedia:"
                                        + mediaCourseRecord.toString());

                                if (listmedia != null) {
                                    for (Media media : listmedia) {
                                        Log.e("TAG",
                                                "SAVEmedia:" + media.toString());
                                    }
                                }

                            }
                        }
                    }
                }
            }
            // Posts the media-free record. Its callback deletes the local copy, removes the record
            // from the list and redraws, before it puts the media back into the reply.
            TemplateManager.postAsync("/tingke/courses", courseRecord,
                    CourseRecord.class, new CallbackAdapter<CourseRecord>() {

                        @Override
                        public void onResponse(CourseRecord response) {

                            DialogUtils.dismiss();

                            // The uploaded record is deleted from disk and removed from the
                            // list wherever it now sits.
                            String path = context.getFilesDir()
                                    .getAbsolutePath()
                                    + "/"
                                    + courseRecord
                                    .getFileName();
                            // 路径转成file
                            File file = new File(path);
                            // 删除本地保存的课程记录
                            FileJsonUtil.deleteFolder(file);
                            // Removal depends on CourseRecord's equality. After it the list is
                            // shorter, so positions captured earlier may point at different rows.
                            listCourseRecord.remove(courseRecord);
                            notifyDataSetChanged();
                            // The reply is expected to have the same section and record shape as
                            // the sent record, because media are copied into it by skeleton
                            // indexes.
                            CourseRecord courseRecordYES = response;


                            Message msg = new Message();
                            // For each skeleton record whose media include at least one item with
                            // a non-empty type, the whole media list is copied into the reply at
                            // the same indexes, and every item gets the reply record's id as its
                            // record id. A list with no typed item gets no record id, so the
                            // Handler leaves it out of the local save.
                            if (mediaCourseRecord != null
                                    && mediaCourseRecord.getSections() != null) {
                                for (int i = 0; i < mediaCourseRecord
                                        .getSections().size(); i++) {
                                    if (mediaCourseRecord.getSections().get(i)
                                            .getRecords() != null) {
                                        for (int j = 0; j < mediaCourseRecord
                                                .getSections().get(i)
                                                .getRecords().size(); j++) {
                                            if (mediaCourseRecord
                                                    .getSections().get(i)
                                                    .getRecords().get(j)
                                                    .getMedia() != null) {
                                                for (Media media : mediaCourseRecord
                                                        .getSections().get(i)
                                                        .getRecords().get(j)
                                                        .getMedia()) {

                                                    if (media.getType() != null && !media.getType().equals("")) {
                                                        courseRecordYES
                                                                .getSections()
                                                                .get(i)
                                                                .getRecords()
                                                                .get(j)
                                                                .setMedia(
                                                                        mediaCourseRecord
                                                                                .getSections()
                                                                                .get(i)
                                                                                .getRecords()
                                                                                .get(j)
                                                                                .getMedia());// 保存媒体信息至指定课程纪录
                                                        // Runs once for each typed item in the list. Doing
                                                        // it again writes the same id, so the result is the
                                                        // same however many typed items there are.
                                                        for (int k = 0; k < courseRecordYES
                                                                .getSections()
                                                                .get(i)
                                                                .getRecords()
                                                                .get(j)
                                                                .getMedia()
                                                                .size(); k++) {
                                                            courseRecordYES
                                                                    .getSections()
                                                                    .get(i)
                                                                    .getRecords()
                                                                    .get(j)
                                                                    .getMedia()
                                                                    .get(k)
                                                                    .setRecordId(
                                                                            courseRecordYES
                                                                                    .getSections()
                                                                                    .get(i)
                                                                                    .getRecords()
                                                                                    .get(j)
                                                                                    .getId());
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }

                            // arg2 carries the row position. The Handler's callback does not read
                            // it.
                            msg.arg1 = 0;
                            msg.obj = courseRecordYES;
                            msg.arg2 = position;
                            handler.sendMessage(msg);

                        }

                        // On failure the record stays local. The media are moved back from the
                        // skeleton, stamped with the setting ids of record, section and record,
                        // and gathered so saveCrMedia rewrites the full record under a new file
                        // name.
                        @Override
                        public void onFailure(ServiceException e) {


                            ToastUtils.showShortToast(context, "网络不稳定，请稍后上传");
                            DialogUtils.dismiss();

                            savelistmedia = new ArrayList<>();
                            if(courseRecord.getSections()!=null){
                                List<CourseRecordSection> courseRecordSectionList = courseRecord.getSections();
                                for(int i =0 ; i<courseRecordSectionList.size() ; i++){
                                    if(courseRecordSectionList.get(i).getRecords()!=null){
                                        List<Record> listRecord =  courseRecordSectionList.get(i).getRecords();
                                        for (int j = 0; j < listRecord.size(); j++) {
                                            // Only records whose media were nulled before the post
                                            // take their list back from the skeleton. The skeleton
                                            // has a record at every index, so this lookup lines
                                            // up.
                                            if (listRecord.get(j).getMedia() == null) {
                                                listRecord.get(j).setMedia(mediaCourseRecord.getSections().get(i).getRecords().get(j).getMedia());
                                            }
                                            if (listRecord.get(j).getMedia() != null) {
                                                List<Media> listMedia = listRecord.get(j).getMedia();
                                                for (int k = 0; k <listMedia.size(); k++) {
                                                    Media media = listMedia.get(k);
                                                    media.setSettingId(courseRecord.getSettingId());
                                                    media.setSettingSectionId(courseRecordSectionList.get(i).getSettingId());
                                                    media.setSettingRecordId(listRecord.get(j).getSettingId());
                                                    savelistmedia.add(media);
                                                }
                                            }
                                        }
                                    }
                                }

                                // When no media were gathered, the record's earlier saved-media
                                // list is left as it was.
                                if(savelistmedia!=null && savelistmedia.size()>0) {
                                    courseRecord.setSavelistmedia(savelistmedia);
                                }

                            }

                            // Called whether or not the record has sections, so the local file is
                            // always rewritten after a failed post.
                            saveCrMedia(courseRecord);


                        }
                    });

        }
    }

    /**
     * 上传前对教师及课程信息进行检验(提交前的校验)
     *
     * @param cr
     * @param position
     */
    public void initSaveCourseRecord(final CourseRecord cr, final int position) {


        // Records in teaching-design mode (isDesign 1) skip the teacher checks. For every other
        // record, a missing teacher counts as a missing field. The checks run in order, and the
        // first missing field shows a dialog and stops the upload.
        if (cr != null && cr.getIsDesign() != 1) {
            //教学设计模式不用对个人信息进行检测
            if (cr.getTeacher() == null || cr.getTeacher().getProvinceId() == 0) {
                // A missing teacher or a zero province id shows a shorter prompt than the later
                // checks. All of them return before any dialog or network call.
                Util.DialogView(context, "提示", "请完善教师信息后才可上传。", "知道了");
                return;
            } else if (cr.getTeacher().getCountyId() == 0) {
                Util.DialogView(context, "提示", "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
                return;
            } else if (cr.getTeacher().getCityId() == 0) {
                Util.DialogView(context, "提示", "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
                return;
            } else if (cr.getTeacher().getSchool() == null || cr.getTeacher().getSchool().trim().equals("")) {
                Util.DialogView(context, "提示", "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
                return;
            } else if (cr.getTeacher().getSchool().equals("请选择")) {
                Util.DialogView(context, "提示", "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
                return;
            } else if (cr.getPeriodId() == null) {
                Util.DialogView(context, "提示", "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
                return;
            } else if (cr.getSubjectId() == null) {
                Util.DialogView(context, "提示", "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
                return;
            } else if (cr.getPublisherId() == null) {
                Util.DialogView(context, "提示", "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
                return;
            } else if (cr.getSemesterId() == null) {
                Util.DialogView(context, "提示", "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
                return;
            } else if (cr.getName() == null || cr.getName().equals("未填写")) {
                Util.DialogView(context, "提示", "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
                return;
            }
        }

        // The progress dialog stays open across both posts. It is dismissed here on failure, or by
        // saveCourseRecord's callbacks and the Handler.
        DialogUtils.show(context);
        // The test endpoint acts as a gate. Its reply body is ignored, and any success goes on to
        // the real upload with the same record and position.
        TemplateManager.postAsync("/tingke/courses/test", cr, CourseRecord.class, new CallbackAdapter<CourseRecord>() {
            @Override
            public void onResponse(CourseRecord courseRecord1) {
                saveCourseRecord(cr, position);
            }

            @Override
            public void onFailure(ServiceException e) {
                DialogUtils.dismiss();
                Toast.makeText(context, "网络不稳定,请网络良好时上传", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 检查是否存在未评分的子评分项
     */
    private boolean isScaleIncomplete(CourseRecord courseRecord) {
        // A null record counts as incomplete. Otherwise the first child score, meaning one with a
        // non-empty parent id, that equals 0 makes the result true. Example: scores {no parent,
        // 0}, {parent "a", 5}, {parent "a", 0} return true at the third. Evaluation and its score
        // list must be non-null.
        if (courseRecord != null) {
            for (int i = 0; i < courseRecord.getEvaluation().getScores()
                    .size(); i++) {
                Score score = courseRecord.getEvaluation().getScores().get(i);
                if (score.getItemParentId() != null
                        && !score.getItemParentId().equals("")
                        && score.getScore() == 0) {

                    return true;
                }
            }
            return false;

        } else {
            return true;
        }
    }

    /**
     * 保存课程记录到本地
     *
     * @param courseRecord
     */
    public void saveCrMedia(CourseRecord courseRecord) {

        // The file under the record's current file name is deleted first. The record is then saved
        // under a newly generated name, not written over the old file.
        String path = context.getFilesDir().getAbsolutePath() + "/"
                + courseRecord.getFileName();

        // 路径转成file
        File file = new File(path);
        // 删除本地保存的课程记录
        FileJsonUtil.deleteFolder(file);
        Log.e("TAG", "删除本地继续成功");

        // The name is "courseRecord" followed by the current time down to the second. Two saves
        // within the same second get the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String strDate = sdf.format(new Date());

        String filename = "courseRecord" + strDate;

        // Every media item is stamped with the new file name, the record title and the record's
        // setting id, so each item stays tied to its local file.
        for (int i = 0; courseRecord.getSections() != null && i < courseRecord.getSections().size(); i++) {


            if (courseRecord.getSections().get(i).getRecords() != null) {

                for (int j = 0; j < courseRecord.getSections().get(i).getRecords().size(); j++) {

                    if (courseRecord.getSections().get(i).getRecords().get(j).getMedia() != null) {

                        for (Media media : courseRecord.getSections().get(i).getRecords().get(j).getMedia()) {
                            media.setFileName(filename);
                            media.setCourseRecordName(courseRecord.getTitle());
                            media.setSettingCrId(courseRecord.getSettingId());

                        }
                    }
                }
            }
        }

        // Bound to the new name, so saveCourseRecords writes to that file.
        fileJsonUtil = new FileJsonUtil(context, filename);

        ArrayList<CourseRecord> localListCourseRecord =new ArrayList<>();
        // The record carries its new file name, so a later upload or save deletes the right file.
        courseRecord.setFileName(filename);
        localListCourseRecord.add(courseRecord);
        // The file name is committed to Realm before the file is written. If the write then
        // throws, the LocalUser row stays, and only a transaction still open is cancelled. Any
        // failure shows a toast and is logged.
        try {
            //保存fileName
            realm.beginTransaction();
            LocalUser localUser=realm.createObject(LocalUser.class);
            localUser.setFileName(filename);
            realm.commitTransaction();

            fileJsonUtil.saveCourseRecords(localListCourseRecord);
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            Log.e("TAG", "" + e.getMessage(), e);
        }
    }

    /**
     * 上传音频或照片
     *
     * @param listmedia
     * @param crId
     */

    public void uploadCourseRecord(final List<Media> listmedia,
                                   final String crId) {
        // A null or empty list counts as one finished list. It increments count1 and sends a 66
        // message, with no network call.
        if (listmedia == null) {
            booCourseMedia=true;
            count1.incrementAndGet();
            Message msg = new Message();
            msg.arg1 = 66;
            handler.sendMessage(msg);
        } else if (listmedia.size() <= 0) {
            booCourseMedia=true;
            count1.incrementAndGet();
            Message msg = new Message();
            msg.arg1 = 66;
            handler.sendMessage(msg);
        } else {
            MediaResource resource = null;
            try {
                // A head item whose file is missing is dropped. If that empties the list, the list
                // counts as finished. Otherwise the rest is handled by a recursive call.
                if (!listmedia.get(0).getFile().exists()) {
                    Log.e("TAG", "File路径不存在！！！！");
                    listmedia.remove(0);
                    if (listmedia.size() <= 0) {
                        count1.incrementAndGet();
                        Message msg = new Message();
                        msg.arg1 = 66;
                        handler.sendMessage(msg);
                    } else
                        uploadCourseRecord(listmedia, crId);
                    return;
                }
                // The resource wraps the head media for the multipart file part.
                resource = new MediaResource(listmedia.get(0));
            } catch (Exception e1) {
                Log.e("TAG", "media:" + listmedia.get(0).getFile());// 素材路径
                Log.e("TAG", "MediaResource报错" + e1.getMessage());
                listmedia.remove(0);
                uploadCourseRecord(listmedia, crId);
                return;
            }


            // Multipart form fields for the head item. The file part gets its own headers below.
            MultiValueMap<String, Object> params = new LinkedMultiValueMap<>();

            HttpHeaders httpHeaders = new HttpHeaders();

            // For "pen" media the part headers keep no content type. Every other type is sent as
            // JPEG.
            if (listmedia.get(0).getType().equals("pen")) {
                MediaType mediaType = MediaType.parseMediaType("application/json");
            } else {
                httpHeaders.setContentType(MediaType.IMAGE_JPEG);
                if (listmedia.get(0).getType().equals("copy")) {
                    httpHeaders.setContentType(MediaType.IMAGE_JPEG);
                    // Copy pages get their sequence from the file name, page01.jpg to page04.jpg
                    // giving 1 to 4. Any other name keeps its existing seq.
                    if (listmedia.get(0).getName().equals("page01.jpg")) {
                        listmedia.get(0).setSeq(1);//拍照
                    } else if (listmedia.get(0).getName().equals("page02.jpg")) {
                        listmedia.get(0).setSeq(2);//拍照
                    } else if (listmedia.get(0).getName().equals("page03.jpg")) {
                        listmedia.get(0).setSeq(3);//拍照
                    } else if (listmedia.get(0).getName().equals("page04.jpg")) {
                        listmedia.get(0).setSeq(4);//拍照
                    }
                }
            }

            HttpEntity<MediaResource> httpEntity = new HttpEntity<MediaResource>(resource, httpHeaders);

            // The server gets the type, the created time in epoch milliseconds, the sequence and
            // the file. Type and created must be non-null.
            params.add("type", listmedia.get(0).getType());
            params.add("created", listmedia.get(0).getCreated().getTime());
            params.add("seq", listmedia.get(0).getSeq());

            params.add("file", httpEntity);

            Log.e("TAG", "媒体上传前");
            // Posts the head item to the media endpoint of the given course id. The next item is
            // sent only from this callback, so one request per list is in flight at a time, and
            // the caller's list is emptied as items are sent.
            TemplateManager.postAsync("/tingke/courses/" + crId + "/media",
                    params, Media.class, new CallbackAdapter<Media>() {

                        @Override
                        public void onResponse(
                                Media response) {
                            Media media = response;
                            Log.e("TAG", "水水水水水水水水" + media.toString());
                            // The head is removed once the server accepts it. On failure the
                            // head is dropped too and the next item follows.
                            listmedia.remove(0);
                            // 判断是否全部上传成功
                            if (listmedia.size() <= 0) {
                                MainListviewAdapter.this.count1.incrementAndGet();
                                Message msg = new Message();
                                msg.arg1 = 66;
                                handler.sendMessage(msg);
                            } else {
                                uploadCourseRecord(listmedia, crId);

                            }

                        }

                        @Override
                        public void onFailure(ServiceException e) {
                            Log.e("TAG", "水水水水水水水水:" + e.getMessage(), e);
                            e.printStackTrace();
                            // A failed item is not retried. Once the list is empty, the recursive
                            // call ends it through the empty branch.
                            listmedia.remove(0);
                            uploadCourseRecord(listmedia, crId);
                        }
                    });
        }
    }

    /**
     * Shortens a display name for the teacher line. A name containing Chinese keeps 5 characters
     * and a name without keeps 14, each followed by "..." when longer. Example: a 16-letter Latin
     * name becomes its first 14 letters plus "...". Null or empty gives "".
     */
    public String getUsername(String username) {

        if (username != null && !username.equals("")) {

            if (StringUtils.isContainChinese(username)) {// 中文

                if (username.length() > 5) {
                    username = username.substring(0, 5).concat("...");
                }

            } else {
                if (username.length() > 14) {
                    username = username.substring(0, 14).concat("...");
                }
            }
        } else {
            username = "";
        }

        return username;
    }

    /**
     * Registers the listener that each row's arrow calls. It replaces any earlier one.
     */
    public void setDownArrowClick(DownArrowClick mMyClick) {
        this.mDownArrowClick = mMyClick;
    }

    /**
     * Callback for the row arrow. It gets the tapped view and the row's position in the current
     * list.
     */
    public interface DownArrowClick {
        void downArrowClick(View view, int position);
    }
}
