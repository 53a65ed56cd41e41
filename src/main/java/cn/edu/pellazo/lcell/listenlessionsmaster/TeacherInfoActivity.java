/*
 * Edits the teacher and textbook details of a CourseRecord received through the launching Intent,
 * then either writes it to a local JSON file or uploads it with an HTTP PUT. Picks arrive as
 * EventBus events of type Outline, User and TextbookMap. The subscriber methods copy each pick
 * into both the record and its teacher User, and update the matching TextView. The school field
 * runs a server search as the user types, and the shared isSelected flag lets text set by the code
 * pass without starting a search. The save button checks the on-screen text together with the
 * record's fields before choosing local save or upload.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.SchoolAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Catalog;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.OutlingIdEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.School;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Score;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.TextbookMap;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.local.LocalUser;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ConstantUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileJsonUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.PopuWindowUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TimeUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.MyListview;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import io.realm.Realm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.springframework.core.ParameterizedTypeReference;

/**
 * Acts as the one click listener for every row and button wired in initListener; onClick
 * dispatches on the view id.
 */
public class TeacherInfoActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Static, so the record being edited can be reached by class name from outside this activity.
   * getData replaces it each time an Intent extra is present, and every handler below changes it
   * in place.
   */
  public static CourseRecord courseRecord;
  private RelativeLayout xueDuanRl, keMuRl, chuBanSheRl, nianJiRl, danYuanRl;
  private RelativeLayout rl_name;
  private EditText editSchool;
  /**
   * Each picker row (the Rl fields) pairs with a TextView (the Tx fields). onClick reads these
   * TextViews as prerequisites, and both save methods read them back into the record.
   */
  private TextView xueDuanTx, keMuTx, chuBanSheTx, nianJiTx, danYuanTx, saveCourse;
  private TextView teacher_choose_name; // 教师姓名
  private SchoolAdapter adapter = null;
  private ImageView iv_back;
  private List<Media> savelistmedia = new ArrayList<>();
  private MyListview listView;
  /**
   * Guard shared by the school field's touch and text listeners: while it is true, the next touch
   * or text change only resets it to false and does not search. Code that writes the school text
   * itself sets it to true first, so its own setText is not treated as typing.
   */
  private boolean isSelected; // 是否选择该学校
  private FileJsonUtil fileJsonUtil;
  /**
   * Opened when the activity is constructed and closed in onDestroy; saveLocal uses it to record
   * the name of each saved file.
   */
  Realm realm = Realm.getDefaultInstance();

  /* 备注 */
  private EditText qiMingEt;
  private RelativeLayout rlAddress;
  private TextView tvAddress;
  private TextView tvTime;
  private RelativeLayout rlTime;
  /**
   * Region ids from the latest User event, zero until one arrives. getSchoolInfo sends these as
   * search filters, not the ids stored on the teacher.
   */
  private int mProvinceId;
  private int mCityId;
  private int mCountyId;


  // 查询学校列表时使用
  ParameterizedTypeReference<List<School>> schoolListType = new ParameterizedTypeReference<List<School>>() {
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.teacherinfo_layout);
    ApplicationUtil.getInstance().addActivity(this);
    // initView must run before getData: it registers for events and attaches the school
    // TextWatcher, so the school name that setData writes already passes through the isSelected
    // guard.
    initView();
    initListener();
    getData();
  }

  // 获取传过来的courseRecord
  private void getData() {

    // When the extra is missing, courseRecord keeps whatever value the static field already held
    // and no view is filled.
    Intent intent = getIntent();
    if (intent != null) {
      courseRecord = (CourseRecord) intent.getSerializableExtra("courseRecord");
      if (courseRecord != null) {
        // Every later handler calls getTeacher() without a null check, so an empty User is
        // attached here once.
        if (courseRecord.getTeacher() == null) {
          courseRecord.setTeacher(new User());
        }
        setData();
      }
    }
  }

  /**
   * Copies the record and its teacher into the views. Each value is written only when non-null, so
   * the layout defaults stay for the rest.
   */
  private void setData() { /* 判断是已保存的数据 还是新的数据 */
    // The label follows fileName, but onClick chooses between local save and upload from
    // getLocal(), which is a separate field.
    if (courseRecord.getFileName() != null) { // 已经保存 按钮显示保存
      saveCourse.setText("保存");
    } else { // 获取本地存储的对象 或者是新建的对象
      saveCourse.setText("上传");
    }
    if (courseRecord.getCatalog() != null && courseRecord.getCatalog().getName() != null) {
      danYuanTx.setText(courseRecord.getCatalog().getName());
    }

    if (courseRecord.getLessonTime() != null) {
      tvTime.setText("上课时间  " + TimeUtil.getYTime(
          new Date(courseRecord.getLessonTime())));
    }
    if (courseRecord.getSummary() != null) {
      qiMingEt.setText(courseRecord.getSummary());
    }
    if (courseRecord.getTeacher() != null) {
      User teacherUser = courseRecord.getTeacher();
      if (teacherUser.getName() != null) {
        teacher_choose_name.setText(teacherUser.getName());
      }
      // Builds a pipe-separated region line. With province "A", city "B" and no county it reads
      // "A|B"; with no province but a city "B" it reads "|B".
      String strAddress = "";
      if (teacherUser.getProvince() != null) {
        strAddress += teacherUser.getProvince();
      }
      if (teacherUser.getCity() != null) {
        strAddress += "|" + teacherUser.getCity();
      }
      if (teacherUser.getCounty() != null) {
        strAddress += "|" + teacherUser.getCounty();
      }
      tvAddress.setText(strAddress);
      // Setting the text fires the school TextWatcher. isSelected is still true from initView, so
      // that call only clears the flag and no search runs.
      if (teacherUser.getSchool() != null && !teacherUser.getSchool().equals("")) {
        editSchool.setText(teacherUser.getSchool());
      }

      if (teacherUser.getPeriod() != null) {
        xueDuanTx.setText(teacherUser.getPeriod());
      }
      if (teacherUser.getSubject() != null) {
        keMuTx.setText(teacherUser.getSubject());
      }
      if (teacherUser.getPublisher() != null) {
        chuBanSheTx.setText(teacherUser.getPublisher());
      }
      if (teacherUser.getSemester() != null) {
        nianJiTx.setText(teacherUser.getSemester());
      }
    }
  }

  // 初始化相关参数
  private void initView() {
    // Paired with the unregister call in onDestroy; without it none of the @Subscribe methods
    // below would receive events.
    EventBus.getDefault().register(this);  // 注册EventBus
    editSchool = (EditText) findViewById(R.id.teacher_school);
    listView = (MyListview) findViewById(R.id.listview);
    xueDuanRl = (RelativeLayout) findViewById(R.id.xueduan_relative);
    keMuRl = (RelativeLayout) findViewById(R.id.kemu_relative);
    chuBanSheRl = (RelativeLayout) findViewById(R.id.chubanshe_relative);
    nianJiRl = (RelativeLayout) findViewById(R.id.nianji_relative);
    danYuanRl = (RelativeLayout) findViewById(R.id.danyuan_relative);


    xueDuanTx = (TextView) findViewById(R.id.xueduan_tx_choosecourse);
    keMuTx = (TextView) findViewById(R.id.kemu_tx_choosecourse);
    chuBanSheTx = (TextView) findViewById(R.id.chubanshe_tx_choosecourse);
    nianJiTx = (TextView) findViewById(R.id.nianji_tx_choosecourse);
    danYuanTx = (TextView) findViewById(R.id.danyuan_tx_choosecourse);
    saveCourse = (TextView) findViewById(R.id.save_course);

    qiMingEt = (EditText) findViewById(R.id.tv_beizhu);
    teacher_choose_name = (TextView) findViewById(R.id.teacher_choose_name);
    rl_name = (RelativeLayout) findViewById(R.id.rl_name);

    iv_back = (ImageView) findViewById(R.id.aboutus_back);
    tvAddress = (TextView) findViewById(R.id.tv_address);
    rlAddress = (RelativeLayout) findViewById(R.id.rl_address);
    tvTime = (TextView) findViewById(R.id.tv_time);
    rlTime = (RelativeLayout) findViewById(R.id.rl_time);
    // Starts true so that the first school change, usually the text written by setData, is
    // swallowed. If the record has no school, nothing uses up the flag, so the user's first touch
    // is swallowed instead and searching starts after that.
    isSelected = true;


    // Once the flag is down, touching the field re-runs the search for its current text. Returning
    // false lets the EditText still handle the touch, so focus and the cursor keep working.
    // onTouch receives each motion event of a tap, the down and the up alike.
    editSchool.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (isSelected) {
          isSelected = false;
        } else {
          getSchoolInfo(editSchool.getText().toString().trim());
        }
        return false;
      }

    });

    editSchool.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {

        // Same guard as the touch listener: text set by the code arrives with the flag raised, so
        // it passes once and the flag is cleared.
        if (isSelected) {
          isSelected = false;
        } else {
          // 当输入的值跟上一次保存的值不一样的时候，输入内容更改的时候，就调用接口
          getSchoolInfo(s.toString().trim());
          // An edit not swallowed by the flag drops the school id. A typed name therefore never
          // keeps the id of an earlier pick; only a pick from the list sets it again.
          courseRecord.getTeacher().setSchoolId(null);
        }

      }
    });

    // 默认进页面的时候，是选择了item的，再点击修改的时候，才会再去判断
    // 为了避免程序同时执行，先做了一个标记位：isSelect是false的情况的不往下执行
  }

  private void initListener() {

    iv_back.setOnClickListener(this);
    saveCourse.setOnClickListener(this);
    danYuanRl.setOnClickListener(this);
    nianJiRl.setOnClickListener(this);
    chuBanSheRl.setOnClickListener(this);
    keMuRl.setOnClickListener(this);

    editSchool.setOnClickListener(this);
    xueDuanRl.setOnClickListener(this);
    rlAddress.setOnClickListener(this);
    rlTime.setOnClickListener(this);
    rl_name.setOnClickListener(this);
  }

  @Override
  protected void onDestroy() {
    // Unregisters so that EventBus keeps no reference to the finished activity, then releases the
    // Realm instance opened with the field.
    EventBus.getDefault().unregister(this); // 解绑
    realm.close();
    super.onDestroy();
  }

  // 获取学校信息
  public void showSchoolPopuWindow() {

    // Gives the popup the teacher's stored region ids, not the mProvinceId fields that
    // getSchoolInfo uses.
    PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
    popuWindowUtil.showPopupSchool(editSchool, ConstantUtil.SCHOOL_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, "",
        courseRecord.getTeacher().getProvinceId(),
        courseRecord.getTeacher().getCityId(), courseRecord.getTeacher().getCountyId());
  }

  /*选择学段*/
  public void showPeriodPopuWindow() {
    // The period list takes no filter, so an empty OutlingIdEntity is passed. The choice is
    // handled by the XUEDUAN case of the Outline subscriber.
    PopuWindowUtil popuWindowUtil = new PopuWindowUtil(TeacherInfoActivity.this);
    popuWindowUtil.showPopupWindow(xueDuanRl, ConstantUtil.XUEDUAN_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview,
        new OutlingIdEntity());
  }

  //选择课目
  public void showSubjectPopuWindow() {
    PopuWindowUtil popuWindowUtil = new PopuWindowUtil(TeacherInfoActivity.this);
    popuWindowUtil.showPopupWindow(keMuRl, ConstantUtil.KEMU_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview,
        new OutlingIdEntity());
  }

  //选择出版社
  public void showPressPopuWindow() {
    // Publishers are filtered by the record's subject id, which is why onClick opens this only
    // after the subject text is filled.
    OutlingIdEntity outlingIdEntity = new OutlingIdEntity();
    outlingIdEntity.setSubjectId(courseRecord.getSubjectId());
    PopuWindowUtil popuWindowUtil = new PopuWindowUtil(TeacherInfoActivity.this);
    popuWindowUtil.showPopupWindow(chuBanSheRl, ConstantUtil.CHUBANSHE_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview,
        outlingIdEntity);
  }

  // 选择年级
  public void showGradePopuWindow() {
    // Grades are filtered by the record's period id. Choosing a different period later clears the
    // grade in the Outline subscriber.
    OutlingIdEntity outlingIdEntity = new OutlingIdEntity();
    outlingIdEntity.setPeriodId(courseRecord.getPeriodId());
    PopuWindowUtil popuWindowUtil = new PopuWindowUtil(TeacherInfoActivity.this);
    popuWindowUtil.showPopupWindow(nianJiRl, ConstantUtil.NIANJI_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview,
        outlingIdEntity);
  }

  // 选择单元 根据多项选择
  public void showUnitPopuWindow() {
    // The unit lookup uses period, subject, grade and publisher ids taken from the teacher User.
    // The pick handlers write the same ids to the teacher as to the record.
    OutlingIdEntity outlingIdEntity = new OutlingIdEntity();
    outlingIdEntity.setSubjectId(courseRecord.getTeacher().getSubjectId());
    outlingIdEntity.setPeriodId(courseRecord.getTeacher().getPeriodId());
    outlingIdEntity.setSubjectId(courseRecord.getTeacher().getSubjectId());
    outlingIdEntity.setSemesterId(courseRecord.getTeacher().getSemesterId());
    outlingIdEntity.setPublisherId(courseRecord.getTeacher().getPublisherId());
    PopuWindowUtil popuWindowUtil = new PopuWindowUtil(TeacherInfoActivity.this);
    popuWindowUtil.showPopupWindow(danYuanRl, ConstantUtil.DANYUAN_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview,
        outlingIdEntity);
  }

  public void showAddress(View v) {
    PopuWindowUtil popuWindowUtil = new PopuWindowUtil(TeacherInfoActivity.this);
    // Starts from the logged-in ApplicationUtil.user and passes this activity. A region chosen
    // there is applied by the case 0 branch of the User subscriber.
    popuWindowUtil.popuWindowAddress(v, ApplicationUtil.user, R.layout.window_address,
        this);
  }

  /**
   * With EventBus's default thread mode, delivery happens on the posting thread, and the views are
   * changed directly here. The region ids are stored for school searches before the switch,
   * whatever the event type.
   */
  @Subscribe  // 接收邮递员信息User地址
  public void OnEventMainThread(final User user) {
    mProvinceId = user.getProvinceId();
    mCityId = user.getCityId();
    mCountyId = user.getCountyId();
    switch (user.getType()) {

      // Region pick: a school chosen earlier belongs to the old region, so its name and id are
      // cleared. isSelected is raised before setText("") so that emptying the field does not start
      // a search.
      case 0:// 获取的省市县
        courseRecord.getTeacher().setProvinceId(user.getProvinceId());
        courseRecord.getTeacher().setProvince(user.getProvince());
        courseRecord.getTeacher().setCity(user.getCity());
        courseRecord.getTeacher().setCityId(user.getCityId());
        courseRecord.getTeacher().setCounty(user.getCounty());
        courseRecord.getTeacher().setCountyId(user.getCountyId());
        courseRecord.getTeacher().setSchool("");
        courseRecord.getTeacher().setSchoolId(null);
        tvAddress.setText(user.getProvince() + "|" + user.getCity() + "|" + user.getCounty());
        isSelected = true;
        editSchool.setText("");
        break;
      // Teacher search result: copies region, school and name as given, and sets any missing part
      // to null so no value from an earlier teacher survives. The address text skips null parts,
      // so province "A" and county "C" with no city reads "A|C".
      case ConstantUtil.TEACHERSEARCH:
        String address = "";
        courseRecord.getTeacher().setProvinceId(user.getProvinceId());
        courseRecord.getTeacher().setCityId(user.getCityId());
        courseRecord.getTeacher().setCountyId(user.getCountyId());
        if (user.getProvince() != null) {
          courseRecord.getTeacher().setProvince(user.getProvince());
          address = user.getProvince();
        } else {
          courseRecord.getTeacher().setProvince(null);
        }

        if (user.getCity() != null) {
          courseRecord.getTeacher().setCity(user.getCity());
          address += "|" + user.getCity();
        } else {
          courseRecord.getTeacher().setCity(null);
        }

        if (user.getCounty() != null) {
          courseRecord.getTeacher().setCounty(user.getCounty());
          address += "|" + user.getCounty();
        } else {
          courseRecord.getTeacher().setCounty(null);
        }

        if (user.getSchoolId() != null) {
          courseRecord.getTeacher().setSchoolId(user.getSchoolId());
        } else {
          courseRecord.getTeacher().setSchoolId(null);
        }
        // Raised before editSchool.setText so that the TextWatcher neither searches nor clears the
        // school id copied just above.
        isSelected = true;
        if (user.getSchool() != null) {
          courseRecord.getTeacher().setSchool(user.getSchool());
          editSchool.setText(user.getSchool());
        } else {
          courseRecord.getTeacher().setSchool(null);
          editSchool.setText("");
        }
        // The same name goes to the teacher and to the TextView; both save methods later read it
        // back from the TextView.
        courseRecord.getTeacher().setName(Util.getUserName(user));
        teacher_choose_name.setText(Util.getUserName(user));
        tvAddress.setText(address);
        break;

    }

  }


  @Subscribe  // 接收邮递员信息Outline设置我们的课程信息
  public void OnEventMainThread(Outline outline) {

    // Applies one catalog pick, chosen by outline.getType(), to both the record and its teacher.
    // Each case writes the id, the Outline object and the display name, which the next popup's
    // filters and the save paths read.
    switch (outline.getType()) {
      case ConstantUtil.XUEDUAN_LISTVIEW_POPUWINDOW: // 学段
        // 学段改变时清空年级
        if (courseRecord.getPeriodId() != null && !courseRecord.getPeriodId().
            equals(outline.getId())) {
          // Runs only when a different period was already set. The first pick has getPeriodId()
          // null and clears nothing, and picking the same period again keeps the grade.
          courseRecord.setSemesterId(null);
          courseRecord.setSemester(null);
          courseRecord.getTeacher().setSemester(null);
          courseRecord.getTeacher().setSemesterId(null);
          nianJiTx.setText("");
        }
        courseRecord.setPeriodId(outline.getId());   // 课程信息
        courseRecord.setPeriod(outline);
        courseRecord.getTeacher().setPeriod(outline.getName());
        courseRecord.getTeacher().setPeriodId(outline.getId());
        xueDuanTx.setText(outline.getName());
        break;
      case ConstantUtil.KEMU_LISTVIEW_POPUWINDOW: // 学科
        // 学科改变时清空单元和出版社
        if (courseRecord.getSubjectId() != null && !courseRecord.getSubjectId().
            equals(outline.getId())) {
          // A new subject clears the unit and publisher, whose lists depend on the subject; the
          // period and grade are kept.
          danYuanTx.setText("");
          courseRecord.setTeachingUnitId(null);
          courseRecord.setName(null);
          courseRecord.setCatalog(null);
          courseRecord.setCatalogId(null);
          courseRecord.setPublisherId(null);
          courseRecord.setPublisher(null);
          courseRecord.getTeacher().setPublisher(null);
          courseRecord.getTeacher().setPublisherId(null);
          chuBanSheTx.setText("");
        }

        // Course id and subject id both take the subject's outline id.
        courseRecord.setCourseId(outline.getId()); // 课程信息
        courseRecord.setSubjectId(outline.getId());
        courseRecord.setCourse(outline);
        courseRecord.getTeacher().setSubject(outline.getName());
        courseRecord.getTeacher().setSubjectId(outline.getId());
        keMuTx.setText(outline.getName());
        break;
      case ConstantUtil.CHUBANSHE_LISTVIEW_POPUWINDOW: // 出版社
        // Publisher and grade picks store their value without clearing any other field.
        courseRecord.setPublisherId(outline.getId());
        courseRecord.setPublisher(outline);
        courseRecord.getTeacher().setPublisher(outline.getName());
        courseRecord.getTeacher().setPublisherId(outline.getId());
        chuBanSheTx.setText(outline.getName());
        break;
      case ConstantUtil.NIANJI_LISTVIEW_POPUWINDOW: // 年级
        courseRecord.setSemesterId(outline.getId());
        courseRecord.setSemester(outline);
        courseRecord.getTeacher().setSemester(outline.getName());
        courseRecord.getTeacher().setSemesterId(outline.getId());
        nianJiTx.setText(outline.getName());

        break;
      case ConstantUtil.DANYUAN_LISTVIEW_POPUWINDOW: // 单元
        // A unit pick sets the record's name and wraps the id and name in a new Catalog, which
        // setData reads back to show the unit.
        danYuanTx.setText(outline.getName());
        courseRecord.setTeachingUnitId(outline.getId());//教材单元id
        courseRecord.setName(outline.getName());
        Catalog catalog = new Catalog();
        catalog.setName(outline.getName());
        catalog.setId(outline.getId());
        courseRecord.setCatalog(catalog);
        courseRecord.setCatalogId(outline.getId());
        break;
    }
  }

  // 保存到本地

  public void saveLocal() {


    // The teacher name on screen is the only required field for a local save. Region, school and
    // unit may all be empty, unlike for upload.
    if (teacher_choose_name.getText().toString().trim().equals("")) {
      Util.DialogView(TeacherInfoActivity.this, "提示",
          "教师姓名是必填的。", "知道了");
    } else {
      // The progress dialog is dismissed in the finally block, on success and failure alike.
      DialogUtils.show(TeacherInfoActivity.this);

      if (ApplicationUtil.user != null) {
        courseRecord.setUserId(ApplicationUtil.user.getId());//用户信息
      }
      /*获取备注*/
      if (qiMingEt.getText().toString().trim() != null
          && !(qiMingEt.getText().toString().trim().equals(""))) {
        // A blank remark is stored as null, not as an empty string.
        courseRecord.setSummary(qiMingEt.getText().toString().trim());
      } else {
        courseRecord.setSummary(null);
      }
      /*获取单元*/
      if (!danYuanTx.getText().toString().trim().equals("")) {
        // Name and title come from the unit text; when it is empty, the record keeps the name it
        // already had.
        courseRecord.setName(danYuanTx.getText().toString().trim());
        courseRecord.setTitle(danYuanTx.getText().toString().trim());
      }
      /*获取教师姓名 学校*/

      if (courseRecord.getTeacher() != null) {
        if (!teacher_choose_name.getText().toString().trim().equals("")) {
          courseRecord.getTeacher().setName(teacher_choose_name.getText().toString().trim());
        }
        if (editSchool.getText().toString().trim() != null && !editSchool.getText().
            toString().trim().equals("")) {
          // A blank school field leaves the teacher's stored school as it was.
          courseRecord.getTeacher().setSchool(editSchool.getText().toString().trim());
        }
      }

      // The name is "courseRecord" followed by year, month, day, hour, minute and second joined by
      // hyphens. With one-second resolution, two saves in the same second produce the same name.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
      String strDate = sdf.format(new Date());
      String filename = "courseRecord" + strDate;


      fileJsonUtil = new FileJsonUtil(TeacherInfoActivity.this, filename);
      ArrayList<CourseRecord> localListCourseRecord = new ArrayList<>();
      localListCourseRecord.add(courseRecord);

      try {
        Log.e("TAG", "filename--1" + courseRecord.getFileName());
        // Path of the file named by the record's fileName, under the app's private files
        // directory. It is deleted before the new file with the timestamped name is written.
        String path = getFilesDir().getAbsolutePath() + "/" + courseRecord.getFileName();

        File file = new File(path);
        // 先删除这个老文件
        FileJsonUtil.deleteFolder(file);

        // Records the new file name in Realm. The finally block cancels only if createObject or
        // the setter threw before commit, because a committed transaction is no longer open.
        realm.beginTransaction();
        try {
            LocalUser localUser = realm.createObject(LocalUser.class);

            localUser.setFileName(filename);
            realm.commitTransaction();
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
        // The list holds only this record, and FileJsonUtil was built with the new filename, so
        // the JSON is written under that name.
        fileJsonUtil.saveCourseRecords(localListCourseRecord);
        Toast.makeText(this, "本地保存成功", Toast.LENGTH_SHORT).show();
        // finish() closes this screen, and MainActivity is started again through
        // baseStartActivity.
        finish();
        Intent intent = new Intent(TeacherInfoActivity.this, MainActivity.class);
        baseStartActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        Log.e("TAG", "哎呀我去" + e.getMessage(), e);
      } finally {
        DialogUtils.dismiss();
      }
    }
  }

  private void saveCourseRecord() {

    // Checks run in a fixed order and stop at the first failure: name, then province, county and
    // city ids, then stored school, school field, period, subject, grade and publisher. An id of 0
    // fails, and getSchoolInfo stores 0 for a school without that region part, so such a pick
    // blocks upload until the address is chosen.
    if (teacher_choose_name.getText().toString().trim().equals("")) {
      Util.DialogView(TeacherInfoActivity.this, "提示",
          "教师姓名是必填的。", "知道了");
    } else if (courseRecord.getTeacher().getProvinceId() == 0) {
      Util.DialogView(TeacherInfoActivity.this, "提示",
          "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
    } else if (courseRecord.getTeacher().getCountyId() == 0) {
      Util.DialogView(TeacherInfoActivity.this, "提示",
          "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
    } else if (courseRecord.getTeacher().getCityId() == 0) {
      Util.DialogView(TeacherInfoActivity.this, "提示",
          "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
    } else if (courseRecord.getTeacher().getSchool() == null || courseRecord.getTeacher().
        getSchool().trim().equals("")) {
      Util.DialogView(TeacherInfoActivity.this, "提示",
          "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
    } else if (editSchool.getText().toString().trim().equals("")) {
      Util.DialogView(TeacherInfoActivity.this, "提示",
          "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
    } else if (courseRecord.getTeacher().getPeriod() == null) {
      Util.DialogView(TeacherInfoActivity.this, "提示",
          "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
    } else if (courseRecord.getTeacher().getSubject() == null) {
      Util.DialogView(TeacherInfoActivity.this, "提示",
          "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
    } else if (courseRecord.getTeacher().getSemester() == null) {
      Util.DialogView(TeacherInfoActivity.this, "提示",
          "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
    } else if (courseRecord.getTeacher().getPublisher() == null) {
      Util.DialogView(TeacherInfoActivity.this, "提示",
          "您还没有完善教师信息,请先保存在本地,编辑该笔记教师信息完成后才可上传。", "知道了");
    } else { // 判断评分表是否完成

      // Score completeness is checked only after every teacher field passes.
      if (isScaleIncomplete(courseRecord)) {
        Util.DialogView(TeacherInfoActivity.this, "提示",
            "请先把本节课评分填写完整后再提交哦", "知道了");
        return;
      }

      /*获取备注*/
      if (qiMingEt.getText().toString().trim() != null
          && !(qiMingEt.getText().toString().trim().equals(""))) {
        courseRecord.setSummary(qiMingEt.getText().toString().trim());
      } else {
        courseRecord.setSummary(null);
      }
      /*获取单元*/
      if (danYuanTx.getText().toString().trim().equals("")) {
        Toast.makeText(TeacherInfoActivity.this, "您还没有写课程名呢", Toast.LENGTH_SHORT).show();
      } else {
        courseRecord.setName(danYuanTx.getText().toString().trim());
        courseRecord.setTitle(danYuanTx.getText().toString().trim());


        if (courseRecord.getTeacher() != null) {

          if (!teacher_choose_name.getText().toString().trim().equals("")) {
            courseRecord.getTeacher().setName(teacher_choose_name.getText().toString().trim());
          }

          if (editSchool.getText().toString().trim() != null && !editSchool.getText().
              toString().trim().equals("")) {
            courseRecord.getTeacher().setSchool(editSchool.getText().toString().trim());
          }
        }

        // From here the dialog stays up until one of the two callbacks dismisses it.
        DialogUtils.show(this);

        // Title is set again from name, which equals the unit text set above.
        courseRecord.setTitle(courseRecord.getName());
        Log.e("TAG", "courseRecordId:" + courseRecord.getId());

        // PUT sends the whole record to a path built from its id. The Void callback carries no
        // body, so success means only that onResponse was called.
        TemplateManager.getRestOperations().putAsync("/tingke/course/" + courseRecord.getId(),
            courseRecord, new cn.edu.pellazo.lcell.service.Callback<Void>() {
              @Override
              public void onResponse(Void response) {
                Toast.makeText(TeacherInfoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                finish();
                Intent intent = new Intent(TeacherInfoActivity.this, MainActivity.class);
                baseStartActivity(intent);
                DialogUtils.dismiss();
              }

              @Override
              public void onFailure(ServiceException e) {
                Log.e("TAG", "" + e.getMessage(), e);
                Toast.makeText(TeacherInfoActivity.this, "网络好像有点问题哦...",
                    Toast.LENGTH_SHORT).show();
                DialogUtils.dismiss();
              }
            });
      }
    }
  }


  /**
   * Returns true at the first score whose itemParentId is non-empty and whose score is 0; scores
   * with a null or empty parent id are not checked. For example, (parent "", 0), (parent "p", 4),
   * (parent "p", 0) gives true at the third, while (parent "", 0) alone gives false. A null record
   * counts as incomplete.
   */
  private boolean isScaleIncomplete(CourseRecord courseRecord) { // 判断评分表是否有未填写的项
    boolean incomplete = false;
    if (courseRecord != null) {
      for (int i = 0; i < courseRecord.getEvaluation().getScores().size(); i++) {
        Score score = courseRecord.getEvaluation().getScores().get(i);
        if (score.getItemParentId() != null && !(score.getItemParentId().equals(""))) {
          if (score.getScore() == 0) {
            return true;
          }
        }
      }
    } else {
      return true;
    }

    return incomplete;
  }


  @Override
  public void onClick(View v) {

    // The subject and lesson-time rows only show a toast. Every other row opens a picker or search
    // behind prerequisites that read the TextViews, not the record.
    switch (v.getId()) {

      case R.id.kemu_relative:
        ToastUtils.showShortToast(TeacherInfoActivity.this, "下课后禁止修改学科");
        break;

      case R.id.xueduan_relative:
        showPeriodPopuWindow();
        break;
      case R.id.chubanshe_relative:
        // The publisher list depends on the subject, so an empty subject text blocks it.
        if (keMuTx.getText().toString().equals("")) {
          Toast.makeText(TeacherInfoActivity.this, "请先选择科目", Toast.LENGTH_SHORT).show();
        } else {
          showPressPopuWindow();
        }
        break;
      case R.id.nianji_relative:
        if (xueDuanTx.getText().toString().equals("")) {
          Toast.makeText(TeacherInfoActivity.this, "请先选择学段", Toast.LENGTH_SHORT).show();
        } else {
          showGradePopuWindow();
        }
        break;

      case R.id.danyuan_relative:
        // With no period, publisher or grade text, the unit is typed in through UnitInputActivity.
        // With any of them filled, all four, subject included, must be set before the filtered
        // unit popup opens. For example, period, subject and grade filled with the publisher empty
        // shows the textbook toast.
        if (isInput()) {
          if (xueDuanTx.getText().toString().equals("")) {
            Toast.makeText(TeacherInfoActivity.this, "请先选择学段", Toast.LENGTH_SHORT).show();
          } else if (keMuTx.getText().toString().equals("")) {
            Toast.makeText(TeacherInfoActivity.this, "请先选择科目", Toast.LENGTH_SHORT).show();
          } else if (chuBanSheTx.getText().toString().equals("")) {
            Toast.makeText(TeacherInfoActivity.this, "请先选择教材", Toast.LENGTH_SHORT).show();
          } else if (nianJiTx.getText().toString().equals("")) {
            Toast.makeText(TeacherInfoActivity.this, "请先选择年级", Toast.LENGTH_SHORT).show();
          } else {
            showUnitPopuWindow();
          }
        } else {
          UnitInputActivity.startActivity(TeacherInfoActivity.this);
        }

        break;
      case R.id.rl_name:
        // 教师姓名
        NewSearchActivity.startActivity(TeacherInfoActivity.this, "0", "教师姓名");
        break;
      case R.id.rl_time:
        Toast.makeText(this, "下课后禁止修改上课时间", Toast.LENGTH_SHORT).show();
        break;
      case R.id.rl_address:
        showAddress(v);
        break;

      case R.id.aboutus_back:
        back();
        break;

      case R.id.save_course:


        // getLocal() decides the path: non-null means a local save after confirmation, null means
        // upload. Neither dialog writes anything until its positive button is pressed; the
        // negative button only closes it.
        if (courseRecord.getLocal() != null) { // 非空的情况下才保存

          AlertDialog.Builder dialog = new AlertDialog.Builder(this);
          dialog.setTitle("提示");
          dialog.setMessage("确定保存吗");
          dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              saveLocal();
            }
          });
          dialog.setNegativeButton("点错了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          });
          dialog.show();


        } else { // 上传

          // Upload needs both a network connection and a logged-in ApplicationUtil.user. A missing
          // one is reported before any confirmation appears.
          if (!Util.isNetworkAvailable(this)) {
            Toast.makeText(TeacherInfoActivity.this, "网络好像有问题哦..", Toast.LENGTH_SHORT).
                show();
          } else {
            if (ApplicationUtil.user != null) {
              AlertDialog.Builder dialog = new AlertDialog.Builder(this);
              dialog.setTitle("提示");
              dialog.setMessage("确定上传吗");
              dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  saveCourseRecord();
                }
              });
              dialog.setNegativeButton("点错了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
              });
              dialog.show();
            } else {
              Util.DialogView(TeacherInfoActivity.this, "提示", "请先登录",
                  "知道了");
            }
          }
        }

        break;
    }
  }

  private boolean isInput() {
    // Starts false and only ever turns true, so the result is true if any one of the three texts
    // is filled; the subject text is not counted.
    boolean isInput = false;

    if (!TextUtils.isEmpty(xueDuanTx.getText().toString())) {
      isInput = true;
    }
    if (!TextUtils.isEmpty(chuBanSheTx.getText().toString())) {
      isInput = true;
    }
    if (!TextUtils.isEmpty(nianJiTx.getText().toString())) {
      isInput = true;
    }

    return isInput;
  }

  // 点击返回键录音进程应该结束
  @Override
  public void onBackPressed() {

    if (!ApplicationUtil.isAudio) { // 如果录音 没停止点击返回键就会有提示
      android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
      dialog.setTitle("提示");
      dialog.setMessage("退出后录音将丢失，是否退出?");
      dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The notification is shown before finish(). Unlike back(), no MainActivity is started,
          // so the previous activity in the task comes to the front.
          ApplicationUtil.showNotification(1, 0, new Date(), true);
          finish();
        }
      });
      dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
      });
      dialog.show();
    } else { // 录音被关闭掉
      finish();
    }
  }


  /**
   * 返回
   */
  private void back() {
    // Leaves without saving: confirming finishes this activity and starts MainActivity, while
    // cancel keeps the user editing.
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setTitle("提示");
    dialog.setMessage("返回后教师信息将恢复原来的状态，是否退出？");
    dialog.setPositiveButton("是的", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        finish();
        Intent intent = new Intent(TeacherInfoActivity.this, MainActivity.class);
        baseStartActivity(intent);

      }
    });
    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });
    dialog.show();
  }


  public void getSchoolInfo(String name) {
    // Zero region ids are sent as empty strings, so the query narrows only by the known parts.
    // With mProvinceId 11 and the others 0, the map holds q=name, province=11, city="" and
    // county="".
    Map<String, Object> map = new HashMap<>();
    map.put("q", name);
    if (mProvinceId != 0) {
      map.put("province", mProvinceId);
    } else {
      map.put("province", "");
    }
    if (mCityId != 0) {
      map.put("city", mCityId);
    } else {
      map.put("city", "");
    }
    if (mCountyId != 0) {
      map.put("county", mCountyId);
    } else {
      map.put("county", "");
    }

    // 根据名称和省市县获取学校列表
    TemplateManager.getClientRestOperations().
        getAsync("/schools/byname?q={q}&province={province}&city={city}&county={county}",
            schoolListType, new CallbackAdapter<List<School>>() {
              @Override
              public void onResponse(final List<School> response) {
                listView.setVisibility(View.VISIBLE);
                // The item listener is replaced on every response and holds that response, so a
                // tap indexes the same list the adapter was just given.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                  @Override
                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Raised before setText so that the TextWatcher neither searches again nor
                    // clears the school id set just below.
                    isSelected = true;
                    School school = response.get(position);
                    editSchool.setText(school.getName());
                    courseRecord.getTeacher().setSchool(school.getName());
                    // The id is set together with the name picked from the list.
                    courseRecord.getTeacher().setSchoolId(school.getId());

                    String strAddress = "";
                    // A region part missing from the school is stored as "" with id 0, and a zero
                    // id makes saveCourseRecord refuse upload until the address is chosen.
                    if (school.getProvince() != null && school.getProvince().getName() != null) {
                      courseRecord.getTeacher().setProvince(school.getProvince().getName());
                      courseRecord.getTeacher().setProvinceId(school.getProvince().getId());
                      strAddress += school.getProvince().getName();
                    } else {
                      courseRecord.getTeacher().setProvince("");
                      courseRecord.getTeacher().setProvinceId(0);
                    }


                    if (school.getCity() != null && school.getCity().getName() != null) {
                      courseRecord.getTeacher().setCity(school.getCity().getName());
                      courseRecord.getTeacher().setCityId(school.getCity().getId());
                      strAddress += "|" + school.getCity().getName();
                    } else {
                      courseRecord.getTeacher().setCity("");
                      courseRecord.getTeacher().setCityId(0);
                    }

                    if (school.getCounty() != null && school.getCounty().getName() != null) {
                      courseRecord.getTeacher().setCounty(school.getCounty().getName());
                      courseRecord.getTeacher().setCountyId(school.getCounty().getId());
                      strAddress += "|" + school.getCounty().getName();
                    } else {
                      courseRecord.getTeacher().setCounty("");
                      courseRecord.getTeacher().setCountyId(0);
                    }
                    tvAddress.setText(strAddress);
                    listView.setVisibility(View.GONE);
                  }
                });

                // The adapter is created on the first response and after that only given new data,
                // so the ListView keeps a single adapter.
                if (adapter == null) {
                  adapter = new SchoolAdapter(TeacherInfoActivity.this, response);
                  listView.setAdapter(adapter);
                } else {
                  adapter.setData(response);
                }

                // A null or empty result hides the list again after it was made visible above.
                if (response == null || response.size() <= 0) {
                  listView.setVisibility(View.GONE);
                }
              }

              @Override
              public void onFailure(ServiceException e) {
                // On failure the suggestion list is hidden after CallbackAdapter's own handling
                // has run.
                super.onFailure(e);

                mabeijianxi.camera.util.Log.e("TAG", e + e.getMessage());
                listView.setVisibility(View.GONE);
              }
            }, map);
  }


  /**
   * Runs on the main thread, as its annotation requests. Each part of the textbook map is applied
   * only when its id is non-zero, and ids become strings by concatenation, so 7 becomes "7".
   * Unlike the Outline subscriber, this method clears no dependent field.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void getUnitFromSearch(TextbookMap textbookMap) { // 搜索单元后
    // 设置我们的课程信息

    if (textbookMap.getSubject().getId() != 0) {// 学科
      final Outline typeOutline = new Outline();
      typeOutline.setId(textbookMap.getSubject().getId() + "");
      typeOutline.setName(textbookMap.getSubject().getName());
      courseRecord.setCourseId(typeOutline.getId()); // 课程信息
      courseRecord.setSubjectId(typeOutline.getId());
      courseRecord.setCourse(typeOutline);
      courseRecord.getTeacher().setSubject(typeOutline.getName());
      courseRecord.getTeacher().setSubjectId(typeOutline.getId());
      keMuTx.setText(typeOutline.getName());
    }

    if (textbookMap.getPeriod().getId() != 0) {// 学段
      Outline periodOutline = new Outline();
      periodOutline.setId(textbookMap.getPeriod().getId() + "");
      periodOutline.setName(textbookMap.getPeriod().getName());

      courseRecord.setPeriodId(periodOutline.getId());   // 课程信息
      courseRecord.setPeriod(periodOutline);
      courseRecord.getTeacher().setPeriod(periodOutline.getName());
      courseRecord.getTeacher().setPeriodId(periodOutline.getId());
      xueDuanTx.setText(periodOutline.getName());
    }

    if (textbookMap.getPublisher().getId() != 0) {// 出版社
      Outline publisherOutline = new Outline();
      publisherOutline.setName(textbookMap.getPublisher().getName());
      publisherOutline.setId(textbookMap.getPublisher().getId() + "");

      courseRecord.setPublisherId(publisherOutline.getId());
      courseRecord.setPublisher(publisherOutline);
      courseRecord.getTeacher().setPublisher(publisherOutline.getName());
      courseRecord.getTeacher().setPublisherId(publisherOutline.getId());
      chuBanSheTx.setText(publisherOutline.getName());
    }

    if (textbookMap.getSemester().getId() != 0) {// 年级
      Outline gradeOutline = new Outline();
      gradeOutline.setName(textbookMap.getSemester().getName());
      gradeOutline.setId(textbookMap.getSemester().getId() + "");
      courseRecord.setSemesterId(gradeOutline.getId());
      courseRecord.setSemester(gradeOutline);
      courseRecord.getTeacher().setSemester(gradeOutline.getName());
      courseRecord.getTeacher().setSemesterId(gradeOutline.getId());
      nianJiTx.setText(gradeOutline.getName());
    }

    // A non-zero course id is treated as the unit: it fills the same record fields and Catalog as
    // a unit picked from the popup.
    if (textbookMap.getCourse().getId() != 0) {// 单元
      Outline unitOutline = new Outline();
      unitOutline.setName(textbookMap.getCourse().getName());
      unitOutline.setId(textbookMap.getCourse().getId() + "");

      danYuanTx.setText(unitOutline.getName());
      courseRecord.setTeachingUnitId(unitOutline.getId());//教材单元id
      courseRecord.setName(unitOutline.getName());
      Catalog catalog = new Catalog();
      catalog.setName(unitOutline.getName());
      catalog.setId(unitOutline.getId());
      courseRecord.setCatalog(catalog);
      courseRecord.setCatalogId(unitOutline.getId());
    }
  }

}
