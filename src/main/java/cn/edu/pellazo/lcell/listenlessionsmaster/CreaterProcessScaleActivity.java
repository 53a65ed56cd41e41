/*
 * Lets the user create or edit a process scale made of a name, a subject picked from a fixed list,
 * an open flag, and questions that each hold options. The ProcessScale from the "processScale"
 * intent extra, or a new one, is the shared state: text watchers write question and option text
 * into it as the user types, and updateUI rebuilds every question view from it after each
 * structural change. Save runs isScale and then saveScale, which copies the header fields into the
 * model and sends a PUT when the model has an id or a POST otherwise, closing the screen on
 * success.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.ScaleSpinnerAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleOption;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleQuestion;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 创建过程性量表的界面
 * 有一个返回按钮
 * 一个预览按钮 点击跳转到预览界面
 */
public class CreaterProcessScaleActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTvPreview;
    private EditText mEtScaleName;
    private Spinner mSpinner;
    private Button mBtnSave;
    private SwitchButton switchButton;
    private LinearLayout llRoot;
    private TextView tvAdd;
    private List<Outline> mListOutline;
    private ScaleSpinnerAdapter spinnerAdapter;

    /**
     * The model the whole screen edits; question and option views are regenerated from it rather
     * than read back.
     */
    private ProcessScale processScale;

    /**
     * Parallel to kemuNames by index, so both arrays must keep the same length because initSpinner
     * reads kemuNames[i] for every i of kemuIds. The "0" entry, 全部, is turned into a null subject
     * by saveScale.
     */
    private String kemuIds[] = new String[]{"0", "4001", "4002", "4003", "4004", "4005", "4006", "4007", "4008",
            "4009", "4010", "4011", "4012", "4013", "4014", "4015", "4016", "4017", "4018"};
    private String kemuNames[] = new String[]{"全部", "语文", "数学", "英语", "品德与生活", "品德与社会", "音乐"
            , "美术", "生活与科技", "科学", "信息技术", "物理", "化学", "生物", "历史", "地理", "思想品德", "历史与社会"
            , "政治"};
    /**
     * Used only to post the scroll-to-bottom until after a rebuilt list has been laid out.
     */
    private Handler hanlder;
    private ScrollView scrollView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creater_process_activity);
        ApplicationUtil.getInstance().addActivity(this);
        initView();

    }

    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.back);
        mTvPreview = (TextView) findViewById(R.id.tv_preview);
        mEtScaleName = (EditText) findViewById(R.id.et_scale_name);
        mSpinner = (Spinner) findViewById(R.id.spinner);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        switchButton = (SwitchButton) findViewById(R.id.swb_download);
        llRoot = (LinearLayout) findViewById(R.id.ll_lroot);
        tvAdd = (TextView) findViewById(R.id.tv_add);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        hanlder = new Handler();

        // The same extra key is used when handing the model to the preview screen.
        processScale = (ProcessScale) getIntent().getSerializableExtra("processScale");
        if (processScale == null) {
            processScale = new ProcessScale();
            // The question list is made non-null here so that updateUI, isScale and addQuesition
            // can call size and add without null checks; a new scale starts with zero questions,
            // which isScale rejects.
            processScale.setQuestion(new ArrayList<ProcessScaleQuestion>());
        } else {
            if (processScale.getQuestion() == null) {
                processScale.setQuestion(new ArrayList<ProcessScaleQuestion>());
            }
        }
        if (processScale.getName() != null) {
            mEtScaleName.setText(processScale.getName());
        }
        switchButton.setChecked(processScale.isOpen());
        // The order matters: initSpinner reads the subject id of the model prepared above, and
        // updateUI draws its questions.
        initSpinner();
        initListener();
        updateUI();
    }

    /**
     * 判断EditText失去焦点时要用软键盘是否应该隐藏
     *
     * @return true是需要隐藏虚拟键盘
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Returns true only for a touch outside the EditText's window rectangle. The bounds are
        // exclusive, so with left 100 and width 200 a touch at x 150 keeps the keyboard, while x
        // 300, exactly on the right edge, counts as outside. Any view that is not an EditText
        // gives false.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Every add or delete rebuilds the whole list, so each listener's captured groupPosition and
     * childPosition always match the current list indexes.
     */
    private void updateUI() {
        llRoot.removeAllViews();
        for (int i = 0; i < processScale.getQuestion().size(); i++) {
            final int groupPosition = i;
            // Each question row is inflated fresh, and the old rows are dropped together with
            // their text watchers.
            View top = LayoutInflater.from(this).inflate(R.layout.process_item_group_layout, null);
            final TextView tvPosition = (TextView) top.findViewById(R.id.tv_position);
            final EditText etName = (EditText) top.findViewById(R.id.et_name);
            final ImageView ivAdd = (ImageView) top.findViewById(R.id.iv_add);
            final ImageView ivDelete = (ImageView) top.findViewById(R.id.iv_delete);
            final LinearLayout llChild = (LinearLayout) top.findViewById(R.id.ll_child_root);
            // Numbering shown to the user is one-based.
            tvPosition.setText(i + 1 + "");
            ProcessScaleQuestion question = processScale.getQuestion().get(i);
            if (question.getName() != null) {
                // The name is set before the watcher is attached, so this setText does not write
                // back into the model.
                etName.setText(question.getName());
            }
            ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProcessScaleOption option = new ProcessScaleOption();
                    // The added option has no name, so isScale rejects the save until it is filled
                    // in.
                    processScale.getQuestion().get(groupPosition).getOptions().add(option);
                    updateUI();
                }
            });
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At least one question is always kept; deleting the last one only shows a
                    // toast.
                    if (processScale.getQuestion().size() <= 1) {
                        ToastUtils.showShortToast(CreaterProcessScaleActivity.this, "请至少添加一道题");
                    } else {
                        processScale.getQuestion().remove(groupPosition);
                        updateUI();
                    }
                }
            });

            etName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The trimmed text is stored on every keystroke, so whitespace-only input
                    // becomes "" and the model is always current when isScale or preview reads it.
                    processScale.getQuestion().get(groupPosition)
                            .setName(s.toString().trim());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            for (int j = 0; j < processScale.getQuestion().get(i).getOptions().size(); j++) {
                final int childPosition = j;
                View child = LayoutInflater.from(this).inflate(R.layout.process_item_child_layout, null);
                final EditText etChildName = (EditText) child.findViewById(R.id.et_name);
                etChildName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // This watcher is attached before the setText below, so loading a saved
                        // option name also fires it and stores the trimmed name back into the
                        // model.
                        processScale.getQuestion().get(groupPosition)
                                .getOptions().get(childPosition)
                                .setName(s.toString().trim());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                ProcessScaleOption option = processScale.getQuestion().get(i).getOptions().get(j);
                if (option.getName() != null) {
                    etChildName.setText(option.getName());
                }
                final ImageView ivChildDelete = (ImageView) child.findViewById(R.id.iv_delete);
                ivChildDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A question keeps at least two options; one that starts with three allows
                        // one deletion, and after that each delete attempt shows the toast.
                        if (processScale.getQuestion().get(groupPosition).getOptions().size() <= 2) {
                            ToastUtils.showShortToast(CreaterProcessScaleActivity.this, "至少添加两个选项");
                        } else {
                            processScale.getQuestion().get(groupPosition).getOptions().remove(childPosition);
                            updateUI();
                        }
                    }
                });
                llChild.addView(child);
            }
            llRoot.addView(top);
        }
        // Posting defers fullScroll until the new rows have been measured, so the scroll reaches
        // the real bottom. Every rebuild, including after a delete, jumps to the end.
        hanlder.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void initSpinner() {
        mListOutline = new ArrayList<>();

        // Builds one Outline per id and name pair, in array order, so spinner position i maps to
        // kemuIds[i].
        for (int i = 0; i < kemuIds.length; i++) {
            Outline outline = new Outline(kemuIds[i], kemuNames[i]);
            mListOutline.add(outline);
        }

        spinnerAdapter = new ScaleSpinnerAdapter(this, mListOutline, 0);
        mSpinner.setAdapter(spinnerAdapter);
        // The spinner is set to the item whose id matches the saved subject id; with no match it
        // stays on its default first item, 全部.
        if (processScale.getSubjectId() != null) {
            for (int i = 0; i < mListOutline.size(); i++) {
                if (processScale.getSubjectId().equals(mListOutline.get(i).getId())) {
                    mSpinner.setSelection(i);
                }
            }
        } else {
            mSpinner.setSelection(0);
        }
    }

    private void initListener() {
        mIvBack.setOnClickListener(this);
        mTvPreview.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
    }

    private void saveScale() {
        // The name, subject and open flag live only in their widgets until this point, unlike the
        // question text, which the watchers have already stored.
        processScale.setName(mEtScaleName.getText().toString().trim());
        // Position 0 has id "0" and clears both subject fields. For example, choosing 数学 stores
        // subjectId "4002" and a subject Outline with id "4002" and name 数学.
        if (spinnerAdapter.getId(mSpinner.getSelectedItemPosition()).equals("0")) {
            //全部
            processScale.setSubjectId(null);
            processScale.setSubject(null);
        } else {
            processScale.setSubjectId(spinnerAdapter.getId(mSpinner.getSelectedItemPosition()));
            processScale.setSubject(new Outline());
            processScale.getSubject().setId(spinnerAdapter.getId(mSpinner.getSelectedItemPosition()));
            processScale.getSubject().setName(spinnerAdapter.getName(mSpinner.getSelectedItemPosition()));
        }
        processScale.setOpen(switchButton.isChecked());
        // createTime is set only when a new scale is created; edits keep the original value.
        if (processScale.getId() == null || processScale.getId().equals("")) {
            processScale.setCreateTime(new Date());
        }
        // The dialog is dismissed in every callback below, on success and on failure.
        DialogUtils.show(this);

        //如果processScale.getId()不等于null或者""就是修改量表的操作
        if (processScale.getId() != null && !processScale.getId().equals("")) {
            // Only edits get an update time; new scales get only the create time set above.
            processScale.setUpdateTime(new Date());
            // The existing id is sent in the path so the server updates that record.
            TemplateManager.getRestOperations()
                    .putAsync("/tingke/process/scales/" + processScale.getId(),
                            processScale, new Callback<Void>() {
                                @Override
                                public void onResponse(Void response) {
                                    Toast.makeText(CreaterProcessScaleActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                    // Success closes the editor; on failure the screen stays open
                                    // with all edits in the model, so the user can retry.
                                    CreaterProcessScaleActivity.this.finish();
                                    DialogUtils.dismiss();
                                }

                                @Override
                                public void onFailure(ServiceException e) {
                                    Log.e("TAG", e.getMessage() + "", e);
                                    Toast.makeText(CreaterProcessScaleActivity.this, "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
                                    DialogUtils.dismiss();
                                }
                            });
        } else {
            //是创建量表的操作
            TemplateManager
                    .postAsync("/tingke/process/scales/",
                            processScale, ProcessScale.class,
                            new Callback<ProcessScale>() {
                                @Override
                                public void onResponse(ProcessScale response) {
                                    Toast.makeText(CreaterProcessScaleActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
                                    CreaterProcessScaleActivity.this.finish();
                                    DialogUtils.dismiss();
                                }

                                @Override
                                public void onFailure(ServiceException e) {
                                    Log.e("TAG", e.getMessage() + "", e);
                                    Toast.makeText(CreaterProcessScaleActivity.this, "网络好像有问题哦..",
                                            Toast.LENGTH_SHORT).show();
                                    DialogUtils.dismiss();
                                }
                            });
        }
    }

    /*
    1.判断量表名称是否为空。
    2.判断是否至少有一道题。
    3.判断每道题名称不为空。
    4.每道题选项名称不为空。
    5.每道题选项名称不能相同
     */
    private boolean isScale() {
        // The name is checked straight from the EditText, because saveScale copies it into the
        // model only after validation passes.
        if (mEtScaleName.getText().toString().trim().equals("")) {
            ToastUtils.showShortToast(this, "请填写量表名称");
            return false;
        }
        if (processScale.getQuestion().size() > 0) {
            for (int i = 0; i < processScale.getQuestion().size(); i++) {
                // Checks run in order and stop at the first failure, so only one toast is shown
                // per tap.
                if (processScale.getQuestion().get(i).getName() == null
                        || processScale.getQuestion().get(i).getName().equals("")) {
                    ToastUtils.showShortToast(this, "题目不许为空");
                    return false;
                }
                for (int j = 0; j < processScale.getQuestion().get(i).getOptions().size(); j++) {
                    if (processScale.getQuestion().get(i).getOptions().get(j).getName() == null
                            || processScale.getQuestion().get(i).getOptions().get(j).getName().equals("")) {
                        ToastUtils.showShortToast(this, "选项不许为空");
                        return false;
                    }
                }
            }
            // Duplicates are checked only within a single question, comparing each option with
            // every later one by its trimmed name. For example, options 好, 一般, 好 fail when j is 0
            // and k is 2. getName is not null here, because the loop above already returned on any
            // null name.
            for (int i = 0; i < processScale.getQuestion().size(); i++) {
                for (int j = 0; j < processScale.getQuestion().get(i).getOptions().size() - 1; j++) {
                    String temp = processScale.getQuestion().get(i).getOptions().get(j)
                            .getName().trim();
                    for (int k = j + 1; k < processScale.getQuestion().get(i).getOptions().size();
                         k++) {
                        if (temp.equals(processScale.getQuestion().get(i).getOptions()
                                .get(k).getName().trim())) {
                            Toast.makeText(ApplicationUtil.context, "量表选项不能重复",
                                    Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
            }

        } else {
            ToastUtils.showShortToast(this, "请至少填写一道题");
            return false;
        }
        return true;
    }

    /**
     * A new question starts with three unnamed options, one more than the minimum that the delete
     * handler allows.
     */
    private void addQuesition() {
        ProcessScaleQuestion quesition = new ProcessScaleQuestion();
        quesition.setOptions(new ArrayList<ProcessScaleOption>());
        for (int i = 0; i < 3; i++) {
            ProcessScaleOption option = new ProcessScaleOption();
            quesition.getOptions().add(option);
        }
        processScale.getQuestion().add(quesition);
        updateUI();
    }

    /**
     * Every view registered in initListener is routed through this single handler.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.tv_preview:
                Intent intent = new Intent(this, PreviewProcessActivity.class);
                // Question and option text is current through the watchers, but the name, subject
                // and open flag in the model reflect only the last save or the incoming extra.
                intent.putExtra("processScale", processScale);
                startActivity(intent);
                break;
            case R.id.btn_save:
                // Nothing is sent unless every validation rule in isScale passes.
                if (isScale()) {
                    saveScale();
                }
                break;
            case R.id.tv_add:
                addQuesition();
                break;
        }
    }
}
