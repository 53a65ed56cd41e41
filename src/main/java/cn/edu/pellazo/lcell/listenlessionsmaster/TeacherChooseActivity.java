/*
 * Collects the details for a lesson visit (teacher name, region and school, lesson time, a
 * five-level textbook outline and a recording mode) and passes them on to AllLinkActivity. Row
 * clicks open picker popups through PopuWindowUtil. Picked values come back as EventBus events to
 * the two OnEventMainThread handlers, which update the User held here and the static outline tags.
 * Typing in the school field queries the server for schools in the current region and lists them
 * inline. Next validates the form, checks runtime permissions when recording is on, and shows
 * StartClassDialog. Confirming that dialog calls setNextAction, which packs everything into an
 * intent and finishes the screen.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.SchoolAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.OutlingIdEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.School;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ConstantUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.PopuWindowUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TimeUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.MultiLineRadioGroup;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.MyListview;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.StartClassDialog;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.suke.widget.SwitchButton;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.springframework.core.ParameterizedTypeReference;

public class TeacherChooseActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlRoot;
    private EditText editSchool;
    private RelativeLayout backIb;
    private TextView tvAddress;
    private RelativeLayout rlAddress;
    private RelativeLayout rlTime;
    private RelativeLayout rlName;
    private TextView tvTime;
    private TextView Next;
    private PopupWindow popupWindow;
    private Context mContext;
    /**
     * Accumulates region, school, lesson time and teacher name from the handlers and listeners
     * below; setNextAction serializes this instance into the outgoing bundle.
     */
    private User user = new User();
    private MultiLineRadioGroup rg;
    /**
     * Label of the checked mode button. The radio listener sets it, and both the start dialog and
     * the Next permission branch switch on it.
     */
    private String rbString;
    private TextView mTeacherName;
    private TextView xueDuanTx, keMuTx, chuBanSheTx, nianJiTx, danYuanTx;
    private RelativeLayout xueDuanRl, keMuRl, chuBanSheRl, nianJiRl, danYuanRl;
    private EditText tvBeizhu;
    private ImageView tvYulanMode;
    private SwitchButton switchButton;
    /**
     * Inline school suggestion list. A server response makes it visible; a pick, an empty result
     * or a failed request hides it again.
     */
    MyListview listView;
    private TextView tvChooseTips;

    // 全局课本类
    public static Outline xueduanOutlineTag = new Outline();
    /**
     * These outline tags are static, so a selection survives into the next instance of this
     * screen. A tag counts as chosen when its getId() is non-null; the press and grade gates and
     * setNextAction all test that.
     */
    public static Outline kemuOutlineTag = new Outline();
    public static Outline chubansheOutlineTag = new Outline();
    public static Outline nianjiOutlineTag = new Outline();
    public static Outline danyuanOutlineTag = new Outline();
    /**
     * Filled once in initViewAction. If the notification setting changes while the screen is open,
     * the switch warning keeps using the old value until the activity is recreated.
     */
    boolean enabled;

    // 是否选择学校
    private boolean isSelected;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_teacher);
        ApplicationUtil.getInstance().addActivity(this);
        mContext = this;
        // All view lookup and listener wiring happens in initViewAction, which also registers with
        // EventBus.
        initViewAction();
    }

    /**
     * Must run at most once per instance, because EventBus rejects registering the same subscriber
     * twice. Registering before any popup opens lets picker results reach the handlers below.
     */
    public void initViewAction() {
        // 注册广播
        EventBus.getDefault().register(this);
        backIb = (RelativeLayout) findViewById(R.id.teacher_choose_back);
        rlAddress = (RelativeLayout) findViewById(R.id.rl_address);
        rlTime = (RelativeLayout) findViewById(R.id.rl_time);
        editSchool = (EditText) findViewById(R.id.teacher_school);

        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvTime = (TextView) findViewById(R.id.tv_time);
        Next = (TextView) findViewById(R.id.teacher_choose_right);
        rlRoot = (RelativeLayout) findViewById(R.id.rl_root);

        listView = (MyListview) findViewById(R.id.listview);
        mTeacherName = (TextView) findViewById(R.id.teacher_choose_name);

        xueDuanRl = (RelativeLayout) findViewById(R.id.xueduan_relative);
        keMuRl = (RelativeLayout) findViewById(R.id.kemu_relative);
        chuBanSheRl = (RelativeLayout) findViewById(R.id.chubanshe_relative);
        nianJiRl = (RelativeLayout) findViewById(R.id.nianji_relative);
        danYuanRl = (RelativeLayout) findViewById(R.id.danyuan_relative);

        tvBeizhu = (EditText) findViewById(R.id.tv_beizhu);

        xueDuanTx = (TextView) findViewById(R.id.xueduan_tx_choosecourse);
        keMuTx = (TextView) findViewById(R.id.kemu_tx_choosecourse);
        chuBanSheTx = (TextView) findViewById(R.id.chubanshe_tx_choosecourse);
        nianJiTx = (TextView) findViewById(R.id.nianji_tx_choosecourse);
        danYuanTx = (TextView) findViewById(R.id.danyuan_tx_choosecourse);
        rg = (MultiLineRadioGroup) findViewById(R.id.rg);


        switchButton = (SwitchButton) findViewById(R.id.switch_btn);
        tvChooseTips = (TextView) findViewById(R.id.tv_choose_tips);
        rlName = (RelativeLayout) findViewById(R.id.rl_name);
        tvYulanMode = (ImageView) findViewById(R.id.tv_yulan_mode);
        backIb.setOnClickListener(this);
        rlAddress.setOnClickListener(this);
        rlTime.setOnClickListener(this);
        Next.setOnClickListener(this);
        rlRoot.setOnClickListener(this);
        xueDuanRl.setOnClickListener(this);
        keMuRl.setOnClickListener(this);
        chuBanSheRl.setOnClickListener(this);
        nianJiRl.setOnClickListener(this);
        danYuanRl.setOnClickListener(this);
        rlName.setOnClickListener(this);
        tvYulanMode.setOnClickListener(this);
        // Stores the checked label in rbString and also as the preview image's tag, which the
        // tv_yulan_mode click reads to choose screenshots.
        rg.setOnCheckedChangeListener(new MultiLineRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MultiLineRadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);
                rbString = rb.getText() + "";
                tvYulanMode.setTag(rbString);
                tvYulanMode.setEnabled(true);
                String strJp = getString(R.string.ketangjiaopian);
                String strSb = getString(R.string.dianzhenshenbi);
                String strZh = getString(R.string.zhihuishenbi);

                // For these three modes the switch is forced off before it is hidden. As a result,
                // setNextAction sends isLuyin false and the Next handler skips the permission
                // checks.
                if(rbString.equals(strJp)
                        // 点阵笔和智慧笔不上传录音
                        ||rbString.equals(strSb) || rbString.equals(strZh) ){

                    switchButton.setChecked(false);
                    switchButton.setVisibility(View.INVISIBLE);
                    tvChooseTips.setVisibility(View.INVISIBLE);
                } else {
                    switchButton.setVisibility(View.VISIBLE);
                    tvChooseTips.setVisibility(View.VISIBLE);
                }

            }
        });
        // Placed after the listener is attached, so that if the group reports this check, the
        // default mode gets rbString and switch visibility set by the same code as a user tap.
        rg.check(R.id.rb2);

        enabled = isNotificationEnabled(mContext);
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {

                // Only a warning: the switch stays checked even when notifications are disabled,
                // and the flow continues.
                if (isChecked && !enabled) {
                    ToastUtils.showLongToast(mContext, "您当前录音通知栏权限未开启，请前往手机“设置”里开启听课本的通知栏权限哦");
                }
            }
        });


        // Runs for every motion event the field receives, not just taps. Returning false lets the
        // EditText still handle focus and cursor placement.
        editSchool.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // 判断是否直接选择
                if (isSelected) {
                    isSelected = false;
                } else {
                    // Re-queries with the current text, so touching the field shows suggestions
                    // again without typing.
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
            public void afterTextChanged(Editable editable) {

                // 判断是否直接选择
                if (isSelected) {
                    isSelected = false;
                } else {
                    // Trimmed text is sent as is; an empty field still issues a query with q set
                    // to "".
                    getSchoolInfo(editable.toString().trim());
                }

            }
        });

    }


    /**
     * Declared without a thread mode, so EventBus delivers it on the thread that posts the User.
     * The type field selects which fields are copied.
     */
    @Subscribe
    public void OnEventMainThread(final User user) {
        switch (user.getType()) {
            //收到地址广播
            case 0:

                // 标记地址
                this.user.setProvinceId(user.getProvinceId());
                this.user.setProvince(user.getProvince());
                this.user.setCity(user.getCity());
                this.user.setCityId(user.getCityId());
                this.user.setCounty(user.getCounty());
                this.user.setCountyId(user.getCountyId());
                this.user.setSchool("");
                this.user.setSchoolId(null);

                // Same "province|city|county" format that the school click builds, for example
                // "P|C|D".
                tvAddress.setText(user.getProvince() + "|" + user.getCity() + "|" + user.getCounty());

                // 地址变化，学校清空
                isSelected = true;
                editSchool.setText("");
                break;
            //收到老师广播
            case ConstantUtil.TEACHERSEARCH:
                // Ids are copied as received, but the names below overwrite only when non-null, so
                // an event without names keeps the earlier labels.
                this.user.setProvinceId(user.getProvinceId());
                this.user.setCityId(user.getCityId());
                this.user.setCountyId(user.getCountyId());

                if(user.getProvince()!= null) {
                    this.user.setProvince(user.getProvince());
                }

                if(user.getCity() != null) {
                    this.user.setCity(user.getCity());
                }

                if (user.getCounty() != null) {
                    this.user.setCounty(user.getCounty());
                }

                if(user.getSchoolId() != null) {
                    this.user.setSchoolId(user.getSchoolId());
                }

                if(user.getSchool() != null ) {
                    this.user.setSchool(user.getSchool());
                }

                mTeacherName.setText(Util.getUserName(user));
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void OnEventMainThread(Outline outline) {
        switch (outline.getType()) {
            //收到教材大纲广播
            case ConstantUtil.XUEDUAN_LISTVIEW_POPUWINDOW:
                // 当新的东西与之前不一样时,将后面数据 清空
                if (!xueDuanTx.getText().equals(outline.getName())) {
                    // The label is emptied before the new tag takes its name from it. The fresh
                    // tag has name "" and no id set here, so the grade gate will ask for a period
                    // pick again.
                    nianJiTx.setText("");
                    nianjiOutlineTag = new Outline();
                    nianjiOutlineTag.setName(nianJiTx.getText().toString());
                }
                xueduanOutlineTag = outline;
                xueDuanTx.setText(outline.getName());
                break;

            case ConstantUtil.KEMU_LISTVIEW_POPUWINDOW:
                // 当新的东西与之前不一样时,将后面数据 清空
                if (!keMuTx.getText().equals(outline.getName())) {
                    // Both dependents are reset. The press gate looks at kemu's id, and the unit
                    // gate treats empty press or grade labels as unchosen.
                    danYuanTx.setText("");
                    danyuanOutlineTag = new Outline();
                    danyuanOutlineTag.setName(danYuanTx.getText().toString());

                    chubansheOutlineTag = new Outline();
                    chuBanSheTx.setText("");
                    chubansheOutlineTag.setName(chuBanSheTx.getText().toString());
                }

                kemuOutlineTag = outline;
                keMuTx.setText(outline.getName());
                break;

            // Press and grade picks only store the tag and label; they do not clear the unit.
            case ConstantUtil.CHUBANSHE_LISTVIEW_POPUWINDOW:
                chubansheOutlineTag = outline;
                chuBanSheTx.setText(outline.getName());
                break;

            case ConstantUtil.NIANJI_LISTVIEW_POPUWINDOW:
                nianjiOutlineTag = outline;
                nianJiTx.setText(outline.getName());
                break;

            case ConstantUtil.DANYUAN_LISTVIEW_POPUWINDOW:
                danyuanOutlineTag = outline;
                danYuanTx.setText(outline.getName());
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_root:
                // Tapping the background closes the soft keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                break;
            case R.id.teacher_choose_back:
                finish();
                break;

            case R.id.kemu_relative:
                showSubjectPopuWindow();
                break;

            case R.id.xueduan_relative:
                showPeriodPopuWindow();
                break;

            case R.id.chubanshe_relative:
                // Press choices are filtered by subject, so the popup is blocked until the kemu
                // tag has an id.
                if (kemuOutlineTag != null && kemuOutlineTag.getId() != null) {
                    showPressPopuWindow();
                } else {
                    Toast.makeText(this, R.string.please_chooes_subject, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.nianji_relative:
                // Grade choices are filtered by period, so a xueduan id is required first.
                if (xueduanOutlineTag != null && xueduanOutlineTag.getId() != null) {
                    showGradePopuWindow();
                } else {
                    Toast.makeText(this, R.string.please_chooes_period, Toast.LENGTH_SHORT).show();
                }
                break;

            // The unit gate compares the labels against the placeholder text or empty, while the press and
            // grade gates check the stored ids.
            case R.id.danyuan_relative:
                // 如果数据没选择,不允许选择后面的东西
                String pleaseChoose = getString(R.string.please_choose);
                // Checks run in level order, and only the first unmet level is reported. For
                // example, with period and subject chosen but press empty, the toast asks for a
                // publisher.
                if (xueDuanTx.getText().toString().equals(pleaseChoose)) {
                    Toast.makeText(this, R.string.please_chooes_period, Toast.LENGTH_SHORT).show();
                } else if (keMuTx.getText().toString().equals(pleaseChoose)) {
                    Toast.makeText(this, R.string.please_chooes_subject, Toast.LENGTH_SHORT).show();
                } else if (chuBanSheTx.getText().toString().equals(pleaseChoose) || chuBanSheTx.getText().toString().isEmpty()) {
                    Toast.makeText(this, R.string.please_chooes_publish, Toast.LENGTH_SHORT).show();
                } else if (nianJiTx.getText().toString().equals(pleaseChoose) || nianJiTx.getText().toString().isEmpty()) {
                    Toast.makeText(this, R.string.please_chooes_grade, Toast.LENGTH_SHORT).show();
                } else {
                    showUnitPopuWindow();
                }
                break;
            case R.id.rl_name:
                NewSearchActivity.startActivity(this, "0", "教师姓名"); // 0 标记为教师名称
                break;

            case R.id.rl_time:
                //时间选择器
                TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Dates earlier than TimeUtil.getCurrentTime() are refused with a toast
                        // and leave the previous time in place. Accepted dates are both displayed
                        // and stored on user.
                        Date before = TimeUtil.getCurrentTime();
                        if (date.getTime() < before.getTime()) {
                            Toast.makeText(TeacherChooseActivity.this, "最多可选择当前时间30分钟前", Toast.LENGTH_SHORT).show();
                        } else {
                            tvTime.setText(TimeUtil.getYTime(date));
                            user.setLessonTime(date);
                        }
                    }
                })

                        //年月日时分秒 的显示与否
                        .setType(new boolean[]{true, true, true, true, true, false})
                        .setTitleText("请选择时间")
                        .setLabel("年", "月", "日", "时", "分", "秒")
                        .isCenterLabel(true)

                        .setTitleColor(Color.parseColor("#31A1F0"))
                        .setSubmitColor(Color.parseColor("#31A1F0"))
                        .setCancelColor(Color.parseColor("#31A1F0"))
                        .build();

                pvTime.show();
                break;

            case R.id.rl_address:
                showAddress(v);
                break;

            case R.id.tv_yulan_mode:
                // Slot 0 holds the first screenshot. Slot 1 is set only for one mode and otherwise
                // stays 0, which tells showPopMode not to schedule a second image.
                int[] drawable = new int[2];
                String strTag = (String) v.getTag();

                switch (strTag) {
                    case "课堂随记":
                        drawable[0] = R.drawable.screenshot_ktsj;
                        break;
                    case "课堂胶片":
                        drawable[0] = R.drawable.screenshot_ktjp;
                        break;
                    case "专家观察":
                        drawable[0] = R.drawable.screenshot_zjgc;
                        drawable[1] = R.drawable.screenshot_zjgc_2;
                        break;
                    case "点阵神笔":
                        drawable[0] = R.drawable.screenshot_dzsb;
                        break;
                    case "智慧神笔":
                        drawable[0] = R.drawable.screenshot_zhsb;
                        break;
                    default:
                        break;
                }
                // The label passed to showPopMode in the default case leaves both slots 0.
                showPopMode(drawable);

                break;


            case R.id.teacher_choose_right:
                // Validation comes first, so permission prompts appear only for a complete form.
                if (isOk()) {
                    // Runtime permissions are checked only when recording is on and the device
                    // runs API 23 or higher. Below that level, or with recording off, the dialog
                    // opens at once.
                    if (switchButton.isChecked() && android.os.Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                // This mode additionally needs coarse location. The rationale
                                // toast appears only when the system reports a rationale should be
                                // shown; the request is made either way.
                                if (rbString.equals("智慧神笔")) {
                                    if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                            Toast.makeText(mContext, "自Android 6.0开始需要打开位置权限才可以搜索到Ble设备", Toast.LENGTH_LONG).show();
                                        }
                                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                                    } else {
                                        showStartDialog();
                                    }
                                } else {
                                    showStartDialog();
                                }
                            } else {
                                // Storage is missing while audio is granted, so only storage is
                                // requested. The granted result resumes the flow in
                                // onRequestPermissionsResult.
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        } else {
                            // Both permissions are requested together. Any denial leaves the user
                            // on this screen until Next is tapped again.
                            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    } else {
                        showStartDialog();
                    }
                }

                break;
        }
    }

    /**
     * 开始上课流程
     **/
    private void showStartDialog() {
        // Dismissing with start false does nothing. Confirming maps the mode label to the
        // choiceMode value passed to setNextAction, and both pen modes share 66. The last label
        // also sets isSmart, which adds the isSmart extra.
        StartClassDialog dialog = new StartClassDialog(this);
        dialog.setListener(new StartClassDialog.OnDialogClickListener() {
            @Override
            public void click(View v, boolean start) {
                if (start) {
                    switch (rbString) {
                        case "课堂随记":
                            setNextAction(1, false);
                            break;
                        case "课堂胶片":
                            setNextAction(2, false);
                            break;
                        case "专家观察":
                            setNextAction(0, false);
                            break;
                        case "点阵神笔":
                            setNextAction(66, false);
                            break;
                        case "智慧神笔":
                            setNextAction(66, true);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * 判断是否ok
     **/
    private boolean isOk() {
        // Checks name, subject, time and mode in that order and toasts only the first failure. For
        // example, with a name present and the subject label empty, the must_subject toast is
        // shown and false is returned.
        String name = mTeacherName.getText().toString().trim();
        String subject = keMuTx.getText().toString().trim();
        String time = tvTime.getText().toString().trim();
        boolean valid = true;
        if (name.equals("") || name == null) {
            valid = false;
            Toast.makeText(this, R.string.please_edit_teachername1, Toast.LENGTH_SHORT).show();
        } else if (subject.equals("") || subject == null) {
            valid = false;
            Toast.makeText(this, R.string.must_subject, Toast.LENGTH_SHORT).show();
        } else if (time.length() <= 4) {
            valid = false;
            Toast.makeText(this, R.string.must_lesson_time, Toast.LENGTH_SHORT).show();
        } else if (rbString == null || rbString.equals("")) {
            valid = false;
            Toast.makeText(this, R.string.must_lesson_mode, Toast.LENGTH_SHORT).show();
        }
        return valid;

    }

    /**
     * 实现点击后跳转到相应的界面
     *
     * @param tag
     */
    private void setNextAction(int tag, boolean isSmart) {

        // The activity unregisters from EventBus here and at destroy. It happens before the
        // switch so that no further events reach a finishing screen.
        EventBus.getDefault().unregister(this);
        // The name is read from the label at this moment rather than kept from the search event.
        user.setName(mTeacherName.getText().toString());
        Intent intent = new Intent(this, AllLinkActivity.class);
        // crMode is fixed at 1 from this screen; choiceMode carries the tag chosen by the start
        // dialog.
        intent.putExtra("crMode", 1);
        intent.putExtra("choiceMode", tag);
        if (isSmart) {
            intent.putExtra("isSmart", true);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);

        // A level is put into the bundle only when its tag has an id. Unpicked levels appear as
        // missing keys, not as empty Outline objects.
        if (xueduanOutlineTag.getId() != null) {
            bundle.putSerializable("xueduanOutline", xueduanOutlineTag);
        }

        if (kemuOutlineTag.getId() != null) {
            bundle.putSerializable("kemuOutline", kemuOutlineTag);
        }

        if (chubansheOutlineTag.getId() != null) {
            bundle.putSerializable("chubansheOutline", chubansheOutlineTag);
        }

        if (nianjiOutlineTag.getId() != null) {
            bundle.putSerializable("nianjiOutline", nianjiOutlineTag);
        }

        if (danyuanOutlineTag.getId() != null) {
            bundle.putSerializable("danyuanOutline", danyuanOutlineTag);
        }

        intent.putExtras(bundle);
        // Reflects the switch, which the mode listener forces off for three modes.
        intent.putExtra("isLuyin", switchButton.isChecked());
        baseStartActivity(intent);

        // Finishing removes this screen from the back stack after the next activity is started.
        finish();
    }

    //展示地址的信息
    public void showAddress(View v) {
        // Passes the shared user so the address popup works from the current region.
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        popuWindowUtil.popuWindowAddress(v, user, R.layout.window_address, this);
    }

    //显示学校的PopuWindow
    public void showSchoolPopuWindow() {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        // Scopes the school list to the region ids currently held on user.
        popuWindowUtil.showPopupSchool(editSchool, ConstantUtil.SCHOOL_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, "", user.getProvinceId(), user.getCityId(), user.getCountyId());
    }

    // 学段的PopuWindow
    public void showPeriodPopuWindow() {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        popuWindowUtil.showPopupWindow(xueDuanRl, ConstantUtil.XUEDUAN_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, new OutlingIdEntity());
    }

    // 科目的PopuWindow
    public void showSubjectPopuWindow() {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        popuWindowUtil.showPopupWindow(keMuRl, ConstantUtil.KEMU_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, new OutlingIdEntity());
    }

    // 出版社的PopuWindow
    public void showPressPopuWindow() {
        // The press list is keyed by the subject id; the null check in onClick guarantees it is
        // set.
        OutlingIdEntity outlingIdEntity = new OutlingIdEntity();
        outlingIdEntity.setSubjectId(kemuOutlineTag.getId());

        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        popuWindowUtil.showPopupWindow(chuBanSheRl, ConstantUtil.CHUBANSHE_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, outlingIdEntity);
    }

    // 年级的PopuWindow
    public void showGradePopuWindow() {
        OutlingIdEntity outlingIdEntity = new OutlingIdEntity();
        // The grade list is keyed by the period id, guarded the same way in onClick.
        outlingIdEntity.setPeriodId(xueduanOutlineTag.getId());

        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        popuWindowUtil.showPopupWindow(nianJiRl, ConstantUtil.NIANJI_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, outlingIdEntity);
    }

    // 单元的PopuWindow
    public void showUnitPopuWindow() {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        // The unit popup gets an empty filter entity, like the period and subject popups.
        popuWindowUtil.showPopupWindow(danYuanRl, ConstantUtil.DANYUAN_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, new OutlingIdEntity());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides a keyboard that might otherwise reappear with focus on the school field when
        // returning to the screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        // The isRegistered guard is needed because setNextAction may already have unregistered
        // this subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Returns true only when results exist and all are granted. An empty array, as delivered for a
     * cancelled request, gives false, as does any denial.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }


    /**
     * The anonymous subclass keeps the full List<School> type at runtime, so the async REST call
     * can deserialize a typed list.
     */
    ParameterizedTypeReference<List<School>> schoolListType = new ParameterizedTypeReference<List<School>>() {
    };

    /**
     * Created lazily on the first response and reused afterwards through setData.
     */
    SchoolAdapter adapter = null;

    public void getSchoolInfo(String name) {
        // The keys fill the {q}, {province}, {city} and {county} placeholders of the URI template.
        Map<String, String> variables = new HashMap<>();
        variables.put("q", name);
        variables.put("province", String.valueOf(user.getProvinceId()));
        variables.put("city", String.valueOf(user.getCityId()));
        variables.put("county", String.valueOf(user.getCountyId()));
        TemplateManager.getClientRestOperations().getAsync("/schools/byname?q={q}&province={province}&city={city}&county={county}", schoolListType, new CallbackAdapter<List<School>>() {
            @Override
            public void onResponse(final List<School> response) {
                // Shown before the data check; the size check below hides it again for an empty
                // result.
                listView.setVisibility(View.VISIBLE);
                // The listener captures this response, so a click indexes the list that was
                // current when it was bound. Each response binds a new listener.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Set before setText so the text watcher skips the search the new text
                        // would start.
                        isSelected = true;

                        School school = response.get(position);
                        editSchool.setText(school.getName());

                        user.setSchool(school.getName());
                        user.setSchoolId(school.getId());
                        // Builds the address label from the levels present. Missing levels are
                        // reset to "" and id 0 on user. For example, with province P, no city and
                        // county D, the label becomes "P|D".
                        String str = "";
                        if (school.getProvince() != null && school.getProvince().getName() != null) {
                            user.setProvince(school.getProvince().getName());
                            user.setProvinceId(school.getProvince().getId());
                            str += school.getProvince().getName();
                        } else {
                            user.setProvince("");
                            user.setProvinceId(0);
                        }
                        if (school.getCity() != null && school.getCity().getName() != null) {
                            user.setCity(school.getCity().getName());
                            user.setCityId(school.getCity().getId());
                            str += "|" + school.getCity().getName();
                        } else {
                            user.setCity("");
                            user.setCityId(0);
                        }
                        if (school.getCounty() != null && school.getCounty().getName() != null) {
                            user.setCounty(school.getCounty().getName());
                            user.setCountyId(school.getCounty().getId());
                            str += "|" + school.getCounty().getName();
                        } else {
                            user.setCounty("");
                            user.setCountyId(0);
                        }

                        tvAddress.setText(str);
                        listView.setVisibility(View.GONE);
                    }
                });
                // The adapter is created on the first response; later responses only swap its
                // data.
                if (adapter == null) {
                    adapter = new SchoolAdapter(TeacherChooseActivity.this, response);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setData(response);
                }

                if (response == null || response.size() <= 0) {
                    listView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(ServiceException e) {
                super.onFailure(e);
                // A failed search hides the suggestions and logs the error; the user sees no
                // message.
                Log.e("TAG", e + e.getMessage());
                listView.setVisibility(View.GONE);
            }
        }, variables);
    }

    /**
     * Shows the mode screenshots in a full-screen focusable popup; tapping view1 dismisses it.
     * When slot 1 is set, a second image replaces the first after a delay.
     */
    private void showPopMode(final int[] drawable) {

        // onClick passes a two-slot array, so this check holds for that caller.
        if (drawable.length > 0) {
            // 利用layoutInflater获得View
            View popView = LayoutInflater.from(this).inflate(R.layout.pop_mode_layout, null);
            // 注意要对弹出的View设定宽和高
            final PopupWindow popupWindow = new PopupWindow(popView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            View view = popupWindow.getContentView()
                    .findViewById(R.id.view1);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            final RoundedImageView ivBg = (RoundedImageView) popupWindow.getContentView()
                    .findViewById(R.id.iv_bg);
            ivBg.setImageResource(drawable[0]);

            // A nonzero slot 1 schedules a swap to the second screenshot after 2 * 1000 = 2000 ms,
            // on the looper of the calling thread.
            if (drawable[1] > 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ivBg.setImageResource(drawable[1]);
                    }

                }, 2 * 1000);
            }
            // Anchored to the window through editSchool at the top with zero offsets; the
            // MATCH_PARENT size makes it cover the screen.
            popupWindow.showAtLocation(editSchool, Gravity.TOP, 0, 0);
        }
    }

    /**
     * On API 26 and above, a channel-wide importance of NONE answers false right away. Otherwise
     * AppOpsManager.checkOpNoThrow is called through reflection with the OP_POST_NOTIFICATION
     * code. Any reflection failure is printed and yields false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean isNotificationEnabled(Context context) {

        if (Build.VERSION.SDK_INT >= 26) {
            // android 8.0引导
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return false;
            }
        }

        String CHECK_OP_NO_THROW = "checkOpNoThrow";
        String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // The field is static, so the object argument to get is ignored and the op code is
            // read.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // Notifications count as enabled only when the op mode equals MODE_ALLOWED.
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every permission request here uses code 1. When every result is granted, the start
        // dialog resumes the flow without a second tap on Next.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If any result is denied, nothing happens, and tapping Next again re-runs the checks from
        // isOk onward.
        if (allGranted(grantResults)) {
            switch (requestCode) {
                case 1:
                    showStartDialog();
                    break;

                default:

                    break;
            }
        }
    }
}
