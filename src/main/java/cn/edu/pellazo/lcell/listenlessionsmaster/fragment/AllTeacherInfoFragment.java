/*
 * A fragment that shows and edits the teacher, school, region, course and remark fields of the
 * course record kept in the static AllLinkActivity.saveCourseRecord. The view is filled from that
 * record on creation. Changes come back as EventBus events (User, Outline, TextbookMap) and
 * through the school and remark text fields, and each handler writes into both the record and its
 * teacher and refreshes the matching label. Typing in the school field runs a server search by
 * name within the teacher's region and shows the results in a list; a click on a result fills in
 * the school and region. The isSelected flag links text that the code sets itself to the text
 * watchers, so that such text does not start a search. The crMode argument and the record's own
 * state decide whether the form is locked.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.AllLinkActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.NewSearchActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.UnitInputActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.SchoolAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Catalog;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.OutlingIdEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Scale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ScaleItem;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.School;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Score;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.TextbookMap;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ConstantUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.PopuWindowUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TimeUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.MyListview;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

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
 * All shown values are read from or written to AllLinkActivity.saveCourseRecord. Apart from view
 * references, the fragment itself keeps only the isSelected, intTAG and tagCount fields.
 */
public class AllTeacherInfoFragment extends Fragment implements View.OnClickListener {

    private TextView tvAddress;

    private TextView tvTime;

    /**
     * A one-shot flag. It is set to true just before the code itself writes into editSchool. The
     * next afterTextChanged or touch then resets it and skips the school search instead of
     * querying with that text.
     */
    private boolean isSelected;

    /**
     * The root inflated in onCreateView. Every findViewById in initViewAction goes through it.
     */
    private View view;

    private EditText editSchool;

    private EditText tvBeizhu;
    /**
     * The mode read from the "crMode" argument, 0 when absent. Mode 2 locks the form, and the
     * subject row reacts differently to 1, 2 and 3.
     */
    private int intTAG;
    /**
     * Only ever 0 or 1. The first afterTextChanged after the listeners are attached raises it and
     * leaves the teacher's school alone. Every later change writes the typed text into the record.
     */
    private int tagCount;


    /**
     * Called to have the fragment instantiate its user interface view. This is
     * optional, and non-graphical fragments can return null (which is the
     * default implementation). This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     * <p/>
     * <p/>
     * If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater
     *         The LayoutInflater object that can be used to inflate any views
     *         in the fragment,
     * @param container
     *         If non-null, this is the parent view that the fragment's UI
     *         should be attached to. The fragment should not add the view
     *         itself, but this can be used to generate the LayoutParams of the
     *         view.
     * @param savedInstanceState
     *         If non-null, this fragment is being re-constructed from a
     *         previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. The field must be set before initViewAction, which finds every child
        // through it.
        view = inflater.inflate(R.layout.layout_teacher_fragment, container, false);
        initViewAction();
        return view;
    }

    /**
     * Binds the views, attaches the click listeners and text watchers, locks the form when needed,
     * then fills it from the saved record through updateUI. It reads getArguments(), so the
     * fragment has to be created with an arguments bundle.
     */
    public void initViewAction() {
        // The guard prevents a second registration when the view is recreated on the same fragment
        // instance, because EventBus throws when one subscriber registers twice. onDestroy
        // unregisters once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Missing key gives 0, a mode that onClick handles for no case of the subject row.
        intTAG = getArguments().getInt("crMode", 0);
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        rlAddress = (RelativeLayout) view.findViewById(R.id.rl_address);
        editSchool = (EditText) view.findViewById(R.id.teacher_school);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        rlTime = (RelativeLayout) view.findViewById(R.id.rl_time);
        listView = (MyListview) view.findViewById(R.id.listview);
        mTeacherName = (TextView) view.findViewById(R.id.teacher_choose_name);
        xueDuanRl = (RelativeLayout) view.findViewById(R.id.xueduan_relative);
        keMuRl = (RelativeLayout) view.findViewById(R.id.kemu_relative);
        chuBanSheRl = (RelativeLayout) view.findViewById(R.id.chubanshe_relative);
        nianJiRl = (RelativeLayout) view.findViewById(R.id.nianji_relative);
        danYuanRl = (RelativeLayout) view.findViewById(R.id.danyuan_relative);
        tvBeizhu = (EditText) view.findViewById(R.id.tv_beizhu);
        xueDuanTx = (TextView) view.findViewById(R.id.xueduan_tx_choosecourse);
        keMuTx = (TextView) view.findViewById(R.id.kemu_tx_choosecourse);
        chuBanSheTx = (TextView) view.findViewById(R.id.chubanshe_tx_choosecourse);
        nianJiTx = (TextView) view.findViewById(R.id.nianji_tx_choosecourse);
        danYuanTx = (TextView) view.findViewById(R.id.danyuan_tx_choosecourse);
        rlName = (RelativeLayout) view.findViewById(R.id.rl_name);

        // Listeners are attached before the lock below because setOnClickListener makes a view
        // clickable again. Attaching them afterwards would undo the setClickable(false) calls.
        initListener();
        /**
         * 任课老师不可选择
         */
        if (AllLinkActivity.saveCourseRecord.getQrCodeUrl() != null || intTAG == 2 || (AllLinkActivity.saveCourseRecord.getTeachingDesignId() != null && !AllLinkActivity.saveCourseRecord.getTeachingDesignId().equals(""))) {
            // The form is locked when the record has a QR code URL, when crMode is 2, or when it
            // has a non-empty teaching design id. The time row is left clickable. The arrow icons
            // are hidden with INVISIBLE, so the layout keeps their space.
            rlName.setClickable(false);
            editSchool.setEnabled(false);
            rlAddress.setClickable(false);
            keMuRl.setClickable(false);
            xueDuanRl.setClickable(false);
            chuBanSheRl.setClickable(false);
            nianJiRl.setClickable(false);
            danYuanRl.setClickable(false);
            tvBeizhu.setClickable(false);
            tvBeizhu.setEnabled(false);
            view.findViewById(R.id.iv_right_ic).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.subject_ic).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.xueduan_ic).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.jiaocai_ic).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.nianji_ic).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.danyuan_ic).setVisibility(View.INVISIBLE);
        }
        // Touching the field searches with its current text, so results can appear before anything
        // is typed. Returning false leaves the touch to the EditText for focus and cursor
        // handling.
        editSchool.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A pending isSelected from text set by the code is used up here instead, skipping
                // one search.
                if (isSelected) {
                    isSelected = false;
                } else {
                    getSchoolInfo(editSchool.getText().toString().trim());
                }
                return false;
            }
        });

        // Only afterTextChanged does work; the other two callbacks are empty because the whole new
        // text is read there.
        editSchool.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same skip rule as the touch listener: a change made by the code clears the flag,
                // and any other change searches with the trimmed text.
                if (isSelected) {
                    isSelected = false;
                } else {
                    getSchoolInfo(s.toString().trim());
                }
                // A manual edit detaches the teacher from any chosen school id and keeps only the
                // typed name. List picks and the search event write the id after their setText, so
                // their id survives this reset.
                if (tagCount != 0) {
                    AllLinkActivity.saveCourseRecord.getTeacher().setSchoolId(null);
                    AllLinkActivity.saveCourseRecord.getTeacher().setSchool(editSchool.getText().toString().trim());
                }else{
                    tagCount++;
                }
            }
        });
        // Each change to the remark field is copied, trimmed, into the record's summary, so the
        // record follows every edit with no separate save step.
        tvBeizhu.addTextChangedListener(new AllLinkActivity.Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                AllLinkActivity.saveCourseRecord.setSummary(s.toString().trim());
            }
        });
        // Runs last so the watchers above already see the text that updateUI writes. The
        // isSelected flag set there suppresses the search for that write.
        updateUI();
    }


    /**
     * The list under the school field that shows search results. It is hidden on failure, on an
     * empty result and after a pick.
     */
    MyListview listView;
    /**
     * Created on the first non-failing response and reused for later ones.
     */
    SchoolAdapter adapter = null;
    /**
     * The anonymous subclass keeps the generic type List<School> at runtime, so the REST client
     * can turn the JSON array into School objects. It is reused for every search.
     */
    ParameterizedTypeReference<List<School>> ParameterizedTypeReference1 = new ParameterizedTypeReference<List<School>>() {
    };
    private TextView mTeacherName;
    private RelativeLayout xueDuanRl;
    private RelativeLayout keMuRl;
    private RelativeLayout chuBanSheRl;
    private RelativeLayout rlAddress;
    private RelativeLayout nianJiRl;
    private RelativeLayout danYuanRl;
    private TextView xueDuanTx;
    private TextView keMuTx;
    private TextView chuBanSheTx;
    private TextView nianJiTx;
    private TextView danYuanTx;
    private RelativeLayout rlTime;
    private RelativeLayout rlName;
    /**
     * All eight rows share this fragment as their click listener, and onClick tells them apart by
     * view id.
     */
    private void initListener() {
        rlAddress.setOnClickListener(this);
        rlTime.setOnClickListener(this);
        xueDuanRl.setOnClickListener(this);
        keMuRl.setOnClickListener(this);
        chuBanSheRl.setOnClickListener(this);
        nianJiRl.setOnClickListener(this);
        danYuanRl.setOnClickListener(this);
        rlName.setOnClickListener(this);
    }



    @Override
    public void onDestroy() {
        // Pairs with the guarded register in initViewAction and runs once per fragment instance,
        // not once per view.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Copies the saved record into the labels. Catalog, summary and lesson time are written only
     * when present. The period, subject, publisher and semester labels are blanked when their
     * values are missing, which matters because onClick tests those labels for emptiness.
     */
    private void updateUI() {
        if (AllLinkActivity.saveCourseRecord.getCatalog() != null && AllLinkActivity.saveCourseRecord.getCatalog().getName() != null) {
            danYuanTx.setText(AllLinkActivity.saveCourseRecord.getCatalog().getName());
        }
        if (AllLinkActivity.saveCourseRecord.getSummary() != null) {
            tvBeizhu.setText(AllLinkActivity.saveCourseRecord.getSummary());
        }
        if (AllLinkActivity.saveCourseRecord.getLessonTime() != null) {
            // The lesson time is given to new Date, so it is read as milliseconds since the epoch,
            // then formatted by TimeUtil.getYTime after a fixed prefix.
            tvTime.setText("上课时间  " + TimeUtil.getYTime(new Date(AllLinkActivity.saveCourseRecord.getLessonTime())));
        }
        if (AllLinkActivity.saveCourseRecord.getPeriod() != null) {
            xueDuanTx.setText(AllLinkActivity.saveCourseRecord.getPeriod().getName());
        } else {
            xueDuanTx.setText("");
        }
        if (AllLinkActivity.saveCourseRecord.getSubject() != null) {
            keMuTx.setText(AllLinkActivity.saveCourseRecord.getSubject().getName());
        } else {
            keMuTx.setText("");
        }
        if (AllLinkActivity.saveCourseRecord.getPublisher() != null) {
            chuBanSheTx.setText(AllLinkActivity.saveCourseRecord.getPublisher().getName());
        } else {
            chuBanSheTx.setText("");
        }
        if (AllLinkActivity.saveCourseRecord.getSemester() != null) {
            nianJiTx.setText(AllLinkActivity.saveCourseRecord.getSemester().getName());
        } else {
            nianJiTx.setText("");
        }
        if (AllLinkActivity.saveCourseRecord.getTeacher() != null) {
            User teacherUser;
            // A record with a teaching design id shows its lesson teacher when one is set.
            // Otherwise, or without a design id, the record's own teacher is shown.
            if(AllLinkActivity.saveCourseRecord.getTeachingDesignId()!= null && AllLinkActivity.saveCourseRecord.getLessonTeacher() != null){
                teacherUser = AllLinkActivity.saveCourseRecord.getLessonTeacher();
            }else {
                teacherUser = AllLinkActivity.saveCourseRecord.getTeacher();
            }
            mTeacherName.setText(Util.getUserName(teacherUser));
            String strAddress = convertStrAddress(teacherUser);
            tvAddress.setText(Html.fromHtml(strAddress));
            // Set before setText so the watcher skips the search for this text. On first creation
            // tagCount is still 0, so the watcher only counts this change instead of overwriting
            // the teacher's school.
            isSelected = true;
            if (teacherUser.getSchool() != null && !teacherUser.getSchool().equals(""))
                editSchool.setText(teacherUser.getSchool());
            else
                editSchool.setText("");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.kemu_relative:
                // Only mode 1 opens the subject list. Modes 2 and 3 show a toast, and any other
                // mode, including the default 0, ignores the click.
                if (intTAG == 1) {
                    showSubjectPopuWindow();
                }else if (intTAG == 2){
                    ToastUtils.showShortToast(getActivity(),"听课邀请禁止修改学科");
                }else if (intTAG == 3){
                    ToastUtils.showShortToast(getActivity(),"下课后禁止修改学科");
                }
                break;
            case R.id.xueduan_relative:
                showPeriodPopuWindow();
                break;
            case R.id.chubanshe_relative:
                // The publisher list is filtered by the record's subject id, so it opens only when
                // the subject label has text.
                if (keMuTx.getText().toString().equals("")){
                    Toast.makeText(getActivity(),"请先选择科目",Toast.LENGTH_SHORT).show();
                }else {
                    showPressPopuWindow();
                }
                break;
            case R.id.nianji_relative:
                // The grade list is filtered by the record's period id, so it opens only when the
                // period label has text.
                if(xueDuanTx.getText().toString().equals("")){
                    Toast.makeText(getActivity(),"请先选择学段",Toast.LENGTH_SHORT).show();
                }else {
                    showGradePopuWindow();
                }
                break;
            case R.id.danyuan_relative:
                // When any of the period, publisher or grade labels has text, the unit list is
                // used and needs all four fields, checked in the order period, subject, publisher,
                // grade, with the first gap reported. With all three empty, UnitInputActivity
                // opens instead. Example: only the period filled gives the subject toast; nothing
                // filled opens UnitInputActivity.
                if (isInput()) {
                    if (xueDuanTx.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), "请先选择学段", Toast.LENGTH_SHORT).show();
                    } else if (keMuTx.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), "请先选择科目", Toast.LENGTH_SHORT).show();
                    } else if (chuBanSheTx.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), "请先选择教材", Toast.LENGTH_SHORT).show();
                    } else if (nianJiTx.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), "请先选择年级", Toast.LENGTH_SHORT).show();
                    } else {
                        showUnitPopuWindow();
                    }
                } else {
                    UnitInputActivity.startActivity(getActivity());
                }
                break;
            case R.id.rl_name:
                // Opens the search screen with "0" and a title string. Nothing is read back in
                // this method.
                NewSearchActivity.startActivity(getActivity(),"0","教师姓名");
                break;
            case R.id.rl_time:
                // The time row cannot be edited here; a click only shows a long toast.
                ToastUtils.showLongToast(getActivity(),"上课时间禁止修改");
                break;
            case R.id.rl_address:
                // The clicked row is passed on as the anchor of the address window.
                showAddress(v);
                break;
        }
    }

    /**
     * True when at least one of the period, publisher and grade labels is non-empty. The subject
     * label is not checked, so a filled subject alone gives false. Example: period "", publisher
     * "X", grade "" gives true.
     */
    private boolean isInput(){
        boolean isInput = false;
        if (!TextUtils.isEmpty(xueDuanTx.getText().toString()))isInput = true;
        if (!TextUtils.isEmpty(chuBanSheTx.getText().toString()))isInput = true;
        if (!TextUtils.isEmpty(nianJiTx.getText().toString()))isInput = true;
        return isInput;
    }

    /**
     * 更新ui
     *
     * @param user
     */
    @Subscribe
    public void OnEventMainThread(User user) {
        // Dispatched on User.getType(). Type 0 copies only the region and clears the school.
        // ConstantUtil.TEACHERSEARCH copies region, school and name. Any other type changes
        // nothing in the record but still refreshes the address label below. With no threadMode
        // given, this subscriber runs on the thread that posted the event.
        switch (user.getType()) {
            case 0:
                // Names and ids are copied as given, nulls included, so the saved region matches
                // the event exactly.
                AllLinkActivity.saveCourseRecord.getTeacher().setProvinceId(user.getProvinceId());
                AllLinkActivity.saveCourseRecord.getTeacher().setProvince(user.getProvince());
                AllLinkActivity.saveCourseRecord.getTeacher().setCity(user.getCity());
                AllLinkActivity.saveCourseRecord.getTeacher().setCityId(user.getCityId());
                AllLinkActivity.saveCourseRecord.getTeacher().setCounty(user.getCounty());
                AllLinkActivity.saveCourseRecord.getTeacher().setCountyId(user.getCountyId());
                // The school is cleared with the new region. isSelected keeps the following
                // setText from starting a search, and the watcher's own reset of the school id to
                // null agrees with these values.
                AllLinkActivity.saveCourseRecord.getTeacher().setSchool("");
                AllLinkActivity.saveCourseRecord.getTeacher().setSchoolId(null);
                isSelected = true;
                editSchool.setText("");
                break;
            case ConstantUtil.TEACHERSEARCH:
                String address="";
                // Ids are copied as given. Names are copied when present and set to null
                // otherwise, so no part of an earlier region stays behind.
                AllLinkActivity.saveCourseRecord.getTeacher().setProvinceId(user.getProvinceId());
                AllLinkActivity.saveCourseRecord.getTeacher().setCityId(user.getCityId());
                AllLinkActivity.saveCourseRecord.getTeacher().setCountyId(user.getCountyId());
                if(user.getProvince() != null){
                    AllLinkActivity.saveCourseRecord.getTeacher().setProvince(user.getProvince());
                    address = user.getProvince();
                }else{
                    AllLinkActivity.saveCourseRecord.getTeacher().setProvince(null);
                }
                if(user.getCity() != null){
                    AllLinkActivity.saveCourseRecord.getTeacher().setCity(user.getCity());
                    address += "|" + user.getCity();
                }else{
                    AllLinkActivity.saveCourseRecord.getTeacher().setCity(null);
                }
                if(user.getCounty() != null){
                    AllLinkActivity.saveCourseRecord.getTeacher().setCounty(user.getCounty());
                    address += "|" + user.getCounty();
                }else{
                    AllLinkActivity.saveCourseRecord.getTeacher().setCounty(null);
                }
                // Set before editSchool.setText so no search runs for the chosen school name.
                isSelected = true;
                if(user.getSchool() != null){
                    AllLinkActivity.saveCourseRecord.getTeacher().setSchool(user.getSchool());
                    editSchool.setText(user.getSchool());
                }else{
                    AllLinkActivity.saveCourseRecord.getTeacher().setSchool(null);
                    editSchool.setText("");
                }
                // The school id is written after setText because the watcher, once tagCount is
                // non-zero, sets the id to null on every text change. Writing it earlier would
                // lose it.
                if(user.getSchoolId() != null) {
                    AllLinkActivity.saveCourseRecord.getTeacher().setSchoolId(user.getSchoolId());
                }else{
                    AllLinkActivity.saveCourseRecord.getTeacher().setSchoolId(null);
                }
                // The same display name from Util.getUserName is stored on the teacher and shown
                // in the name label.
                AllLinkActivity.saveCourseRecord.getTeacher().setName(Util.getUserName(user));
                mTeacherName.setText(Util.getUserName(user));
                break;
        }
        // The label is built from the event's user, not from the saved teacher. For types other
        // than the two cases above, this is the handler's only effect.
        String strAddress = convertStrAddress(user);
        tvAddress.setText(Html.fromHtml(strAddress));
    }

    /**
     * 更新学段，科目，出版社，年级，单元(目录)
     *
     * @param outline
     */
    @Subscribe
    public void OnEventMainThread(Outline outline) {
        // Each case writes one choice into the record, into its teacher (id and name) and into the
        // matching label. The type values are the same constants that the show...PopuWindow
        // methods pass to PopuWindowUtil.
        switch (outline.getType()) {
            case ConstantUtil.XUEDUAN_LISTVIEW_POPUWINDOW:
                // Choosing a different period clears the semester, because the grade list is
                // filtered by period id. The check needs an existing period, so nothing is cleared
                // on the first choice. Ids are compared as strings with equals.
                if(AllLinkActivity.saveCourseRecord.getPeriod() != null && !AllLinkActivity.saveCourseRecord.getPeriod().getId().equals(outline.getId())){
                    AllLinkActivity.saveCourseRecord.setSemesterId(null);
                    AllLinkActivity.saveCourseRecord.setSemester(null);
                    AllLinkActivity.saveCourseRecord.getTeacher().setSemester(null);
                    AllLinkActivity.saveCourseRecord.getTeacher().setSemesterId(null);
                    nianJiTx.setText("");
                }
                AllLinkActivity.saveCourseRecord.setPeriodId(outline.getId());
                AllLinkActivity.saveCourseRecord.setPeriod(outline);
                AllLinkActivity.saveCourseRecord.getTeacher().setPeriod(outline.getName());
                AllLinkActivity.saveCourseRecord.getTeacher().setPeriodId(outline.getId());
                xueDuanTx.setText(outline.getName());
                break;

            case ConstantUtil.KEMU_LISTVIEW_POPUWINDOW:
                // A different subject clears everything tied to it: the unit and catalog, the
                // publisher (whose list is filtered by subject), and the evaluation scale and
                // scores, which are then rebuilt for the new subject. Nothing is reset when no
                // subject was set before or when the same id is chosen again.
                if(AllLinkActivity.saveCourseRecord.getSubject() != null && !AllLinkActivity.saveCourseRecord.getSubject().getId().equals(outline.getId())){
                    danYuanTx.setText("");
                    AllLinkActivity.saveCourseRecord.setTeachingUnitId(null);
                    AllLinkActivity.saveCourseRecord.setName(null);
                    AllLinkActivity.saveCourseRecord.setTitle(null);
                    AllLinkActivity.saveCourseRecord.setCatalog(null);
                    AllLinkActivity.saveCourseRecord.setCatalogId(null);

                    AllLinkActivity.saveCourseRecord.setPublisherId(null);
                    AllLinkActivity.saveCourseRecord.setPublisher(null);
                    AllLinkActivity.saveCourseRecord.getTeacher().setPublisher(null);
                    AllLinkActivity.saveCourseRecord.getTeacher().setPublisherId(null);
                    chuBanSheTx.setText("");
                    AllLinkActivity.saveCourseRecord.getEvaluation().setScale(null);
                    AllLinkActivity.saveCourseRecord.getEvaluation().getScores().clear();
                    String subjectStr = outline.getId();
                    // For these three ids, ApplicationUtil.appListScale is searched for a scale
                    // whose subjectId, turned into a string, equals the chosen id, and the first
                    // match is used. Example: id "4002" with a scale of subjectId 4002 at index 1
                    // takes that scale and ends the loop.
                    if (subjectStr.equals("4001") || subjectStr.equals("4002") || subjectStr.equals("4003")){
                        for (int j = 0; j < ApplicationUtil.appListScale.size(); j++) {
                            Scale scale = ApplicationUtil.appListScale.get(j);
                            if (subjectStr.equals(""+scale.getSubjectId())) {
                                AllLinkActivity.saveCourseRecord.getEvaluation().setScale(scale);
                                AllLinkActivity.saveCourseRecord.getEvaluation().setScaleId(scale.getId());
                                // One Score per ScaleItem, carrying the item's parent, name, id
                                // and default score. These are added to the evaluation's
                                // score list, which was emptied above.
                                for (ScaleItem scaleItem : scale.getScaleItems()) {
                                    Score score = new Score();
                                    score.setItemParentId(scaleItem.getParentId());
                                    score.setItemParentName(scaleItem.getParentName());
                                    score.setItemName(scaleItem.getName());
                                    score.setScaleItemId(scaleItem.getId());
                                    score.setScore(scaleItem.getScore());
                                    AllLinkActivity.saveCourseRecord.getEvaluation().getScores().add(score);
                                }
                                break;
                            }
                        }
                    }else {
                        // Any other subject id takes the scale at index 3 of the shared list and
                        // builds one Score per item in the same way.
                        Scale scale = ApplicationUtil.appListScale.get(3);
                        AllLinkActivity.saveCourseRecord.getEvaluation().setScale(scale);
                        AllLinkActivity.saveCourseRecord.getEvaluation().setScaleId(scale.getId());
                        for (ScaleItem scaleItem : scale.getScaleItems()) {
                            Score score = new Score();
                            score.setItemParentId(scaleItem.getParentId());
                            score.setItemParentName(scaleItem.getParentName());
                            score.setItemName(scaleItem.getName());
                            score.setScaleItemId(scaleItem.getId());
                            score.setScore(scaleItem.getScore());
                            AllLinkActivity.saveCourseRecord.getEvaluation().getScores().add(score);
                        }
                    }
                    // If none of the three ids found a match, an empty Scale with an empty item
                    // list is stored, so later readers get a non-null scale with no items.
                    if(AllLinkActivity.saveCourseRecord.getEvaluation().getScale() == null) {
                        Scale appScale = new Scale();
                        appScale.setScaleItems(new ArrayList<ScaleItem>());
                        AllLinkActivity.saveCourseRecord.getEvaluation().setScale(appScale);
                    }

                    // The new or empty scale is posted on the bus for other subscribers. It is
                    // sent only when the subject actually changed.
                    EventBus.getDefault().post(AllLinkActivity.saveCourseRecord.getEvaluation().getScale());
                }

                // These run for every subject choice, changed or not. The subject id is also used
                // as the course id, and the same Outline object is stored as both subject and
                // course.
                ApplicationUtil.mSubjectId = outline.getId();
                AllLinkActivity.saveCourseRecord.setCourseId(outline.getId());
                AllLinkActivity.saveCourseRecord.setSubjectId(outline.getId());
                AllLinkActivity.saveCourseRecord.setSubject(outline);
                AllLinkActivity.saveCourseRecord.setCourse(outline);
                AllLinkActivity.saveCourseRecord.getTeacher().setSubject(outline.getName());
                AllLinkActivity.saveCourseRecord.getTeacher().setSubjectId(outline.getId());
                keMuTx.setText(outline.getName());
                break;
            // Publisher and grade choices overwrite their fields without clearing anything else.
            case ConstantUtil.CHUBANSHE_LISTVIEW_POPUWINDOW:
                AllLinkActivity.saveCourseRecord.setPublisherId(outline.getId());
                AllLinkActivity.saveCourseRecord.setPublisher(outline);
                AllLinkActivity.saveCourseRecord.getTeacher().setPublisher(outline.getName());
                AllLinkActivity.saveCourseRecord.getTeacher().setPublisherId(outline.getId());
                chuBanSheTx.setText(outline.getName());
                break;
            case ConstantUtil.NIANJI_LISTVIEW_POPUWINDOW:
                AllLinkActivity.saveCourseRecord.setSemesterId(outline.getId());
                AllLinkActivity.saveCourseRecord.setSemester(outline);
                AllLinkActivity.saveCourseRecord.getTeacher().setSemester(outline.getName());
                AllLinkActivity.saveCourseRecord.getTeacher().setSemesterId(outline.getId());
                nianJiTx.setText(outline.getName());

                break;
            // A unit choice also fills the record's name, its title, and a Catalog built from the
            // same id and name. updateUI reads that Catalog for the unit label.
            case ConstantUtil.DANYUAN_LISTVIEW_POPUWINDOW:
                danYuanTx.setText(outline.getName());
                AllLinkActivity.saveCourseRecord.setTeachingUnitId(outline.getId());
                AllLinkActivity.saveCourseRecord.setName(outline.getName());
                AllLinkActivity.saveCourseRecord.setTitle(outline.getName());
                Catalog catalog = new Catalog();
                catalog.setName(outline.getName());
                catalog.setId(outline.getId());
                AllLinkActivity.saveCourseRecord.setCatalog(catalog);
                AllLinkActivity.saveCourseRecord.setCatalogId(outline.getId());
                break;
        }
    }


    /*
    * 显示学段选择框
    * */
    public void showPeriodPopuWindow() {
        // The period and subject lists get an empty OutlingIdEntity, so they are not filtered.
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(getActivity());
        popuWindowUtil.showPopupWindow(xueDuanRl, ConstantUtil.XUEDUAN_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, new OutlingIdEntity());
    }
    /*
    * 显示科目选择框
    * */
    public void showSubjectPopuWindow() {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(getActivity());
        popuWindowUtil.showPopupWindow(keMuRl, ConstantUtil.KEMU_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, new OutlingIdEntity());
    }


    /*
    * 显示出版社选择框
    * */
    public void showPressPopuWindow() {
        // Filtered by the record's subject id, which onClick requires through the subject label.
        OutlingIdEntity outlingIdEntity = new OutlingIdEntity();
        outlingIdEntity.setSubjectId(AllLinkActivity.saveCourseRecord.getSubject().getId());
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(getActivity());
        popuWindowUtil.showPopupWindow(chuBanSheRl, ConstantUtil.CHUBANSHE_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, outlingIdEntity);
    }
    /*
    * 显示年级选择框
    * */
    public void showGradePopuWindow() {
        // Filtered by the record's period id, which onClick requires through the period label.
        OutlingIdEntity outlingIdEntity = new OutlingIdEntity();
        outlingIdEntity.setPeriodId(AllLinkActivity.saveCourseRecord.getPeriod().getId());
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(getActivity());
        popuWindowUtil.showPopupWindow(nianJiRl, ConstantUtil.NIANJI_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, outlingIdEntity);
    }
    /*
    * 显示单元选择框
    * */
    public void showUnitPopuWindow() {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(getActivity());
        // Uses showPopupAllLinkWindow with an empty string in place of an OutlingIdEntity.
        popuWindowUtil.showPopupAllLinkWindow(danYuanRl, ConstantUtil.DANYUAN_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, "");
    }

    public void showAddress(View view) {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(getActivity());
        // Anchored to the clicked row and given ApplicationUtil.user rather than the saved
        // teacher, with the window_address layout.
        popuWindowUtil.popuWindowAddress(view, ApplicationUtil.user, R.layout.window_address, getActivity());
    }

    /**
     * 加载老师所在的学校信息
     *
     * @param name
     */

    public void getSchoolInfo(final String name) {
        // Searches schools by name within the teacher's current region. A region id of 0 is sent
        // as an empty string, so that level does not narrow the query. Example: provinceId 11,
        // cityId 0, countyId 0 gives province=11, city="", county="".
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("q", name);
        int provinceId = AllLinkActivity.saveCourseRecord.getTeacher().getProvinceId();
        int cityId = AllLinkActivity.saveCourseRecord.getTeacher().getCityId();
        int countyId = AllLinkActivity.saveCourseRecord.getTeacher().getCountyId();
        if (provinceId != 0) {
            map.put("province", provinceId);
        } else {
            map.put("province", "");
        }
        if (cityId != 0) {
            map.put("city", cityId);
        } else {
            map.put("city", "");
        }
        if (countyId != 0) {
            map.put("county", countyId);
        } else {
            map.put("county", "");
        }


        // The map keys fill the {q}, {province}, {city} and {county} placeholders of the template.
        // The call returns at once, and the callback updates the list when the response arrives.
        TemplateManager.getClientRestOperations().getAsync("/schools/byname?q={q}&province={province}&city={city}&county={county}", ParameterizedTypeReference1, new CallbackAdapter<List<School>>() {

            @Override
            public void onResponse(final List<School> response) {
                // Shown first and hidden again below when the result is null or empty.
                listView.setVisibility(View.VISIBLE);
                // A new listener is set for each response, so position i indexes the list from
                // this response, the same data the adapter receives below.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Set before setText so the pick does not start a new search. The school
                        // name and id are written after it, so they overwrite the watcher's reset
                        // of the id.
                        isSelected = true;
                        School school = response.get(i);
                        editSchool.setText(school.getName());

                        AllLinkActivity.saveCourseRecord.getTeacher().setSchool(school.getName());
                        AllLinkActivity.saveCourseRecord.getTeacher().setSchoolId(school.getId());
                        String strAddress="";
                        // Each region part missing from the school is reset to "" and 0. This
                        // stops a region from an earlier choice staying mixed with the new school.
                        if (school.getProvince() != null && school.getProvince().getName() != null) {
                            AllLinkActivity.saveCourseRecord.getTeacher().setProvince(school.getProvince().getName());//省
                            AllLinkActivity.saveCourseRecord.getTeacher().setProvinceId(school.getProvince().getId());
                            strAddress += school.getProvince().getName();
                        } else {
                            AllLinkActivity.saveCourseRecord.getTeacher().setProvince("");//省
                            AllLinkActivity.saveCourseRecord.getTeacher().setProvinceId(0);
                        }

                        if (school.getCity() != null && school.getCity().getName() != null) {
                            AllLinkActivity.saveCourseRecord.getTeacher().setCity(school.getCity().getName());//市
                            AllLinkActivity.saveCourseRecord.getTeacher().setCityId(school.getCity().getId());
                            strAddress += "|" + school.getCity().getName();
                        } else {
                            AllLinkActivity.saveCourseRecord.getTeacher().setCity("");//市
                            AllLinkActivity.saveCourseRecord.getTeacher().setCityId(0);
                        }

                        if (school.getCounty() != null && school.getCounty().getName() != null) {
                            AllLinkActivity.saveCourseRecord.getTeacher().setCounty(school.getCounty().getName());//区
                            AllLinkActivity.saveCourseRecord.getTeacher().setCountyId(school.getCounty().getId());
                            strAddress += "|" + school.getCounty().getName();
                        } else {
                            AllLinkActivity.saveCourseRecord.getTeacher().setCounty("");//区
                            AllLinkActivity.saveCourseRecord.getTeacher().setCountyId(0);
                        }

                        // Rebuilt from the teacher just updated, so each missing region part shows
                        // the red placeholder.
                        strAddress = convertStrAddress(AllLinkActivity.saveCourseRecord.getTeacher());
                        tvAddress.setText(Html.fromHtml(strAddress));
                        // The list is hidden once a school is chosen.
                        listView.setVisibility(View.GONE);
                    }
                });
                // The adapter is made once and afterwards only given new data, keeping one adapter
                // on the ListView.
                if(adapter == null) {
                    adapter = new SchoolAdapter(getActivity(), response);
                    listView.setAdapter(adapter);
                }else {
                    adapter.setData(response);
                }
                // A null or empty result hides the list that was made visible at the start of this
                // callback.
                if (response == null || response.size() <= 0) {
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(ServiceException error) {
                // The default CallbackAdapter handling runs first, then the list is hidden.
                super.onFailure(error);
                listView.setVisibility(View.GONE);
            }
        }, map);
    }

    /**
     * Returns "" when province, city and county are all null or empty. Otherwise it joins the
     * three with '|' and puts a red-font HTML placeholder in place of each empty part, for
     * Html.fromHtml. Example: province "P", city null, county "C" gives "P|" + placeholder + "|C".
     */
    private String convertStrAddress(User teacher){
        String strAddress="";
        if((teacher.getProvince() == null || teacher.getProvince().equals("")) && (teacher.getCity() == null || teacher.getCity().equals("")) && (teacher.getCounty() == null || teacher.getCounty().equals(""))){
            strAddress="";
        }else {
            String strEmpty = "<font color=\"#F24747\">未填写</font>";
            String strProvince, strCity, strCounty;
            if (teacher.getProvince() == null || teacher.getProvince().equals("")){
                strProvince = strEmpty;
            }else{
                strProvince = teacher.getProvince();
            }
            if (teacher.getCity() == null || teacher.getCity().equals("")){
                strCity = strEmpty;
            }else{
                strCity = teacher.getCity();
            }
            if (teacher.getCounty() == null || teacher.getCounty().equals("")){
                strCounty = strEmpty;
            }else{
                strCounty = teacher.getCounty();
            }
            strAddress = strProvince + "|" + strCity + "|" + strCounty;
        }
        return strAddress;
    }
    /**
     * Applies a textbook chosen by search in one step. Each of subject, period, publisher,
     * semester and unit is written only when its numeric id is non-zero, converted to the string
     * id that the Outline handler also uses. Unlike that handler it clears nothing and leaves the
     * evaluation scale alone. MAIN thread mode lets it set label text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUnitFromSearch(TextbookMap textbookMap) {
        // All five parts of the map must be non-null, because each id is read without a check. A
        // zero id leaves the current value and label in place.
        if(textbookMap.getSubject().getId() != 0){
            Outline subject = new Outline();
            subject.setId(textbookMap.getSubject().getId()+"");
            subject.setName(textbookMap.getSubject().getName());
            AllLinkActivity.saveCourseRecord.setCourseId(subject.getId());
            AllLinkActivity.saveCourseRecord.setSubjectId(subject.getId());
            AllLinkActivity.saveCourseRecord.setSubject(subject);
            AllLinkActivity.saveCourseRecord.setCourse(subject);
            AllLinkActivity.saveCourseRecord.getTeacher().setSubject(subject.getName());
            AllLinkActivity.saveCourseRecord.getTeacher().setSubjectId(subject.getId());
            keMuTx.setText(subject.getName());
        }

        // The period is replaced without clearing the semester, unlike a period change made from
        // the list.
        if(textbookMap.getPeriod().getId() != 0) {
            Outline period = new Outline();
            period.setId(textbookMap.getPeriod().getId() + "");
            period.setName(textbookMap.getPeriod().getName());
            AllLinkActivity.saveCourseRecord.setPeriodId(period.getId());
            AllLinkActivity.saveCourseRecord.setPeriod(period);
            AllLinkActivity.saveCourseRecord.getTeacher().setPeriod(period.getName());
            AllLinkActivity.saveCourseRecord.getTeacher().setPeriodId(period.getId());
            xueDuanTx.setText(period.getName());
        }

        // The publisher is written on its own; no subject check is made here, unlike the publisher
        // row's click.
        if(textbookMap.getPublisher().getId() != 0){
            Outline publish = new Outline();
            publish.setName(textbookMap.getPublisher().getName());
            publish.setId(textbookMap.getPublisher().getId()+"");
            AllLinkActivity.saveCourseRecord.setPublisherId(publish.getId());
            AllLinkActivity.saveCourseRecord.setPublisher(publish);
            AllLinkActivity.saveCourseRecord.getTeacher().setPublisher(publish.getName());
            AllLinkActivity.saveCourseRecord.getTeacher().setPublisherId(publish.getId());
            chuBanSheTx.setText(publish.getName());
        }

        if(textbookMap.getSemester().getId() != 0){
            Outline grade = new Outline();
            grade.setName(textbookMap.getSemester().getName());
            grade.setId(textbookMap.getSemester().getId()+"");
            AllLinkActivity.saveCourseRecord.setSemesterId(grade.getId());
            AllLinkActivity.saveCourseRecord.setSemester(grade);
            AllLinkActivity.saveCourseRecord.getTeacher().setSemester(grade.getName());
            AllLinkActivity.saveCourseRecord.getTeacher().setSemesterId(grade.getId());
            nianJiTx.setText(grade.getName());
        }

        // The unit fills name, title, teaching unit id and a new Catalog from one id and name, the
        // same fields as the unit case of the Outline handler.
        if(textbookMap.getCourse().getId() != 0){
            Outline course = new Outline();
            course.setName(textbookMap.getCourse().getName());
            course.setId(textbookMap.getCourse().getId()+"");
            danYuanTx.setText(course.getName());
            AllLinkActivity.saveCourseRecord.setTeachingUnitId(course.getId());
            AllLinkActivity.saveCourseRecord.setName(course.getName());
            AllLinkActivity.saveCourseRecord.setTitle(course.getName());
            Catalog catalog = new Catalog();
            catalog.setName(course.getName());
            catalog.setId(course.getId());
            AllLinkActivity.saveCourseRecord.setCatalog(catalog);
            AllLinkActivity.saveCourseRecord.setCatalogId(course.getId());
        }

    }
}
