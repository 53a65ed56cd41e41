/*
 * Backs the swipeable home list of listening records: each row shows a record's title, teacher,
 * school, start time, upload state and mode, and its swipe buttons export a server record to Word,
 * upload a local record, delete a record or open a menu. The constructor trims local records older
 * than a chosen period from the caller's list, and fillValues renders a row and then wires its
 * buttons through fillSwipe. An upload runs through saveCourseRecord, which checks the record,
 * posts it without its per-record media and then sends course-level media one at a time through
 * uploadCourseRecord. Results reach the Handler as arg1 0 or 66, and the counter count1 and the
 * date set mapDateTag carry state between these steps. After the post, the per-record media, now
 * tagged with server record ids, are stored on the device again through saveCrMedia.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.DesignActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.MainActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.TeacherInfoActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.MediaResource;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Record;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.local.LocalUser;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileJsonUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.RemoteFileExtractors;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.CircleImageView;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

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
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Extends the swipe library's BaseSwipeAdapter, which calls generateView to create a row and
 * fillValues to bind it; rows are addressed purely by list position.
 */
public class HomeAdapter extends BaseSwipeAdapter {
    private final Context context;
    /**
     * The records shown, in display order; this is the same list object the caller passed in, so
     * the constructor's filtering and every later removal here also change the caller's list.
     */
    private final List<CourseRecord> listCourseRecord;
    /**
     * The most recent menu popup; each of its item listeners dismisses it through this field
     * before acting.
     */
    private PopupWindow mPopupWindow;
    /**
     * Supplies the users list that fillValues searches by teacher id; it may be null, and then no
     * lookup happens.
     */
    private ListenContext map;
    private FileJsonUtil fileJsonUtil;


    private MainActivity mActivity;
    /**
     * Skeleton of the record being uploaded that holds the per-record media taken off before the
     * post; a new one is made on each saveCourseRecord call and it is read again in the post's
     * success callback.
     */
    private CourseRecord mediaCourseRecord = new CourseRecord();

    private boolean booMedia;
    private boolean booCourseMedia;
    /**
     * Holds each record's media list in turn while saveCourseRecord moves it onto
     * mediaCourseRecord.
     */
    private List<Media> listmedia = new ArrayList<>();

    /**
     * Default Realm instance opened in the constructor and used by saveCrMedia to store saved file
     * names.
     */
    private Realm realm;
    /**
     * Period code for the age filter applied in the constructor.
     */
    private String mDate;
    /**
     * Per-record media that carry a server record id; filled by the handler's arg1 0 branch and
     * attached to the record before the local save.
     */
    private List<Media> savelistmedia = new ArrayList<>();

    /**
     * 构造方法
     *
     * @param context      上下文对象
     */
    public HomeAdapter(final Context context, List<CourseRecord> listCourseRecord, ListenContext map, String date,MainActivity activity) {
        // Realm.getDefaultInstance gives an instance confined to the calling thread; it is kept
        // for the adapter's whole lifetime.
        this.context = context;
        realm = Realm.getDefaultInstance();
        mDate = date;
        mActivity = activity;
        // Null, empty and 0 mean no age filter. Any other code starts the cutoff at the current
        // time and moves it back by the matching period; a code other than 7d, 1M, 3M, 6M and 12M
        // leaves the cutoff at now, so every local record that started before now is dropped.
        if (mDate != null && !mDate.equals("") && !mDate.equals("0")) {
            Date nowDate = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // For example, with 3M the cutoff is three calendar months before now, so a local
            // record that started four months ago is removed while one from last month stays.
            switch (mDate) {
                case "7d":
                    cal.add(Calendar.DATE, -7);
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
            //删除以前的记录
            Iterator<CourseRecord> iterCourseRecord = listCourseRecord.iterator();
            // Only records with a local part are filtered; server records are kept whatever their
            // start time. Removal goes through the iterator, so the loop does not fail with
            // ConcurrentModificationException.
            while (iterCourseRecord.hasNext()) {
                CourseRecord cr =  iterCourseRecord.next();
                if (cr.getLocal()!=null){
                    if (cr.getStartTime() < dateBefore.getTime()) {
                        iterCourseRecord.remove();
                    }
                }
            }
            // Both branches store the same list reference; here it has already been filtered in
            // place.
            this.listCourseRecord = listCourseRecord;
            this.map = map;
        } else {
            this.listCourseRecord = listCourseRecord;
            this.map = map;
        }
    }

    /**
     * The swipe library looks up the SwipeLayout in each row by this id, the same one fillValues
     * reads as mSwipeLayout.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.item_main;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Inflates a fresh row with no parent each time the library asks for one; binding happens
        // separately in fillValues.
        View view = LayoutInflater.from(context).inflate(R.layout.item_content_main, null);


        SwipeLayout layout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));

        return view;
    }

    @Override
    public void fillValues(int position, View convertView) {
        // A new holder is built on every bind rather than cached on the view, so each call looks
        // up all child views again.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.courseIm = (TextView) convertView.findViewById(R.id.item_icon_main);
        viewHolder.courseTx = (TextView) convertView.findViewById(R.id.item_timu_main);
        viewHolder.schoolTx = (TextView) convertView.findViewById(R.id.item_xuexiao_main);
        viewHolder.jiaoShiTx = (TextView) convertView.findViewById(R.id.item_laoshi_main);
        viewHolder.timeTx = (TextView) convertView.findViewById(R.id.item_tiem_main);
        viewHolder.daGang = (TextView) convertView.findViewById(R.id.item_tv_dagang);
        viewHolder.mode = (ImageView) convertView.findViewById(R.id.item_iv_mode);
        viewHolder.ivTouxiang = (CircleImageView) convertView.findViewById(R.id.main_teacher_touxiang);
        viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_pb_uploading);
        viewHolder.mSwipeLayout = (SwipeLayout) convertView.findViewById(R.id.item_main);
        viewHolder.mTvUploadExport = (TextView) convertView.findViewById(R.id.tv_upload_export);
        viewHolder.mTvDel = (TextView) convertView.findViewById(R.id.tv_delete);
        viewHolder.mTvMore = (TextView) convertView.findViewById(R.id.tv_more);
        // The avatar is reset first; the teacher and user steps below may replace it with a loaded
        // photo.
        viewHolder.ivTouxiang.setImageResource(R.drawable.ic_default_user);

        final CourseRecord courseRecord = listCourseRecord.get(position);
        int i = 0;

        // The progress bar is visible only while the record's uploading flag is set.
        if (courseRecord.isUploading()) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.progressBar.setVisibility(View.GONE);
        }

        // The title wins unless it is null or empty; then the name is used, and 未填写 appears when
        // both are missing. Example: a title of "" and a name of Math shows Math.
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

        // Starts as an empty User so the checks below work when no match is found; it is replaced
        // only by a listen-context user whose id equals the record's teacher id.
        User user = new User();
        if (courseRecord.getTeacherId() != null) {
            if (map != null) {
                if (map.getUsers() != null) {
                    List<User> listUser = map.getUsers();
                    for (User userId : listUser) {
                        if (userId.getId().equals(courseRecord.getTeacherId())) {
                            user = userId;
                            break;
                        }
                    }
                }
            }

            // These school and subject-initial values are provisional: the school line is written
            // again below for every record, and a teacher subject, when present, overwrites the
            // initial.
            if (user.getSchool() != null) {
                viewHolder.schoolTx.setText("学校:" + user.getSchool());
            } else {
                viewHolder.schoolTx.setText("学校:无");
            }

            if (user.getSubject() != null && !user.getSubject().isEmpty()) {
                // i is 0, so only the first character of the subject is shown in the round icon; a
                // subject of 语文 shows 语.
                viewHolder.courseIm.setText(user.getSubject().charAt(i) + "");
            } else {
                viewHolder.courseIm.setText("无");
            }


        } else {
                // Without a teacher id, the record's embedded teacher supplies school, nickname,
                // subject initial and photo directly.
                if (courseRecord.getTeacher() != null) {
                    viewHolder.schoolTx.setText("学校:" + courseRecord.getTeacher().getSchool());
                    String name;
                    if (courseRecord.getTeacher().getNickname() == null) {
                        name = "未填写";
                    } else {
                        name = courseRecord.getTeacher().getNickname();
                    }
                    viewHolder.jiaoShiTx.setText("姓名:" + name);
                    if (courseRecord.getTeacher().getSubject() != null && !courseRecord.getTeacher().getSubject().isEmpty()) {
                        String  nameOne = courseRecord.getTeacher().getSubject().charAt(i) + "";
                        viewHolder.courseIm.setText(nameOne);
                    } else {
                        viewHolder.courseIm.setText("无");
                    }
                    if (courseRecord.getTeacher().getPhotoMedium() != null) {
                        Glide.with(context)
                                .load(courseRecord.getTeacher().getPhotoMedium())
                                .placeholder(R.drawable.ic_default_user)
                                .error(R.drawable.ic_default_user)
                                .into(viewHolder.ivTouxiang);
                    } else {
                        viewHolder.ivTouxiang.setImageResource(R.drawable.ic_default_user);
                    }
                } else {
                    viewHolder.courseIm.setText("未");
                    viewHolder.ivTouxiang.setImageResource(R.drawable.ic_default_user);
                }
            }

        // From here the embedded teacher decides the final name, subject initial and school,
        // overwriting what the branches above wrote; the name now comes from getName rather than
        // the nickname used above.
        String subjectstr = null;
        String userName;
        if (courseRecord.getTeacher()!=null) {
            if (courseRecord.getTeacher().getName()== null) {
                userName = "未填写";
            }else {
                userName = courseRecord.getTeacher().getName();
            }
            if (courseRecord.getTeacher().getSubject()!=null){
                subjectstr = courseRecord.getTeacher().getSubject();
            }
            if (courseRecord.getTeacher().getPhotoMedium() != null) {
                Glide.with(context)
                        .load(courseRecord.getTeacher().getPhotoMedium())
                        .placeholder(R.drawable.ic_default_user)
                        .error(R.drawable.ic_default_user)
                        .into(viewHolder.ivTouxiang);
            } else {
                viewHolder.ivTouxiang.setImageResource(R.drawable.ic_default_user);
            }
        } else {
            userName = "未填写";
            viewHolder.ivTouxiang.setImageResource(R.drawable.ic_default_user);
        }
        // A photo from the matched context user is requested last, so it takes the avatar over
        // from the embedded teacher's photo when both exist.
        if (user!=null){
            if (user.getPhotoMedium() != null) {
                Glide.with(context)
                        .load(user.getPhotoMedium())
                        .placeholder(R.drawable.ic_default_user)
                        .error(R.drawable.ic_default_user)
                        .into(viewHolder.ivTouxiang);
            }
        }


        // This overwrites any nickname set earlier, so the row always ends with the embedded
        // teacher's name or 未填写.
        viewHolder.jiaoShiTx.setText("姓名:" + userName);

        if (subjectstr!=null && !subjectstr.isEmpty()){
            viewHolder.courseIm.setText(subjectstr.charAt(i)+"");
        }


        // The school line is rewritten for every record: an empty, null or missing school shows
        // 学校:未填写.
        if (courseRecord.getTeacher()!=null){
            if (courseRecord.getTeacher().getSchool()!=null){
                if (courseRecord.getTeacher().getSchool().equals("")){
                    viewHolder.schoolTx.setText("学校:未填写");
                }else {
                    viewHolder.schoolTx.setText("学校:"+courseRecord.getTeacher().getSchool());
                }
            }else {
                viewHolder.schoolTx.setText("学校:未填写");
            }
        }else {
            viewHolder.schoolTx.setText("学校:未填写");
        }



        // The start time is formatted as year-month-day hour:minute:second in the device's default
        // time zone; a record without a start time keeps whatever text the view already held.
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (courseRecord != null && courseRecord.getStartTime() != null) {
            String strDate = sim.format(courseRecord.getStartTime());
            viewHolder.timeTx.setText(strDate);
        }
        // Status badge: a record with a local part is 未上传; otherwise it is 上传中 while the uploading
        // flag is set and 已上传 after.
        if (courseRecord.getLocal() != null) {
            viewHolder.daGang.setText("未上传");
            viewHolder.daGang.setBackgroundResource(R.drawable.main_cr_bc_modebg);
            // For a local record whose icon still reads 无, the teacher's full subject string
            // replaces it when one is set.
            if (viewHolder.courseIm.getText().equals("无")){
                if (courseRecord.getTeacher()!=null){
                    if (courseRecord.getTeacher().getSubject()!=null){
                        viewHolder.courseIm.setText(courseRecord.getTeacher().getSubject());
                    }
                }
            }
        } else {
            if (courseRecord.isUploading()) {
                viewHolder.daGang.setText("上传中");
                viewHolder.daGang.setBackgroundResource(R.drawable.main_cr_uploading_modebg);
            } else {
                viewHolder.daGang.setText("已上传");
                viewHolder.daGang.setBackgroundResource(R.drawable.main_cr_sc_modebg);
            }
        }

        // Mode 0, 1 and 66 select the complex, simple and lattice seal drawables.
        if (courseRecord.getMode() == 0) {
            viewHolder.mode.setBackgroundResource(R.drawable.sealcomplex);
        } else if (courseRecord.getMode() == 1) {
            viewHolder.mode.setBackgroundResource(R.drawable.sealsimple);
        } else if (courseRecord.getMode() == 66) {
            viewHolder.mode.setBackgroundResource(R.drawable.seallattice);
        }

        // Button handlers are attached after the row is filled, using the same position.
        fillSwipe(courseRecord, viewHolder, position);
    }

    private void fillSwipe(final CourseRecord courseRecord, ViewHolder viewHolder, final int position) {
        // isUpload stays true only for records without a local part; then the first button exports
        // to Word, and otherwise it uploads.
        boolean isUpload = true;

        // The label is 导出word unless the record is uploading, and a local record shows 上传, which
        // overrides it.
        if (!courseRecord.isUploading()) {
            viewHolder.mTvUploadExport.setText("导出word");
        }
        if (courseRecord.getLocal() != null) {
            isUpload = false;
            viewHolder.mTvUploadExport.setText("上传");
        }
        final boolean finalIsUpload = isUpload;
        viewHolder.mTvUploadExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export path: a login is required, then the record's docx is downloaded from the
                // server and opened.
                if (finalIsUpload) {
                    if (ApplicationUtil.user == null) {
                        alterLogin();
                    } else {
                        //导出word
                        if (courseRecord.getLocal() != null) {
                            Toast.makeText(context, R.string.please_upload, Toast.LENGTH_SHORT).show();
                        } else {
                            DialogUtils.show(context);
                            // RemoteFileExtractors turns the response body into a File keyed by
                            // the record id; the success callback opens it with the intent from
                            // FileUtil.openFile. The progress dialog is closed on both outcomes.
                            TemplateManager.getRestOperations().executeAsync(context,
                                    "/tingke/courses/" + courseRecord.getId() + ".docx?download",
                                    HttpMethod.GET, null, new RemoteFileExtractors(courseRecord.getId(), ""), new CallbackAdapter<File>() {
                                        @Override
                                        public void onResponse(File response) {
                                            DialogUtils.dismiss();
                                            mActivity.startActivity(FileUtil.openFile(response.getAbsolutePath()));
                                            Toast.makeText(context, "导出成功", Toast.LENGTH_SHORT).show();


                                        }

                                        @Override
                                        public void onFailure(ServiceException e) {
                                            Log.e("TAG", "" + e.getMessage(), e);
                                            Toast.makeText(context, "导出失败", Toast.LENGTH_SHORT).show();
                                            DialogUtils.dismiss();
                                        }
                                    });
                        }
                    }
                } else {
                    // Upload path: a login, no running upload for this record, a local part and a
                    // network connection are checked in that order before saveCourseRecord runs.
                    if (ApplicationUtil.user != null ) {
                        if (courseRecord.isUploading()) {
                            Toast.makeText(context,R.string.uploading,Toast.LENGTH_SHORT).show();
                        } else {
                            if (courseRecord.getLocal() != null) {
                                if (Util.isNetworkAvailable(context)){
                                    saveCourseRecord(courseRecord, position);
                                }
                                else {
                                    Toast.makeText(context, R.string.internet_error, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, R.string.not_update, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        alterLogin();
                    }
                }
            }
        });
        // Delete captures the row position at bind time; deleteItem reads the list again at click
        // time.
        viewHolder.mTvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(position);
            }
        });
        viewHolder.mTvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is refused while the record is uploading, as the upload and delete
                // buttons are.
                if (courseRecord.isUploading()) {
                    Toast.makeText(context,R.string.uploading,Toast.LENGTH_SHORT).show();
                } else {
                    showPopupWindow(viewHolder.courseIm, position, courseRecord);
                }
            }
        });
    }

    /**
     * Completion counter for one upload: reset to 0 before the course post, incremented by each
     * finished media queue, and read by the handler's 66 branch, which acts only when it reaches
     * 2.
     */
    final AtomicInteger count1 = new AtomicInteger();
    /**
     * Holds one row's child views for the duration of a single fillValues call.
     */
    public static class ViewHolder {
        TextView courseIm;
        TextView courseTx;
        TextView schoolTx;
        TextView jiaoShiTx;
        TextView timeTx;
        TextView daGang;
        ImageView mode;
        public ProgressBar progressBar;
        CircleImageView ivTouxiang;

        SwipeLayout mSwipeLayout;
        TextView mTvUploadExport;
        TextView mTvDel;
        TextView mTvMore;
    }



    private void deleteItem(final int position) {
        // A record that is uploading cannot be deleted; otherwise a confirmation dialog asks
        // first.
        if (listCourseRecord.get(position).isUploading()) {
            Toast.makeText(context,R.string.uploading,Toast.LENGTH_SHORT).show();
        } else {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(R.string.alter);
            dialog.setMessage(R.string.ok_delete);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The login check happens on confirm, not before the dialog is shown.
                    if (ApplicationUtil.user != null) {
                        DialogUtils.show(context);
                        // A null file name means the record exists only on the server, so it is
                        // deleted with a REST call; otherwise its folder under the app's files
                        // directory is removed and no server call is made.
                        if (listCourseRecord.get(position).getFileName() == null) {
                            // The record object is captured before the async call and removed by
                            // identity, so the right entry goes even if the list shifted while the
                            // request ran.
                            final CourseRecord deleted = listCourseRecord.get(position);
                            TemplateManager.getRestOperations().deleteAsync("/tingke/course/" + listCourseRecord.get(position).getId(), new Callback<Void>() {
                                @Override
                                public void onResponse(Void response) {
                                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();

                                    listCourseRecord.remove(deleted);
                                    HomeAdapter.this.notifyDataSetChanged();
                                    DialogUtils.dismiss();
                                }

                                // On failure only the dialog closes; the row stays and no message
                                // is shown.
                                @Override
                                public void onFailure(ServiceException e) {
                                    DialogUtils.dismiss();
                                }
                            });
                        } else {
                            String path = context.getFilesDir().getAbsolutePath() + "/" + listCourseRecord.get(position).getFileName();
                            File file = new File(path);
                            FileJsonUtil.deleteFolder(file);
                            // The local case removes by position at once, since nothing
                            // asynchronous runs between the click and the removal.
                            listCourseRecord.remove(position);
                            HomeAdapter.this.notifyDataSetChanged();
                            Toast.makeText(context, R.string.delete_ok, Toast.LENGTH_SHORT).show();
                            DialogUtils.dismiss();
                        }
                    } else {
                        alterLogin();
                    }
                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
        }
    }

    /**
     *  编辑，查看教学设计，导出
     */
    private void showPopupWindow(View v,final int position,final CourseRecord courseRecord) {
        LayoutInflater inflaterDl = LayoutInflater.from(context);
        View popupView = inflaterDl.inflate(R.layout.pop_menu_main, null);
        // Full-screen focusable popup; tapping its background layout dismisses it, and each menu
        // item dismisses it before acting.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView tv_Bianji = (TextView) mPopupWindow.getContentView().findViewById(R.id.tv_bianji);
        TextView tv_Chakan = (TextView) mPopupWindow.getContentView().findViewById(R.id.tv_chakan);
        TextView tv_Daochu = (TextView) mPopupWindow.getContentView().findViewById(R.id.tv_daochu);
        RelativeLayout rlRoot = (RelativeLayout) mPopupWindow.getContentView().findViewById(R.id.rl_root);
        tv_Bianji.setText(R.string.update);
        tv_Chakan.setText(R.string.select);
        tv_Daochu.setText(R.string.export);

        rlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });

        // Edit needs a login and a network connection, then opens TeacherInfoActivity with the
        // whole record as an extra.
        tv_Bianji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (ApplicationUtil.user != null) {
                    if (Util.isNetworkAvailable(context)) {
                        Intent i = new Intent(context, TeacherInfoActivity.class);
                        i.putExtra("courseRecord", courseRecord);
                        mActivity.baseStartActivity(i);
                    } else {
                        Toast.makeText(context, R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Util.DialogView(context,context.getResources().getString(R.string.alter), context.getResources().getString(R.string.please_login), context.getResources().getString(R.string.yeah));
                }

            }
        });
        // View opens DesignActivity with the teaching design id; a null or empty id shows
        // not_design instead.
        tv_Chakan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();

                if (ApplicationUtil.user != null) {
                    if (Util.isNetworkAvailable(context)) {
                        String designId = courseRecord.getTeachingDesignId();
                        if(designId!=null && !designId.equals("")){
                            Intent jiaoXueIn = new Intent(context, DesignActivity.class);
                            jiaoXueIn.putExtra("listenId", designId);
                            mActivity.baseStartActivity(jiaoXueIn);
                        }else {
                            Toast.makeText(context, R.string.not_design, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    alterLogin();
                }
            }
        });
        // Export from the menu repeats the swipe button's export: local records are told to upload
        // first.
        tv_Daochu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (ApplicationUtil.user != null) {
                    //导出word
                    if (courseRecord.getLocal() != null) {
                        Toast.makeText(context, R.string.please_upload, Toast.LENGTH_SHORT).show();
                    } else {

                        DialogUtils.show(context);
                        TemplateManager.getRestOperations().executeAsync(context,
                                "/tingke/courses/" + courseRecord.getId() + ".docx?download",
                                HttpMethod.GET, null, new RemoteFileExtractors(courseRecord.getId(), ""), new CallbackAdapter<File>() {
                                    @Override
                                    public void onResponse(File response) {
                                        DialogUtils.dismiss();
                                        mActivity.startActivity(FileUtil.openFile(response.getAbsolutePath()));
                                        Toast.makeText(context, "导出成功", Toast.LENGTH_SHORT).show();


                                    }

                                    @Override
                                    public void onFailure(ServiceException e) {
                                        Log.e("TAG", "" + e.getMessage(), e);
                                        Toast.makeText(context, "导出失败", Toast.LENGTH_SHORT).show();
                                        DialogUtils.dismiss();
                                    }
                                });
                    }
                } else {
                    alterLogin();
                }
            }
        });

        TextView tv_Cancle = (TextView) mPopupWindow.getContentView().findViewById(R.id.cancle);
        tv_Cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        View view = LayoutInflater.from(context).inflate(R.layout.userinfo_layout, null);
        mPopupWindow.showAsDropDown(view);
    }

    /**
     * Shows the shared please-login dialog used by every action that needs ApplicationUtil.user.
     */
    private void alterLogin(){
        Util.DialogView(context,context.getResources().getString(R.string.alter), context.getResources().getString(R.string.please_login), context.getResources().getString(R.string.yeah));
    }

    @Override
    public int getCount() {
        // The row count follows the live list, so removals are reflected after
        // notifyDataSetChanged.
        return listCourseRecord.size();
    }

    @Override
    public Object getItem(int position) {
        return listCourseRecord.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows above are removed.
        return position;
    }

    /**
     * Built with Handler(Callback), so it uses the Looper of the thread that constructs the
     * adapter; messages sent from the network callbacks are handled there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // arg1 0 arrives once the course post succeeded, with obj holding the server's record
            // whose media already carry record ids; arg1 66 is a media-queue completion signal.
            if (msg.arg1 == 0) {
                int arg2 = msg.arg2;
                CourseRecord courseRecord = (CourseRecord) msg.obj;
                if (courseRecord.getSections() != null) {
                    for (int i = 0; i < courseRecord.getSections().size(); i++) {
                        if (courseRecord.getSections().get(i).getRecords() != null) {
                            for (int j = 0; j < courseRecord.getSections().get(i).getRecords().size(); j++) {
                                if (courseRecord.getSections().get(i).getRecords().get(j).getMedia() != null) {
                                    for (Media media : courseRecord.getSections().get(i).getRecords().get(j).getMedia()) {
                                        // Only media that were given a server record id are
                                        // queued. savelistmedia is a field and is replaced
                                        // with a new list once its media are saved.
                                        if (media.getRecordId() != null) {
                                            savelistmedia.add(media);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The dialog closes before the local save; an empty queue skips saveCrMedia, and
                // MainActivity is started and success shown in either case.
                DialogUtils.dismiss();
                if (savelistmedia.size() > 0) {
                    courseRecord.setSavelistmedia(savelistmedia);
                    saveCrMedia(courseRecord);
                    savelistmedia = new ArrayList<>();
                }
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
                Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
            } else if (msg.arg1 == 66) {
                // A completion signal closes the dialog and returns to MainActivity only when
                // count1 reads 2; an earlier signal does nothing here.
                if (count1.get() == 2) {
                    DialogUtils.dismiss();
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                }
            }
            return false;
        }
    });

    /**
     * Creation dates already seen in the current upload; cleared in saveCourseRecord and used
     * there to count distinct media, and in uploadFile to attach a file only for a date not yet
     * seen.
     */
    private Set<Date> mapDateTag = new HashSet<>();

    private void uploadFile(int mode) {
        if (savelistmedia.size() == 0) {
            count1.incrementAndGet();
            Message msg = new Message();
            msg.arg1 = 66;
            handler.sendMessage(msg);
        } else {

        final Media media = savelistmedia.get(0);
        savelistmedia.remove(0);
        MediaResource resource = null;
        try {
            resource = new MediaResource(media);
        }catch (Exception e){
            Log.e("TAG", "media:" + media.getFile());
            Log.e("TAG", "MediaResource报错1" + e.getMessage());
            uploadFile(mode);
        }


        final MultiValueMap<String, Object> params = new LinkedMultiValueMap<>();
        HttpHeaders httpHeaders = new HttpHeaders();
        if (media.getType().equals("photo") || media.getType().equals("doodle") || media.getType().equals("evaluation") || media.getType().equals("picture")) {
            httpHeaders.setContentType(MediaType.IMAGE_JPEG);
        } else if (media.getType().equals("audio")) {
            httpHeaders.setContentType(MediaType.parseMediaType("audio/mp3"));
        } else if (media.getType().equals("video")) {
            httpHeaders.setContentType(MediaType.parseMediaType("video/3gpp"));
        }
        HttpEntity<MediaResource> httpEntity = new HttpEntity<>(resource, httpHeaders);
        params.add("type", media.getType());
        params.add("created", media.getCreated().getTime());
        params.add("seq", media.getSeq());
        params.add("seconds", media.getSeconds());
        if (mode == 66) {
            params.add("file", httpEntity);
        } else {
            if (!mapDateTag.contains(media.getCreated())) {
                params.add("file", httpEntity);
            }
        }
        mapDateTag.add(media.getCreated());

        Log.e("TAG", "媒体上传前");
        TemplateManager.postAsync("/tingke/records/" + media.getRecordId() + "/media", params, Media.class, new CallbackAdapter<Media>() {
            @Override
            public void onResponse(Media response) {
                Log.e("TAG", "啦啦啦啦啦啦啦"+response.toString());
                uploadFile(mode);
            }

            @Override
            public void onFailure(ServiceException e) {
                Log.e("TAG", "啦啦啦啦啦啦啦:" + e.getMessage(), e);
                e.printStackTrace();
                uploadFile(mode);
                Toast.makeText(context, "媒体提交失败", Toast.LENGTH_SHORT).show();
            }
        });
        }
    }

    /**
     * 上传听课记录到服务器
     */
    public void saveCourseRecord(final CourseRecord courseRecord, final int position) {
        // A null record does nothing. A record whose isDesign is not 1 must have all of these: a
        // teacher with province, county and city ids set; a school that is neither blank nor 请选择;
        // period, subject, publisher and semester ids; and a name other than the 未填写 placeholder.
        // A missing teacher counts as a missing field. The first missing field stops the upload
        // with a dialog.
        if (courseRecord != null) {
            //检查教师信息是否完善
            if (courseRecord.getIsDesign() != 1) {
                if (courseRecord.getTeacher() == null || courseRecord.getTeacher().getProvinceId() == 0) {
                    Util.DialogView(context, "提示", "请完善教师信息后才可上传。", "知道了");
                    return;
                }
                // The first check returned when the teacher was null, so the later teacher checks
                // can read it directly.
                if (courseRecord.getTeacher().getCountyId() == 0) {
                    Util.DialogView(context, "提示", "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
                    return;
                }
                if (courseRecord.getTeacher().getCityId() == 0) {
                    Util.DialogView(context, "提示", "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
                    return;
                }
                if (courseRecord.getTeacher().getSchool() == null || courseRecord.getTeacher().getSchool().trim().equals("")) {
                    Util.DialogView(context, "提示", "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
                    return;
                }
                // A school equal to 请选择 is refused just like a blank one.
                if (courseRecord.getTeacher().getSchool().equals("请选择")) {
                    Util.DialogView(context, "提示", "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
                    return;
                }
                if (courseRecord.getPeriodId() == null) {
                    Util.DialogView(context, "提示", "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
                    return;
                }
                if (courseRecord.getSubjectId() == null) {
                    Util.DialogView(context, "提示", "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
                    return;
                }
                if (courseRecord.getPublisherId() == null) {
                    Util.DialogView(context, "提示", "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
                    return;
                }
                if (courseRecord.getSemesterId() == null) {
                    Util.DialogView(context, "提示", "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
                    return;
                }
                if (courseRecord.getName() == null || courseRecord.getName().equals("未填写")) {
                    Util.DialogView(context, "提示", "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
                    return;
                }
            }


            // Builds mediaCourseRecord as a skeleton with one section per source section and
            // record objects at the same positions, so media lists can be moved across by the same
            // i and j indexes below and mapped back after the post.
            int totalSize = 0;
            mapDateTag.clear();
            mediaCourseRecord = new CourseRecord();
            List<Media> listMedia = new ArrayList<>();
            List<Record> listRecord = new ArrayList<>();
            List<CourseRecordSection> listCourseRecordSection = new ArrayList<>();

            if (courseRecord.getSections() != null) {
                for (int i = 0; i < courseRecord.getSections().size(); i++) {
                    CourseRecordSection courseRecordSection = new CourseRecordSection();
                    listCourseRecordSection.add(courseRecordSection);
                    if (courseRecord.getSections().get(i).getRecords() != null) {
                        for (int j = 0; j < courseRecord.getSections().get(i).getRecords().size(); j++) {
                            Record record = new Record();
                            listRecord.add(record);
                            // Within a section all records share listRecord, and listMedia is
                            // shared until the section ends; the placeholder Media objects only
                            // give the skeleton its shape, and each record's list is replaced with
                            // the real one below.
                            listCourseRecordSection.get(i).setRecords(listRecord);
                            if (courseRecord.getSections().get(i).getRecords().get(j).getMedia() != null) {
                                if (courseRecord.getSections().get(i).getRecords().get(j).getMedia().size() > 0) {
                                    for (int k = 0; k < courseRecord.getSections().get(i).getRecords().get(j).getMedia().size(); k++) {

                                        // Media are counted by distinct creation time: three media
                                        // where two share a created date give a totalSize of 2.
                                        // The set is cleared at the start of each upload.
                                        if (!mapDateTag.contains(courseRecord.getSections().get(i).getRecords().get(j).getMedia().get(k).getCreated())) {
                                            totalSize++;
                                        }
                                        mapDateTag.add(courseRecord.getSections().get(i).getRecords().get(j).getMedia().get(k).getCreated());
                                        Media media = new Media();
                                        listMedia.add(media);
                                        listRecord.get(j).setMedia(listMedia);
                                        listCourseRecordSection.get(i).setRecords(listRecord);
                                    }
                                }
                            }
                        }
                        listMedia = new ArrayList<>();
                        listRecord = new ArrayList<>();
                    } else {
                        listMedia = new ArrayList<>();
                        listRecord = new ArrayList<>();
                    }
                }
            }
            mediaCourseRecord.setSections(listCourseRecordSection);
            // The distinct-date count is stored on the record before it is posted, so it travels
            // in the course post body.
            courseRecord.setTotalMediaCount(totalSize);
            if (courseRecord.getSections() != null) {
                if (courseRecord.getSections().size() > 0) {
                    for (int i = 0; i < courseRecord.getSections().size(); i++) {
                        if (courseRecord.getSections().get(i).getRecords() != null) {
                            for (int j = 0; j < courseRecord.getSections().get(i).getRecords().size(); j++) {
                                if (courseRecord.getSections().get(i).getRecords().get(j).getMedia() != null) {
                                    //把courserRecord里面的media集合赋值给mediaCourseRecord
                                    listmedia = courseRecord.getSections().get(i).getRecords().get(j).getMedia();
                                    //把courserRecord里面的media清空
                                    courseRecord.getSections().get(i).getRecords().get(j).setMedia(null);
                                    Log.e("TAG", "SAVEmedia:" + mediaCourseRecord.toString());
                                    // The real media list lands on the skeleton record at the same
                                    // indexes while the outgoing record now holds null, keeping
                                    // per-record media out of the course post body.
                                    mediaCourseRecord.getSections().get(i).getRecords().get(j).setMedia(listmedia);
                                    Log.e("TAG", "SAVEmedia:" + mediaCourseRecord.toString());
                                    if (listmedia != null) {
                                        for (Media media : listmedia) {
                                            Log.e("TAG", "SAVEmedia:" + media.toString());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // count1 restarts at 0 for this upload; detached keeps this upload's skeleton for the
            // failure callback.
            count1.set(0);
            final CourseRecord detached = mediaCourseRecord;
            DialogUtils.show(context);
            // Posts the record to /tingke/courses; the response is the server copy, whose section
            // and record ids are used below to tag media.
            TemplateManager.postAsync("/tingke/courses", courseRecord, CourseRecord.class, new CallbackAdapter<CourseRecord>() {
                @Override
                public void onResponse(CourseRecord response) {
                    //上传成功后把作品删除
                    String path = context.getFilesDir().getAbsolutePath() + "/" + courseRecord.getFileName();
                    File file = new File(path);
                    FileJsonUtil.deleteFolder(file);

                    // The uploaded local entry is removed by identity and the list refreshed
                    // before any media are sent.
                    listCourseRecord.remove(courseRecord);
                    HomeAdapter.this.notifyDataSetChanged();

                    CourseRecord courseRecordYES = response;

                    // Course-level media, unlike the per-record media moved off above, stayed on
                    // the posted record; they are copied to the server copy and sent one by one
                    // through uploadCourseRecord, which bumps count1 when done. With none, count1
                    // is bumped straight away.
                    if (courseRecord.getMedia() != null) {
                        courseRecordYES.setMedia(courseRecord.getMedia());
                        uploadCourseRecord(courseRecordYES.getMedia(), courseRecordYES.getId());
                    } else {
                        count1.incrementAndGet();
                    }

                    Message msg = new Message();
                    // Reads the field mediaCourseRecord at response time. For each record whose
                    // skeleton holds at least one media with a non-empty type, the whole media
                    // list is copied onto the server record at the same section and record index,
                    // and each media gets that record's server id as its record id.
                    if (mediaCourseRecord != null && mediaCourseRecord.getSections() != null) {

                        for (int i = 0; i < mediaCourseRecord.getSections().size(); i++) {
                            if (mediaCourseRecord.getSections().get(i).getRecords() != null) {
                                for (int j = 0; j < mediaCourseRecord.getSections().get(i).getRecords().size(); j++) {
                                    if (mediaCourseRecord.getSections().get(i).getRecords().get(j).getMedia() != null) {
                                        for (Media media : mediaCourseRecord.getSections().get(i).getRecords().get(j).getMedia()) {
                                            if (media.getType() != null) {
                                                if (!media.getType().equals("")) {
                                                    // Example: if section 0, record 1 has two photos and
                                                    // the server gives that record id r1, both photos
                                                    // get record id r1, so the handler queues them.
                                                    courseRecordYES.getSections().get(i).getRecords().get(j).setMedia(mediaCourseRecord.getSections().get(i).getRecords().get(j).getMedia());
                                                    for (int k = 0; k < courseRecordYES.getSections().get(i).getRecords().get(j).getMedia().size(); k++) {
                                                        courseRecordYES.getSections().get(i).getRecords().get(j).getMedia().get(k).setRecordId(courseRecordYES.getSections().get(i).getRecords().get(j).getId());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // arg2 carries the row position; the handler takes over the remaining steps on
                    // its own thread.
                    msg.arg1 = 0;
                    msg.obj = courseRecordYES;
                    msg.arg2 = position;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(ServiceException e) {
                    super.onFailure(e);
                    // The media taken off for the post go back on the record, so a later upload
                    // sends them again.
                    for (int i = 0; courseRecord.getSections() != null && i < courseRecord.getSections().size(); i++) {
                        if (courseRecord.getSections().get(i).getRecords() != null) {
                            for (int j = 0; j < courseRecord.getSections().get(i).getRecords().size(); j++) {
                                if (courseRecord.getSections().get(i).getRecords().get(j).getMedia() == null) {
                                    courseRecord.getSections().get(i).getRecords().get(j).setMedia(detached.getSections().get(i).getRecords().get(j).getMedia());
                                }
                            }
                        }
                    }
                }
            });

        }
    }

    public void saveCrMedia(CourseRecord courseRecord) {
        // The uploading flag is set before the record is written, so the saved copy keeps it set.
        courseRecord.setUploading(true);
        // The folder and file name is courseRecord followed by the current time down to the
        // second; two saves within the same second get the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String strDate = sdf.format(new Date());
        final String filename = "courseRecord" + strDate;

        // getSections must not be null here; the handler calls this only after finding queued
        // media, which requires sections to exist.
        for (int i = 0; i < (courseRecord.getSections().size()); i++) {
            if (courseRecord.getSections().get(i).getRecords() != null) {
                for (int j = 0; j < courseRecord.getSections().get(i).getRecords().size(); j++) {
                    if (courseRecord.getSections().get(i).getRecords().get(j).getMedia() != null) {
                        // Every media is tagged with the folder name and the course title of the
                        // record it belongs to.
                        for (Media media : courseRecord.getSections().get(i).getRecords().get(j).getMedia()) {
                            media.setFileName(filename);
                            media.setCourseRecordName(courseRecord.getTitle());
                        }
                    }
                }
            }
        }

        fileJsonUtil = new FileJsonUtil(context, filename);
        ArrayList<CourseRecord> localListCourseRecord = new ArrayList<>();
        courseRecord.setFileName(filename);
        localListCourseRecord.add(courseRecord);
        // The Realm entry is committed before the JSON file is written; on any exception an open
        // transaction is cancelled and 保存失败 is shown.
        try {
            realm.beginTransaction();
            LocalUser localUser = realm.createObject(LocalUser.class);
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

    public void uploadCourseRecord(final List<Media> listmedia, final String crId) {
        // A null or empty list means nothing to send: the queue finishes at once with count1
        // incremented and a 66 message.
        if (listmedia == null) {
            booCourseMedia = true;
            count1.incrementAndGet();
            Message msg = new Message();
            msg.arg1 = 66;
            handler.sendMessage(msg);
        } else {
            if (listmedia.size() <= 0) {
                booCourseMedia = true;
                count1.incrementAndGet();
                Message msg = new Message();
                msg.arg1 = 66;
                handler.sendMessage(msg);
            } else {
                // Sends the head of the list and recurses from the callback, so only one request
                // is in flight at a time and the caller's list is consumed as it goes.
                MediaResource resource = null;
                try {
                    // A head whose file no longer exists is dropped without a request; if it was
                    // the last one, completion is signalled, otherwise the next head is tried.
                    if (!listmedia.get(0).getFile().exists()) {
                        Log.e("TAG", "File路径不存在！！！！");
                        listmedia.remove(0);
                        if (listmedia.size() <= 0) {
                            count1.incrementAndGet();
                            Message msg = new Message();
                            msg.arg1 = 66;
                            handler.sendMessage(msg);
                        } else {
                            uploadCourseRecord(listmedia, crId);
                        }
                        return;
                    }
                    resource = new MediaResource(listmedia.get(0));
                }catch (Exception e){
                    Log.e("TAG", "media:" + listmedia.get(0).getFile());
                    Log.e("TAG", "MediaResource报错" + e.getMessage());
                    listmedia.remove(0);
                    uploadCourseRecord(listmedia, crId);
                    return;
                }


                final MultiValueMap<String, Object> params = new LinkedMultiValueMap<>();
                HttpHeaders httpHeaders = new HttpHeaders();
                if (listmedia.get(0).getType().equals("pen")) {
                    MediaType.parseMediaType("application/json");
                } else {
                    // Every media type except pen is sent as JPEG.
                    httpHeaders.setContentType(MediaType.IMAGE_JPEG);
                    // Copy pages are numbered by file name: page01.jpg to page04.jpg get seq 1 to
                    // 4, and other names keep their seq.
                    if (listmedia.get(0).getType().equals("copy")) {
                        httpHeaders.setContentType(MediaType.IMAGE_JPEG);
                        if (listmedia.get(0).getName().equals("page01.jpg")) {
                            listmedia.get(0).setSeq(1);
                        }
                        else if (listmedia.get(0).getName().equals("page02.jpg")) {
                            listmedia.get(0).setSeq(2);
                        }
                        else if (listmedia.get(0).getName().equals("page03.jpg")) {
                            listmedia.get(0).setSeq(3);
                        }
                        else if (listmedia.get(0).getName().equals("page04.jpg")) {
                            listmedia.get(0).setSeq(4);
                        }
                    }

                }
                // Multipart body: type, creation time in milliseconds, seq and the file part
                // carrying its own content type.
                HttpEntity<MediaResource> httpEntity = new HttpEntity<>(resource, httpHeaders);
                params.add("type", listmedia.get(0).getType());
                params.add("created", listmedia.get(0).getCreated().getTime());
                params.add("seq", listmedia.get(0).getSeq());
                params.add("file", httpEntity);

                Log.e("TAG", "媒体上传前");
                // Example with three media where the second fails: success removes the first and
                // recurses, failure removes the second and recurses, success removes the third
                // and, with the list empty, increments count1 and posts 66.
                TemplateManager.postAsync("/tingke/courses/" + crId + "/media", params, Media.class, new CallbackAdapter<Media>() {
                    @Override
                    public void onResponse(Media response) {
                        Log.e("TAG", "水水水水水水水水"+response.toString());
                        // The head is removed before the size check, so the last success is what
                        // signals completion.
                        listmedia.remove(0);
                        if (listmedia.size() <= 0) {
                            count1.incrementAndGet();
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
                        // On failure the head is dropped and the next media follows.
                        listmedia.remove(0);
                        uploadCourseRecord(listmedia, crId);
                    }
                });
            }
        }
    }
}
