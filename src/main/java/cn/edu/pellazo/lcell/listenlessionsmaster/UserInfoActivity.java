/*
 * Shows and edits the signed-in user's profile. The screen fetches "/me", copies the result into
 * the working object mUser and fills the views from it in initView; nothing can be edited until
 * that fetch succeeds. Edits arrive from dialogs, list pop-ups and EventBus events, and each one
 * updates mUser and the matching view, so both must stay in step. Any edit sets isEdit, which
 * makes Back ask before leaving. Saving sends the whole of mUser with a PUT to "/me". A new avatar
 * is uploaded as soon as it is picked, outside that save.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileResource;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.PopuWindowUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.CircleImageView;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.bumptech.glide.Glide;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.springframework.core.ParameterizedTypeReference;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Mode codes for showEditDialog. PROFESSION and SCHOOL are opened only when the "other" entry
     * is picked in their lists; the rest are opened by tapping a row.
     */
    private final static int TYPE_NICKNAME = 1;  //昵称
    private final static int TYPE_REALNAME = 2;  //真实姓名
    private final static int TYPE_PROFESSION = 3; //职业
    private final static int TYPE_UNIT = 4; // 单位
    private final static int TYPE_SCHOOL = 5;//学校

    private RelativeLayout back;

    private TextView save;

    private Context mContext;
    private CircleImageView iv_Touxiang;

    private Uri mTxUri;
    private File fileTouxiang;
    private RelativeLayout rlSex, rlProfession, rlPhone, rlNickName, rlRealName,
            rlSchool, rlXueduan, rlNianji, rlKemu, rlChubanshe, rlUnit, rlAddress, rlRoot;

    private TextView tvSex, tvProfession, tvNickName, tvRealName, tvSchool,
            tvXueduan, tvNianji, tvKemu, tvChubanshe, tvUnit, tvAddress, tvInfoNumber;

    private EditText edPhone, edEmail, edInfo;
    private LinearLayout llSpecific;
    /**
     * Working copy of the profile. It is null until the "/me" fetch in initData succeeds. Every
     * picker, dialog and event writes into it, and updateUserInfo sends it to the server as it
     * stands.
     */
    private User mUser;
    private User localUser = new User();

    /**
     * True once anything has been changed. Cleared only by a save from the save button that
     * succeeds; onBack reads it to decide whether to ask before finishing.
     */
    private boolean isEdit = false;

    SchoolAdapter adapter;


    private PopupWindow popupWindow;

    /**
     * Built while the activity is constructed, so it is bound to the main looper and its messages
     * run on the UI thread. Returning false lets Handler's own handleMessage run after this
     * callback, which does nothing by default.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // arg1 0 shows the Bitmap carried in msg.obj. arg1 1 is posted after a successful
            // avatar upload and fetches "/me" again to learn the stored photo address.
            if (msg.arg1 == 0) {
                Bitmap bitmap = (Bitmap) msg.obj;
                iv_Touxiang.setImageBitmap(bitmap);
            } else if (msg.arg1 == 1) {
                DialogUtils.show(UserInfoActivity.this);
                TemplateManager.getAsync("/me", User.class, new CallbackAdapter<User>() {
                    @Override
                    public void onResponse(User response) {
                        // The global user and mUser are updated separately, because mUser is a
                        // separate object until a save succeeds and replaces the global user with
                        // it.
                        ApplicationUtil.user.setPhotoMedium(response.getPhotoMedium());
                        // Only the photo field of mUser is taken from the server copy, so choices
                        // held in mUser since the last save are kept.
                        mUser.setPhotoMedium(response.getPhotoMedium());
                        DialogUtils.dismiss();
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        DialogUtils.dismiss();
                    }
                });

            }
            return false;
        }
    });

    /**
     * Anonymous subclass that records the generic type List<School>, so the REST client can turn
     * the JSON array into School objects rather than plain maps.
     */
    ParameterizedTypeReference<List<School>> schoolListType = new ParameterizedTypeReference<List<School>>() {
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_userinfo_layout);


        // Registered here and unregistered in onStop; onResume registers again when needed so
        // events reach the screen after it has been in the background.
        ApplicationUtil.getInstance().addActivity(this);
        EventBus.getDefault().register(this);

        mContext = this;
        // 初始化视图
        initData();
        // Tapping blank space on the root layout closes the soft keyboard. dispatchTouchEvent
        // below covers taps that land on other views.
        rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        rlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked. The event is always passed to super, so
        // the tap still reaches its target after the keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True only when an EditText has focus and the touch falls outside its bounds. The bounds come
     * from getLocationInWindow and are compared with the event's window coordinates. The
     * comparisons are strict, so a touch exactly on an edge counts as outside. Example: a box at
     * left 100, top 200, size 300 by 50 covers x 100..400 and y 200..250, so a touch at (50, 220)
     * returns true.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !((event.getX() > left) && (event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom));
        }
        return false;
    }

    private void initData() {
        DialogUtils.show(mContext);
        // initView runs only on a non-null response. On failure or an empty body the progress
        // dialog closes, but the fields stay unbound and have no click handlers.
        TemplateManager.getAsync("/me", User.class, new CallbackAdapter<User>() {
            @Override
            public void onResponse(User response) {
                if (response != null) {
                    mUser = response;
                    initView();
                }
                DialogUtils.dismiss();

            }

            @Override
            public void onFailure(ServiceException e) {
                DialogUtils.dismiss();
            }
        });
    }

    /**
     * 初始化布局
     */
    public void initView() {
        // 返回键
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        // 保存
        save = (TextView) findViewById(R.id.tv_save);

        save.setOnClickListener(this);


        // The default picture is set first so it shows when there is no photo. Glide then shows
        // the same picture while loading and if the download fails.
        iv_Touxiang = (CircleImageView) findViewById(R.id.iv_touxiang);
        iv_Touxiang.setOnClickListener(this);
        iv_Touxiang.setImageResource(R.drawable.ic_default_user);
        // 如果有该用户有头像的话去后台下载并且显示出
        if (mUser != null && mUser.getPhotoMedium() != null) {
            Glide.with(this)
                    .load(mUser.getPhotoMedium())
                    .placeholder(R.drawable.ic_default_user)
                    .error(R.drawable.ic_default_user)
                    .into(iv_Touxiang);
        }
        tvRealName = (TextView) findViewById(R.id.tv_content_name);
        edEmail = (EditText) findViewById(R.id.ed_email);
        edPhone = (EditText) findViewById(R.id.ed_phone);
        edInfo = (EditText) findViewById(R.id.ed_info);
        tvNickName = (TextView) findViewById(R.id.tv_nick_name);
        tvUnit = (TextView) findViewById(R.id.tv_content_unit);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvSchool = (TextView) findViewById(R.id.tv_school);
        tvXueduan = (TextView) findViewById(R.id.tv_xueduan);
        tvNianji = (TextView) findViewById(R.id.tv_nianji);
        tvKemu = (TextView) findViewById(R.id.tv_kemu);
        tvChubanshe = (TextView) findViewById(R.id.tv_chubanshe);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvProfession = (TextView) findViewById(R.id.tv_profession);
        tvInfoNumber = (TextView) findViewById(R.id.tv_info_number);

        rlAddress = (RelativeLayout) findViewById(R.id.rl_address);
        rlAddress.setOnClickListener(this);

        rlSchool = (RelativeLayout) findViewById(R.id.rl_school);
        rlSchool.setOnClickListener(this);

        rlXueduan = (RelativeLayout) findViewById(R.id.rl_xueduan);
        rlXueduan.setOnClickListener(this);

        rlNianji = (RelativeLayout) findViewById(R.id.rl_nianji);
        rlNianji.setOnClickListener(this);


        rlKemu = (RelativeLayout) findViewById(R.id.rl_kemu);
        rlKemu.setOnClickListener(this);


        rlChubanshe = (RelativeLayout) findViewById(R.id.rl_chubanshe);
        rlChubanshe.setOnClickListener(this);

        rlProfession = (RelativeLayout) findViewById(R.id.rl_profession);
        rlProfession.setOnClickListener(this);

        rlUnit = (RelativeLayout) findViewById(R.id.rl_unit);
        rlUnit.setOnClickListener(this);

        rlRealName = (RelativeLayout) findViewById(R.id.rl_info_real_name);
        rlRealName.setOnClickListener(this);

        llSpecific = (LinearLayout) findViewById(R.id.ll_profession_teacher);


        rlSex = (RelativeLayout) findViewById(R.id.rl_sex);
        rlSex.setOnClickListener(this);

        rlNickName = (RelativeLayout) findViewById(R.id.rl_info_nickname);
        rlNickName.setOnClickListener(this);


        rlPhone = (RelativeLayout) findViewById(R.id.rl_info_phone);
        rlPhone.setOnClickListener(this);

        // Each present field goes to its view and is also copied into localUser. The order
        // matters: changeShowProfession below clears fields in mUser, and the period, subject and
        // school blocks after it read mUser, so fields the profession hides are not shown.
        if (mUser != null) {
            if (mUser.getNickname() != null) {
                localUser.setNickname(mUser.getNickname());
                tvNickName.setText(mUser.getNickname());
            }
            if (mUser.getRealname() != null) {
                localUser.setRealname(mUser.getRealname());
                tvRealName.setText(mUser.getRealname());
            }

            if (mUser.getEmail() != null) {
                edEmail.setText(mUser.getEmail());
                localUser.setEmail(mUser.getEmail());
            }

            // Shows the number with characters 3 to 6 masked and locks the box; the unmasked
            // number stays in localUser and strPhone. Example: "12345678901" becomes
            // "123****8901". StringBuilder.replace needs at least 3 characters and clamps an end
            // index past the length, so "12345" becomes "123****".
            if (mUser.getPhone() != null && !mUser.getPhone().equals("")) {
                String phone = new StringBuilder(mUser.getPhone()).replace(3, 7, "****").toString();
                edPhone.setText(phone);
                localUser.setPhone(mUser.getPhone());
                strPhone = mUser.getPhone();
                edPhone.setEnabled(false);
            }

            if (mUser.getUnit() != null) {
                tvUnit.setText(mUser.getUnit());
                localUser.setUnit(mUser.getUnit());
            }
            if (mUser.getSex() != null) {
                tvSex.setText(Util.getSexConvert(mUser.getSex()));
                localUser.setSex(mUser.getSex());
            }
            if (mUser.getDescription() != null) {
                edInfo.setText(mUser.getDescription());
                localUser.setDescription(mUser.getDescription());
                tvInfoNumber.setText(mUser.getDescription().length() + "/30");
            }

            // Joins the non-null parts with "|". Example: province "A", city null, county "C"
            // gives "A|C". A missing province with a present city gives a leading "|".
            String strAddress = "";
            if (mUser.getProvince() != null) {
                strAddress = strAddress + mUser.getProvince();
                localUser.setProvince(mUser.getProvince());
                localUser.setProvinceId(mUser.getProvinceId());
            }

            if (mUser.getCity() != null) {
                strAddress = strAddress + "|" + mUser.getCity();
                localUser.setCity(mUser.getCity());
                localUser.setCityId(mUser.getCityId());
            }

            if (mUser.getCounty() != null) {
                strAddress = strAddress + "|" + mUser.getCounty();
                localUser.setCounty(mUser.getCounty());
                localUser.setCountyId(mUser.getCountyId());
            }
            tvAddress.setText(strAddress);

            // A stored profession id sets which rows show and clears mUser fields that do not
            // belong to that role. Example: with "ms-principal" the period becomes "", so the
            // period check further down skips it and the period row stays blank.
            if (mUser.getProfessionId() != null && !mUser.getProfessionId().equals("")) {
                tvProfession.setText(mUser.getProfession());
                localUser.setProfession(mUser.getProfession());
                localUser.setProfessionId(mUser.getProfessionId());

                changeShowProfession(mUser.getProfessionId());

            } else {
                // With no profession, the school, unit and profession-specific rows are hidden.
                // The fields in mUser are left as loaded.
                rlSchool.setVisibility(View.GONE);
                rlUnit.setVisibility(View.GONE);
                llSpecific.setVisibility(View.GONE);
            }

            if (mUser.getProfession() != null && mUser.getProfession().equals("")) {
                tvProfession.setText(mUser.getProfession());
                localUser.setProfession(mUser.getProfession());
                localUser.setProfessionId(mUser.getProfessionId());
            }
            if (mUser.getUnit() != null && mUser.getUnit().equals("")) {
                tvUnit.setText(mUser.getUnit());
                localUser.setUnit(mUser.getUnit());
            }

            if (mUser.getSchool() != null && !mUser.getSchool().equals("")) {
                tvSchool.setText(mUser.getSchool());
                localUser.setSchool(mUser.getSchool());
                localUser.setSchoolId(mUser.getSchoolId());

            }

            if (mUser.getPeriod() != null && !mUser.getPeriod().equals("")) {
                tvXueduan.setText(mUser.getPeriod());
                localUser.setPeriod(mUser.getPeriod());
                localUser.setPeriodId(mUser.getPeriodId());
            }

            if (mUser.getSubject() != null && !mUser.getSubject().equals("")) {
                tvKemu.setText(mUser.getSubject());
                localUser.setSubject(mUser.getSubject());
                localUser.setSubjectId(mUser.getSubjectId());
            }
            if (mUser.getPublisher() != null && !mUser.getPublisher().equals("")) {
                tvChubanshe.setText(mUser.getPublisher());
                localUser.setPublisher(mUser.getPublisher());
                localUser.setPublisherId(mUser.getPublisherId());
            }

            if (mUser.getSemester() != null && !mUser.getSemester().equals("")) {
                tvNianji.setText(mUser.getSemester());

                localUser.setSemester(mUser.getSemester());
                localUser.setSemesterId(mUser.getSemesterId());
            }
        }


        // Added only after the description has been loaded into edInfo, so filling the box from
        // the server does not set isEdit.
        edInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isEdit = true;
                // Text over 30 characters is cut back to 30 and the cursor is put at the end. The
                // setText call runs this watcher again with length 30, which then updates the
                // counter. Example: pasting 35 characters leaves the first 30 and shows "30/30".
                if (s.length() <= 30) {
                    tvInfoNumber.setText(s.length() + "/30");
                } else {
                    edInfo.setText(s.subSequence(0, 30));
                    edInfo.setSelection(30);
                }
            }
        });

    }

    private void changeShowProfession(String professionId) {
        // A switch on a null String throws NullPointerException, so null is mapped to "" and
        // reaches the default branch.
        if (professionId == null) {
            professionId = "";
        }
        // Maps a profession id to the rows it shows: school only, unit only, unit plus the
        // specific group, or school plus the specific group. Fields for hidden rows are cleared in
        // both mUser and the view, so a later save sends them empty. Changing the profession loses
        // those values.
        switch (professionId) {
            case "ms-principal":
                rlSchool.setVisibility(View.VISIBLE);
                rlUnit.setVisibility(View.GONE);
                llSpecific.setVisibility(View.GONE);
                mUser.setPeriod("");
                mUser.setPeriodId(null);
                tvXueduan.setText("");
                mUser.setSubjectId(null);
                mUser.setSubject("");
                tvKemu.setText("");

                mUser.setUnit("");
                tvUnit.setText("");
                break;
            case "ms-administrator":
                rlSchool.setVisibility(View.GONE);
                rlUnit.setVisibility(View.VISIBLE);
                llSpecific.setVisibility(View.GONE);

                mUser.setSchoolId(null);
                mUser.setSchool("");
                tvSchool.setText("");
                mUser.setPeriod("");
                mUser.setPeriodId(null);
                tvXueduan.setText("");
                mUser.setSubjectId(null);
                mUser.setSubject("");
                tvKemu.setText("");

                break;
            case "ms-researchor":
                rlSchool.setVisibility(View.GONE);
                rlUnit.setVisibility(View.VISIBLE);
                llSpecific.setVisibility(View.VISIBLE);
                mUser.setSchoolId(null);
                mUser.setSchool("");
                tvSchool.setText("");
                break;
            case "ms-teacher":
                rlSchool.setVisibility(View.VISIBLE);
                rlUnit.setVisibility(View.GONE);
                llSpecific.setVisibility(View.VISIBLE);
                mUser.setUnit("");
                tvUnit.setText("");
                break;
            // Any other id, including "other" from the free-text profession dialog, hides all
            // three and clears school, period, subject and unit.
            default:
                rlSchool.setVisibility(View.GONE);
                rlUnit.setVisibility(View.GONE);
                llSpecific.setVisibility(View.GONE);

                mUser.setSchoolId(null);
                mUser.setSchool("");
                tvSchool.setText("");
                mUser.setPeriod("");
                mUser.setPeriodId(null);
                tvXueduan.setText("");
                mUser.setSubject("");
                mUser.setSubjectId(null);
                tvKemu.setText("");
                mUser.setUnit("");
                tvUnit.setText("");
                break;

        }

    }

    /**
     * Unmasked phone number kept when the phone box shows the masked one.
     */
    private String strPhone;


    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Leaves at once when nothing was changed or there is no global user. Otherwise it asks first.
     * The save choice finishes only after the PUT succeeds, so a bad e-mail or a failed request
     * keeps the screen open.
     */
    private void onBack() {
        if (ApplicationUtil.user != null) {

            if (isEdit) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("是否保存已填写/修改的内容");

                dialog.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateUserInfo(true);
                    }
                });
                dialog.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                dialog.show();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Most rows open a pick list or an edit dialog whose result comes back through the event
        // handlers or the dialog's confirm button. The save button saves without leaving.
        switch (v.getId()) {
            case R.id.back:
                onBack();
                break;
            case R.id.rl_address:

                showPopAddress(v);

                break;
            case R.id.rl_school:
                showSchoolPopuWindow();
                break;
            case R.id.iv_touxiang:
                selectorPicture();
                break;
            case R.id.tv_save:
                updateUserInfo(false);
                break;
            case R.id.rl_info_nickname:
                showEditDialog(TYPE_NICKNAME);
                break;
            case R.id.rl_info_real_name:
                showEditDialog(TYPE_REALNAME);
                break;
            case R.id.rl_info_phone:

                if (save.getText().toString().trim().equals("更新信息")) {

                } else if (save.getText().toString().trim().equals("保存")) {

                }
                break;
            case R.id.rl_sex:
                showSexPopuWindow();
                break;
            case R.id.rl_profession:
                showProfessionPopuWindow();
                break;
            case R.id.rl_unit:
                showEditDialog(TYPE_UNIT);
                break;
            case R.id.rl_xueduan:
                showPeriodPopuWindow();
                break;
            case R.id.rl_kemu:
                showSubjectPopuWindow();
                break;
            case R.id.rl_nianji:
                showGradePopuWindow();
                break;
            case R.id.rl_chubanshe:
                // The publisher list opens only when the save button's label reads "保存"; with any
                // other label a tap on this row does nothing.
                if (save.getText().toString().trim().equals("更新信息")) {

                } else if (save.getText().toString().trim().equals("保存")) {

                    showPressPopuWindow();
                }
                break;
            default:
                break;
        }
    }

    /**
     * One dialog serves all free-text fields. The length limit maxLength is 10 for profession and 20 for
     * the rest. Any type not listed gets the real-name title.
     */
    private void showEditDialog(final int editType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.dialog_user_edit, null);
        final TextView tvTitle = dialogView.findViewById(R.id.tv_dialog_title);
        final TextView tvNumber = dialogView.findViewById(R.id.tv_dialog_number);
        TextView tvOk = dialogView.findViewById(R.id.tv_dialog_ok);
        TextView tvCancel = dialogView.findViewById(R.id.tv_dialog_cancel);
        final EditText etContent = dialogView.findViewById(R.id.et_dialog_content);
        // Final so the confirm and watcher listeners below can read it; 10 for profession, 20 for
        // every other mode.
        final int maxLength;
        if (editType == TYPE_PROFESSION) {
            tvTitle.setText("填写职业");
            maxLength = 10;
            etContent.setHint("请输入职业，10个字以内");
            tvNumber.setText("0/" + maxLength);
        } else if (editType == TYPE_SCHOOL) {
            tvTitle.setText("填写学校");
            etContent.setHint("请输入学校，20个字以内");
            maxLength = 20;
            tvNumber.setText("0/" + maxLength);
        } else if (editType == TYPE_NICKNAME) {
            tvTitle.setText("填写昵称");

            etContent.setHint("长度为2~20位");

            maxLength = 20;
            tvNumber.setText("0/" + maxLength);
        } else if (editType == TYPE_UNIT) {
            tvTitle.setText("填写单位");

            etContent.setHint("请输入单位");

            maxLength = 20;
            tvNumber.setText("0/" + maxLength);
        } else {
            tvTitle.setText("填写姓名");

            etContent.setHint("请输入姓名");
            maxLength = 20;
            tvNumber.setText("0/" + maxLength);
        }
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Profession and school share one rule: the stored text is "其他" alone, or "其他-"
                // plus the trimmed input, and the id becomes "other". Example: input " Foo " gives
                // "其他-Foo"; blank input gives "其他".
                if (editType == TYPE_PROFESSION) {
                    String strContent = "其他";
                    if (!etContent.getText().toString().trim().equals("")) {
                        strContent = strContent + "-" + etContent.getText().toString().trim();
                    }

                    mUser.setProfessionId("other");
                    mUser.setProfession(strContent);
                    tvProfession.setText(strContent);

                    // With id "other" this takes the default branch, which hides school, unit and
                    // the specific group and clears their fields.
                    changeShowProfession(mUser.getProfessionId());
                    isEdit = true;
                    alertDialog.dismiss();
                } else if (editType == TYPE_SCHOOL) {
                    String strContent = "其他";
                    if (!etContent.getText().toString().trim().equals("")) {
                        strContent = strContent + "-" + etContent.getText().toString().trim();
                    }
                    mUser.setSchoolId("other");
                    mUser.setSchool(strContent);
                    tvSchool.setText(strContent);
                    isEdit = true;
                    alertDialog.dismiss();

                } else {
                    // The length check uses the untrimmed text, so two spaces pass it. Nickname
                    // and real name then also face the pattern check; unit has no character rule.
                    String content = etContent.getText().toString();
                    if (content.length() < 2) {
                        ToastUtils.showShortToast(mContext, "长度不足2位");
                    } else {
                        if (editType == TYPE_NICKNAME || editType == TYPE_REALNAME) {
                            // matches() must cover the whole string: 2 to 20 characters, each a
                            // CJK ideograph in U+4E00 to U+9FA5 or an ASCII letter. Example: "ab"
                            // passes, "ab1" and "a b" fail.
                            if (!content.matches("^[\\u4e00-\\u9fa5a-zA-Z]{2,20}")) {
                                ToastUtils.showShortToast(mContext, "请输入中英文，长度为2-20位");
                                return;
                            }
                        }
                        // Set before the nickname check answers, so a taken or failed nickname
                        // still counts as an edit.
                        isEdit = true;
                        if (editType == TYPE_NICKNAME) {
                            final String nickName = etContent.getText().toString();
                            // An empty body (read as null) means the nickname is free. Any other
                            // body counts as taken and the dialog stays open. On failure a toast is shown and the
                            // dialog also stays open.
                            TemplateManager.getAsync("/user/check?nickname={nickname}", String.class, new Callback<String>() {
                                @Override
                                public void onResponse(String response) {
                                    if (response == null || "".equals(response)) {
                                        mUser.setNickname(nickName);
                                        tvNickName.setText(nickName);
                                        alertDialog.dismiss();
                                    } else {
                                        Toast.makeText(UserInfoActivity.this, "此昵称太受欢迎，请更换一个", Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public void onFailure(ServiceException e) {
                                    Toast.makeText(UserInfoActivity.this, "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
                                }
                            }, nickName);
                        } else if (editType == TYPE_REALNAME) {
                            // Real name and unit are accepted locally and sent with the next save.
                            mUser.setRealname(content);
                            tvRealName.setText(content);
                            alertDialog.dismiss();
                        } else if (editType == TYPE_UNIT) {
                            mUser.setUnit(content);
                            tvUnit.setText(content);
                            alertDialog.dismiss();
                        }
                    }
                }

            }
        });
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cuts the input to maxLength characters, moves the cursor to the end and warns. The
                // setText re-enters here with length maxLength and updates the counter. Any character
                // counts toward the limit, not only Chinese ones.
                if (s.length() > maxLength) {
                    etContent.setText(s.subSequence(0, maxLength));
                    etContent.setSelection(maxLength);
                    ToastUtils.showShortToast(mContext, "不能超过" + maxLength + "个汉字");
                } else {
                    tvNumber.setText(s.length() + "/" + maxLength);
                }
            }
        });
    }

    private void selectorPicture() {
        // Request code 21 must match the check in onActivityResult. The picked image is cropped to
        // 200 by 200 at a 1:1 ratio.
        PictureSelector.create(this, 21).selectPicture(true, 200, 200, 1, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null Intent are checked, not resultCode. The path is
        // read from the extra "picture_result".
        if (requestCode == 21 && data != null) {
            PictureBean pictureBean = data.getParcelableExtra("picture_result");
            final File filePic = new File(pictureBean.getPath());
            try {
                // The constructor and params() may throw IOException, which is caught below with a
                // toast. In that case the progress dialog has not been shown yet, so there is
                // nothing to dismiss.
                FileResource fileResource = new FileResource(filePic, "image/jpg");
                DialogUtils.show(this);
                // Uploads the picture at once, separately from the profile PUT. Success does not
                // set isEdit, because the server already holds the new photo.
                TemplateManager.postAsync("/photo", fileResource.params(), String.class, new CallbackAdapter<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(UserInfoActivity.this, "头像修改成功", Toast.LENGTH_SHORT).show();
                        // The local file is decoded at half size for the preview rather than
                        // downloading the stored copy. Then arg1 1 tells the handler to refetch
                        // "/me" for the new photo address.
                        Bitmap bitmap = BitmapFactory.decodeFile(filePic.toString(), getBitmapOption(2));
                        iv_Touxiang.setImageBitmap(bitmap);
                        Message msg = new Message();
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                        DialogUtils.dismiss();
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        Log.e("TAG", "" + e.getMessage(), e);
                        Toast.makeText(UserInfoActivity.this, "上传头像失败", Toast.LENGTH_SHORT).show();
                        DialogUtils.dismiss();
                    }
                });
            } catch (IOException e) {
                Log.e("TAG", "上传头像出错" + e.getMessage(), e);
                Toast.makeText(this, "上传头像失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private BitmapFactory.Options getBitmapOption(int inSampeSize) {
        // Requests a collection before decoding. inSampleSize 2 halves each side: a 1000 by 800
        // file decodes to 500 by 400, a quarter of the pixels.
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampeSize;
        return options;
    }


    /**
     * eventbus监听
     */


    @Subscribe
    public void OnEventMainThread(User user) {
        // A bare @Subscribe runs on the thread that posts the event. This method is also called
        // directly from the school list's item click on the UI thread.
        isEdit = true;
        switch (user.getType()) {

            // Type 0 is an address pick: all six address fields are copied. The school is cleared
            // because the school search is filtered by province, city and county.
            case 0:
                mUser.setProvinceId(user.getProvinceId());
                mUser.setProvince(user.getProvince());
                mUser.setCity(user.getCity());
                mUser.setCityId(user.getCityId());
                mUser.setCounty(user.getCounty());
                mUser.setCountyId(user.getCountyId());

                mUser.setSchool("");
                mUser.setSchoolId(null);
                tvSchool.setText("");

                tvAddress.setText(user.getProvince() + "|" + user.getCity() + "|" + user.getCounty());
                break;

            case ConstantUtil.SCHOOL_LISTVIEW_POPUWINDOW:
                // getSchoolId() must not be null here. The "other" entry opens the free-text
                // school dialog instead of storing a list entry.
                if (user.getSchoolId().equals("other")) {
                    showEditDialog(TYPE_SCHOOL);
                } else {
                    mUser.setSchool(user.getSchool());
                    mUser.setSchoolId(user.getSchoolId());
                    tvSchool.setText(user.getSchool());
                }
                break;

        }

    }

    @Subscribe
    public void OnEventMainThread(Outline outline) {
        isEdit = true;
        switch (outline.getType()) {
            // Each case is tagged with the same constant that the matching show...PopuWindow
            // method passes to PopuWindowUtil.
            case ConstantUtil.XUEDUAN_LISTVIEW_POPUWINDOW:
                mUser.setPeriod(outline.getName());
                mUser.setPeriodId(outline.getId());
                tvXueduan.setText(outline.getName());

                // The subject is cleared when the period changes, because the subject list is
                // fetched for the chosen period (see showSubjectPopuWindow).
                mUser.setSubject("");
                mUser.setSubjectId(null);
                tvKemu.setText("");
                break;
            case ConstantUtil.KEMU_LISTVIEW_POPUWINDOW:
                mUser.setSubject(outline.getName());
                mUser.setSubjectId(outline.getId());
                tvKemu.setText(outline.getName());
                break;
            case ConstantUtil.CHUBANSHE_LISTVIEW_POPUWINDOW:
                mUser.setPublisher(outline.getName());
                mUser.setPublisherId(outline.getId());
                tvChubanshe.setText(outline.getName());
                break;
            case ConstantUtil.NIANJI_LISTVIEW_POPUWINDOW:
                mUser.setSemester(outline.getName());
                mUser.setSemesterId(outline.getId());
                tvNianji.setText(outline.getName());
                break;
            case ConstantUtil.PROFESSION_LISTVIEW_POPUWINDOW:
                // The "other" profession opens the free-text dialog, which sets the id and
                // visibility itself; any other choice applies its id straight away.
                if (outline.getId().equals("other")) {
                    showEditDialog(TYPE_PROFESSION);
                } else {
                    mUser.setProfessionId(outline.getId());
                    mUser.setProfession(outline.getName());
                    tvProfession.setText(outline.getName());
                    changeShowProfession(mUser.getProfessionId());
                }
                break;
            case ConstantUtil.SEX_LISTVIEW_POPUWINDOW:
                // The sex code is stored from the entry's id, while the view shows its name,
                // matching how initView converts the stored code for display.
                mUser.setSex(outline.getId());
                tvSex.setText(outline.getName());
                break;
        }

    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // EventBus throws if a subscriber registers twice, so registration depends on the current
        // state; onCreate has already registered on the first resume.
        if (!EventBus.getDefault().isRegistered(this)) {

            EventBus.getDefault().register(this);
        }
        super.onResume();


    }

    @Override
    protected void onStop() {

        // Events posted while the screen is stopped are not delivered, so picks must happen while
        // it is in the foreground.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    public void showPopAddress(View v) {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        // Passes mUser and this activity to PopuWindowUtil; the chosen address comes back as a
        // type 0 User event.
        popuWindowUtil.popuWindowAddress(v, mUser, R.layout.window_address, this);
    }

    public void showShengFenPopuWindow() {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
    }

    public void showCityPopuWindow() {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
    }

    public void showQuxianPopuWindow() {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
    }

    public void showSchoolPopuWindow() {
        LayoutInflater factory = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.popuwindow_school_listview, null);
        // Full-screen and focusable so the search box can take input; resize mode keeps the list
        // above the keyboard.
        final PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);// 动画效果
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // A background drawable is set so that outside touches and Back close the pop-up, together
        // with setOutsideTouchable.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        final ListView listView = (ListView) view.findViewById(R.id.popu_listview);
        final RelativeLayout rlNullContent = (RelativeLayout) view.findViewById(R.id.ll_no_content);
        RelativeLayout rlBack = (RelativeLayout) view.findViewById(R.id.back);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        final EditText editText = (EditText) view.findViewById(R.id.search_kuang_normal);


        // Every change to the text starts a new search with the trimmed text, limited to the area
        // held in mUser.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                getSchoolInfo(s.toString().trim(), mUser.getProvinceId(),
                        mUser.getCityId(), mUser.getCountyId(), listView, popWindow, rlNullContent);
            }
        });

        Button btn = (Button) view.findViewById(R.id.btn_sure_chooseteacher);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        // Shown before the first search starts, so the list fills in once the request answers; the
        // empty search text asks for all schools in the area.
        popWindow.showAtLocation(rlSchool, Gravity.CENTER, 0, 0);
        //获取所有学校

        getSchoolInfo("", mUser.getProvinceId(),
                mUser.getCityId(), mUser.getCountyId(), listView, popWindow, rlNullContent);
    }

    /**
     * 获取学校列表
     */
    public void getSchoolInfo(String name, int provinceId, int cityId,
                              int countyId, final ListView listView, final PopupWindow popupWindow,
                              final RelativeLayout rlNullContent) {
        // The map fills the {q}, {province}, {city} and {county} placeholders in the URI template
        // by name.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("q", name);
        map.put("province", provinceId);
        map.put("city", cityId);
        map.put("county", countyId);
        TemplateManager.getClientRestOperations().getAsync(
                "/schools/byname?q={q}&province={province}&city={city}&county={county}",
                schoolListType, new CallbackAdapter<List<School>>() {
                    @Override
                    public void onResponse(List<School> response) {
                        // A new list per response, so a null body gives an empty list instead of
                        // failing.
                        final List<School> schoolList = new ArrayList<School>();
                        if (response != null) {

                            schoolList.addAll(response);
                        }
                        // The click listener is set again on every response and bound to that
                        // response's list, so positions match the adapter set below. A click goes
                        // through the School branch of the User handler, which stores the choice
                        // or opens the free-text dialog for "other".
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {

                                School school = schoolList.get(position);
                                User user = new User();
                                user.setType(ConstantUtil.SCHOOL_LISTVIEW_POPUWINDOW);
                                user.setSchool(school.getName());
                                user.setSchoolId(school.getId());
                                OnEventMainThread(user);
                                popupWindow.dismiss();
                            }
                        });
                        // The "其他" entry with id "other" is always last. Because of it the list is
                        // never empty after a successful response, so the empty view is hidden
                        // then and shown only in onFailure.
                        School school = new School();
                        school.setId("other");
                        school.setName("其他");
                        schoolList.add(school);
                        if (schoolList != null && schoolList.size() > 0) {
                            rlNullContent.setVisibility(View.GONE);
                        } else {
                            rlNullContent.setVisibility(View.VISIBLE);
                        }
                        adapter = new SchoolAdapter(UserInfoActivity.this, schoolList);
                        listView.setAdapter(adapter);
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        super.onFailure(e);
                        // On failure the old adapter, if any, stays in place and the empty view is
                        // shown over it.
                        rlNullContent.setVisibility(View.VISIBLE);
                        Log.e("TAG", e + e.getMessage());

                    }
                }, map);

    }


    public void showPeriodPopuWindow() {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        // Each picker builds a new PopuWindowUtil with a type constant; the choice comes back
        // through the Outline handler under that same constant.
        popuWindowUtil.showPopupWindow(rlXueduan, ConstantUtil.XUEDUAN_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, new OutlingIdEntity());
    }

    public void showProfessionPopuWindow() {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        popuWindowUtil.showPopupWindow(rlProfession, ConstantUtil.PROFESSION_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, new OutlingIdEntity());
    }

    public void showSexPopuWindow() {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        popuWindowUtil.showPopupWindow(rlSex, ConstantUtil.SEX_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, new OutlingIdEntity());
    }

    public void showSubjectPopuWindow() {
        OutlingIdEntity outlingIdEntity = new OutlingIdEntity();
        // Subject choices depend on the current period id, which is why a new period clears the
        // subject.
        outlingIdEntity.setPeriodId(mUser.getPeriodId());
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        popuWindowUtil.showPopupWindow(rlKemu, ConstantUtil.KEMU_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, outlingIdEntity);
    }

    public void showPressPopuWindow() {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        popuWindowUtil.showPopupWindow(rlChubanshe, ConstantUtil.CHUBANSHE_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, new OutlingIdEntity());
    }

    public void showGradePopuWindow() {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        popuWindowUtil.showPopupWindow(rlNianji, ConstantUtil.NIANJI_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, new OutlingIdEntity());
    }


    private void checkNickName(final String nickName) {
        TemplateManager.getAsync("/user/check?nickname={nickname}", String.class, new Callback<String>() {
            @Override
            public void onResponse(String response) {
                if (response.length() == 1 && Integer.valueOf(response) == 0) {
                    mUser.setNickname(nickName);
                    tvNickName.setText(nickName);
                } else {
                    Toast.makeText(UserInfoActivity.this, response, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(ServiceException e) {

            }
        }, nickName);
    }

    private void updateUserInfo(final boolean isBack) {
        if (!edEmail.getText().toString().trim().equals("")) {
            if (!edEmail.getText().toString().matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
                Toast.makeText(this, "邮箱格式错误", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (mUser != null) {
            // An empty nickname falls back to the text shown in the phone box, and that value is
            // also shown as the nickname.
            if (tvNickName.getText() == null || tvNickName.getText().toString().trim().equals("")) {
                mUser.setNickname(edPhone.getText().toString());
                tvNickName.setText(mUser.getNickname());
            } else {
                mUser.setNickname(tvNickName.getText().toString().trim());
            }

            // Text-only fields are read back from the views here; fields set by pickers were
            // already written into mUser as they were chosen.
            mUser.setRealname(tvRealName.getText().toString().trim());
            mUser.setEmail(edEmail.getText().toString().trim());
            mUser.setDescription(edInfo.getText().toString().trim());
            mUser.setUnit(tvUnit.getText().toString().trim());
            // A null school is sent as "" so the PUT body always carries the field.
            if (mUser.getSchool() == null || mUser.getSchool().equals("")) {
                mUser.setSchool("");
            }
            DialogUtils.show(this);
            // Sends the whole working copy. The progress dialog stays up until one of the two
            // callbacks dismisses it.
            TemplateManager.getRestOperations().putAsync("/me", mUser, new CallbackAdapter<Void>() {
                @Override
                public void onResponse(Void response) {
                    // The global user becomes this same object, so later changes to mUser also
                    // show in it.
                    ApplicationUtil.user = mUser;
                    DialogUtils.dismiss();

                    // From the Back dialog the screen closes after saving. From the save button it
                    // stays open and isEdit is cleared, so Back then leaves without asking.
                    if (isBack) {
                        Toast.makeText(UserInfoActivity.this, "已保存", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        ToastUtils.showSuccessToast(mContext, "提交成功");
                        isEdit = false;
                    }
                }

                @Override
                public void onFailure(ServiceException e) {
                    super.onFailure(e);
                    if (e.getStatus() == 400) {


                        Toast.makeText(UserInfoActivity.this, "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UserInfoActivity.this, "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
                    }

                    // Whatever the status, the same message is shown and isEdit stays set, so Back
                    // still asks to save.
                    DialogUtils.dismiss();

                }

            });

        }
    }
}
