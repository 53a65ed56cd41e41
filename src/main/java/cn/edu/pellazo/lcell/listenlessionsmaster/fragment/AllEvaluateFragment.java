/*
 * Shows and edits the written evaluation of one course record: three free-text fields with
 * 1000-character counters, a score summary button, and buttons that open the scoring, class-info
 * and edit screens. onCreateView calls initViewAction, which reads the fragment arguments and sets
 * up one of two entry modes. In mode 1 the fields are read-only and the record comes from
 * ShowRecordActivity. In mode 2 the fields are editable and the record is the static
 * AllLinkActivity.saveCourseRecord, which the text watchers update in place. updateUI then fills
 * mScale and the button text from the record. gotoNewScale opens ScoreNewActivity, either directly
 * or after goScore fetches the user's scales, and it also runs when an IsScaleEntity event arrives
 * while the view exists.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.AllLinkActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.OverClassInfoActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.ScoreNewActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.ShowRecordActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.IsScaleEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Scale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ScaleItem;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Score;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.springframework.core.ParameterizedTypeReference;

/**
 * The fragment is its own click listener, and onClick dispatches on the clicked view's id.
 */
public class AllEvaluateFragment extends Fragment implements View.OnClickListener {

    private String id;
    private int intMode;
    private Scale mScale;
    private Button checkBtn;
    /**
     * Taken from the "isScale" argument; the value 1 makes initViewAction open the scoring screen
     * as soon as the view is built.
     */
    private int scaleTag;
    private int tag1;
    private int tag2;
    private int tag3;
    private boolean isSmart;
    /**
     * The record shown and edited here; it is filled only for entry modes 1 and 2, and most
     * methods below read it without a null check.
     */
    private CourseRecord saveCourseRecord;
    private RelativeLayout otherEvaluateRl;
    /**
     * These widgets are static, so each new view of this fragment replaces the ones held from any
     * earlier view.
     */
    public static Button fenShuBt;
    public static Button btChangeYd;
    public static Button btChangeTl;
    public static Button btChangeSk;
    public static EditText etYoudian;
    public static EditText etTaolundian;
    public static EditText etSikao;
    private TextView tvNumberYd;
    private TextView tvNumberTl;
    private TextView tvNumberSk;

    /**
     * Argument key for the entry mode: 1 (the default) shows the evaluation read-only, and 2 lets
     * the user edit it.
     */
    public static final String PARAM_ENTRY_MODE = "entry_mode";
    private int mEntryMode;

    private RelativeLayout rlEtYd;
    private RelativeLayout rlEtTl;
    private RelativeLayout rlEtSk;

    private Button btEdit;

    /**
     * The anonymous subclass keeps the generic type Page<Scale> available at runtime, so the scale
     * list response can be converted into that type.
     */
    private ParameterizedTypeReference<Page<Scale>> mPageType;

    /**
     * Counter text for a field, e.g. a 37-character entry shows "(37/1000)".
     */
    private String strFormat = "(%1$d/1000)";

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; only the
     * response type reference is built here.
     */
    public AllEvaluateFragment() {
        mPageType = new ParameterizedTypeReference<Page<Scale>>() {
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_evaluate, container, false);
        initViewAction(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in initViewAction, so events stop arriving once the view
        // and its widgets are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void initViewAction(View view) {
        // Registration happens each time a view is built, and onDestroyView undoes it.
        EventBus.getDefault().register(this);
        mScale = new Scale();
        fenShuBt = (Button) view.findViewById(R.id.pingfen_bt);
        fenShuBt.setOnClickListener(this);
        etYoudian = (EditText) view.findViewById(R.id.fragment_pingjia_benkeyoudian);
        etTaolundian = (EditText) view.findViewById(R.id.fragment_pingjia_daitaolundian);
        etSikao = (EditText) view.findViewById(R.id.fragment_pingjia_gerensikao);
        btChangeYd = (Button) view.findViewById(R.id.bt_pen_change_yd);
        btChangeTl = (Button) view.findViewById(R.id.bt_pen_change_tl);
        btChangeSk = (Button) view.findViewById(R.id.bt_pen_change_sk);
        tvNumberYd = (TextView) view.findViewById(R.id.tv_evaluate_number_yd);
        tvNumberTl = (TextView) view.findViewById(R.id.tv_evaluate_number_tl);
        tvNumberSk = (TextView) view.findViewById(R.id.tv_evaluate_number_sk);
        rlEtYd = (RelativeLayout) view.findViewById(R.id.rl_evaluate_yd);
        rlEtTl = (RelativeLayout) view.findViewById(R.id.rl_evaluate_tl);
        rlEtSk = (RelativeLayout) view.findViewById(R.id.rl_evaluate_sk);

        btEdit = (Button) view.findViewById(R.id.bt_evaluate_edit);
        btEdit.setOnClickListener(this);

        // The fragment must be created with an arguments Bundle, because every read below
        // dereferences it.
        id = getArguments().getString("id", "");// 课程记录id
        intMode = getArguments().getInt("crMode", 0);// 模式
        scaleTag = getArguments().getInt("isScale", 0);// 是否跳转评分模块
        isSmart = getArguments().getBoolean("isSmart", false);// 是否智能选课
        mEntryMode = getArguments().getInt(PARAM_ENTRY_MODE, 1);

        // Read-only display disables the three fields, hides their counters and borders, and shows
        // the edit button that leads to the editing screen.
        if (mEntryMode == 1) {
            etYoudian.setEnabled(false);
            etTaolundian.setEnabled(false);
            etSikao.setEnabled(false);
            btEdit.setVisibility(View.VISIBLE);
            rlEtYd.setBackgroundColor(Color.TRANSPARENT);
            rlEtTl.setBackgroundColor(Color.TRANSPARENT);
            rlEtSk.setBackgroundColor(Color.TRANSPARENT);
            tvNumberYd.setVisibility(View.GONE);
            tvNumberTl.setVisibility(View.GONE);
            tvNumberSk.setVisibility(View.GONE);

            // In this mode the host is expected to be a ShowRecordActivity, which supplies the
            // record.
            ShowRecordActivity activity = (ShowRecordActivity) getActivity();
            if (activity != null) {
                saveCourseRecord = activity.getActivityCourseRecord();
            }

        } else if (mEntryMode == 2) {
            btEdit.setVisibility(View.GONE);
            // Mode 2 shares the same object as AllLinkActivity, so the text watchers below write
            // straight into the record that activity holds.
            saveCourseRecord = AllLinkActivity.saveCourseRecord;
        }

        // The change buttons are exposed to other code through getChangeButton.
        if (isSmart) {
            btChangeYd.setVisibility(View.VISIBLE);
            btChangeTl.setVisibility(View.VISIBLE);
            btChangeSk.setVisibility(View.VISIBLE);
        } else {
            btChangeYd.setVisibility(View.GONE);
            btChangeTl.setVisibility(View.GONE);
            btChangeSk.setVisibility(View.GONE);
        }

        /**
         * 优点评价
         */
        etYoudian.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only in editing mode is the trimmed text copied into the shared record on every
                // keystroke, so it is current without an explicit save.
                if (mEntryMode == 2)
                    AllLinkActivity.saveCourseRecord.getEvaluation().setAdvantage(s.toString().trim());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // If a paste makes the text 1005 characters, the counter shows (1005/1000) until
                // setText replaces it with the first 1000. That setText runs this watcher again at
                // exactly 1000, so no further truncation happens, and the cursor is put at the
                // end.
                tvNumberYd.setText(String.format(strFormat, s.length()));
                if (s.length() > 1000) {
                    etYoudian.setText(s.toString().substring(0, 1000));
                    etYoudian.setSelection(1000);
                    Toast.makeText(AllEvaluateFragment.this.getContext(), "已超出字数限制", Toast.LENGTH_SHORT).show();
                }
            }

        });

        /**
         * 讨论点
         */
        etTaolundian.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mEntryMode == 2)
                    AllLinkActivity.saveCourseRecord.getEvaluation().setDiscuss(s.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same counter update and 1000-character cut as the advantage field.
                tvNumberTl.setText(String.format(strFormat, s.length()));
                if (s.length() > 1000) {
                    etTaolundian.setText(s.toString().substring(0, 1000));
                    etTaolundian.setSelection(1000);
                    Toast.makeText(AllEvaluateFragment.this.getContext(), "已超出字数限制", Toast.LENGTH_SHORT).show();
                }
            }

        });

        /**
         * 课程思考
         */
        etSikao.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mEntryMode == 2)
                    AllLinkActivity.saveCourseRecord.getEvaluation().setIntrospection(s.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same counter update and 1000-character cut as the other two fields.
                tvNumberSk.setText(String.format(strFormat, s.length()));
                if (s.length() > 1000) {
                    etSikao.setText(s.toString().substring(0, 1000));
                    etSikao.setSelection(1000);
                    Toast.makeText(AllEvaluateFragment.this.getContext(), "已超出字数限制", Toast.LENGTH_SHORT).show();
                }
            }
        });

        checkBtn = (Button) view.findViewById(R.id.check_bt);
        checkBtn.setOnClickListener(this);
        otherEvaluateRl = (RelativeLayout) view.findViewById(R.id.other_evaluate);
        // Record modes 1 and 2 hide the section for viewing other evaluations; any other mode
        // leaves it as laid out, though updateUI may still hide it.
        switch (intMode) {
            case 1:
                otherEvaluateRl.setVisibility(View.GONE);
                break;
            case 2:
                otherEvaluateRl.setVisibility(View.GONE);
                break;
        }
        // The UI is filled before the optional jump, so gotoNewScale sees the scale that updateUI
        // may have taken from the record.
        updateUI();

        // 根据数据，判断是否跳转至评分页面
        if (scaleTag == 1) {
            // Uses the state that updateUI prepared just above.
            gotoNewScale();
        }
    }

    /**
     * If the record or its evaluation is missing, the score text and fields are left as laid out.
     * Only the visibility check at the end still runs.
     */
    public void updateUI() {
        if (saveCourseRecord != null && saveCourseRecord.getEvaluation() != null) {
            if (saveCourseRecord.getEvaluation().getScale() != null) {
                mScale = saveCourseRecord.getEvaluation().getScale();
            }

            // A scale with items is summarized by initFenshu. Otherwise the maximum is counted
            // from the saved scores. A custom scale counts each top-level score once. Otherwise a
            // top-level score with a non-empty parent id counts once, and one without counts each
            // of its children that have a non-empty parent id.
            if (mScale.getScaleItems() != null && mScale.getScaleItems().size() > 0) {
                initFenshu(mScale);
            } else {
                // 判断量表细算量表
                int tag = 0;
                mScale.setCustom(saveCourseRecord.isScaleCustom());
                for (int i = 0; saveCourseRecord.getEvaluation().getScores() != null
                        && i < saveCourseRecord.getEvaluation().getScores().size(); i++) {
                    if (saveCourseRecord.isScaleCustom()) {
                        tag++;
                    } else if (saveCourseRecord.getEvaluation().getScores().get(i).getItemParentId() != null
                            && !saveCourseRecord.getEvaluation().getScores().get(i).getItemParentId().equals("")) {
                        tag++;
                    } else if (saveCourseRecord.getEvaluation().getScores().get(i).getChildren() != null) {
                        for (int j = 0; j < saveCourseRecord.getEvaluation().getScores().get(i).getChildren().size(); j++) {
                            if (saveCourseRecord.getEvaluation().getScores().get(i).getChildren().get(j).getItemParentId() != null
                                    && !saveCourseRecord.getEvaluation().getScores().get(i).getChildren().get(j).getItemParentId().equals("")) {
                                tag++;
                            }
                        }
                    }
                }

                // Each counted item is worth at most 10 on a custom scale and 5 otherwise. For
                // example, a non-custom record with two parent scores holding three children each
                // counts 6 and shows "totalScore/30". Without saved scores the button shows the
                // placeholder text.
                int tagTotal;
                if (mScale.isCustom()) {
                    tagTotal = tag * 10;
                } else {
                    tagTotal = tag * 5;
                }
                fenShuBt.setText(saveCourseRecord.getEvaluation().getScores() != null ? saveCourseRecord
                        .getEvaluation().getTotalScore() + "/" + tagTotal : "请选择");
            }

            // Only mode 3 loads the saved texts into the fields. An empty text gets a hint
            // instead, with one wording for read-only display and another for editing.
            if (intMode == 3) {
                if (saveCourseRecord.getEvaluation().getAdvantage() != null
                        && !saveCourseRecord.getEvaluation().getAdvantage().equals("")) {
                    etYoudian.setText(saveCourseRecord.getEvaluation().getAdvantage());
                } else {
                    if (mEntryMode == 1) {
                        etYoudian.setHint("未填写");
                    } else {
                        etYoudian.setHint("输入优点评价");
                    }
                }
                if (saveCourseRecord.getEvaluation().getDiscuss() != null
                        && !saveCourseRecord.getEvaluation().getDiscuss().equals("")) {
                    etTaolundian.setText(saveCourseRecord.getEvaluation().getDiscuss());
                } else {
                    if (mEntryMode == 1) {
                        etTaolundian.setHint("未填写");
                    } else {
                        etTaolundian.setHint("输入待讨论点内容");
                    }
                }
                if (saveCourseRecord.getEvaluation().getIntrospection() != null
                        && !saveCourseRecord.getEvaluation().getIntrospection()
                        .equals("")) {
                    etSikao.setText(saveCourseRecord.getEvaluation().getIntrospection());
                } else {
                    if (mEntryMode == 1) {
                        etSikao.setHint("未填写");
                    } else {
                        etSikao.setHint("输入个人思考内容");
                    }
                }
            }

            // Counters are refreshed here too because a field left unchanged never triggers its
            // watcher.
            tvNumberYd.setText(String.format(strFormat, etYoudian.getText().toString().length()));
            tvNumberTl.setText(String.format(strFormat, etTaolundian.getText().toString().length()));
            tvNumberSk.setText(String.format(strFormat, etSikao.getText().toString().length()));
        }
        // The other-evaluations section needs a network connection and a record stored on the
        // server, meaning it has a lesson id and no local marker. The check button uses the same
        // rule.
        if (!Util.isNetworkAvailable(getActivity())
                || saveCourseRecord.getLessonId() == null
                || saveCourseRecord.getLocal() != null) {
            otherEvaluateRl.setVisibility(View.GONE);
        }
    }

    /**
     * No thread mode is given, so EventBus calls this on the thread that posts the IsScaleEntity;
     * the event's contents are not read.
     */
    @Subscribe
    public void OnEventMainThread(IsScaleEntity scale) {
        gotoNewScale();
    }

    /**
     * Sums the item scores and counts -1 as 3. For example, a custom scale with items scored 8, -1
     * and 7 gives 18. A sum of 0 leaves the text "0".
     */
    private void initFenshu(Scale scale) {
        mScale = scale;
        String score = "0";
        int i = 0;
        int tag = 0;
        if (scale != null && scale.getScaleItems() != null) {
            for (i = 0; i < scale.getScaleItems().size(); i++) {
                if (scale.getScaleItems().get(i).getScore() == -1) {
                    tag = tag + 3;
                } else {
                    tag = tag + scale.getScaleItems().get(i).getScore();
                }
            }
        }

        if (tag != 0) {
            score = String.valueOf(tag);
        }

        // Reads scale.isCustom() directly, so the scale must be non-null here; updateUI only calls
        // this with a scale that has items.
        int tagTotal;
        if (scale.isCustom()) {
            tagTotal = 10;
        } else {
            tagTotal = 5;
        }

        // 判断量表细算量表
        int tagNumber = 0;
        for (i = 0; i < scale.getScaleItems().size(); i++) {
            if (scale.isCustom()) {
                tagNumber++;
            } else if (scale.getScaleItems().get(i).getParentId() != null
                    && !scale.getScaleItems().get(i).getParentId().equals("")) {
                tagNumber++;
            }
        }

        fenShuBt.setText(score + "/" + tagNumber * tagTotal);
    }

    /**
     * Fetches up to 999 of the user's scales for the current subject and counts the custom ones.
     * That count goes to ScoreNewActivity as "size", together with mScale and the record mode.
     */
    private void goScore() {
        DialogUtils.show(getActivity());
        Map<String, Object> map = new HashMap<>();
        map.put("page", "1");
        map.put("size", 999);
        map.put("subject", ApplicationUtil.mSubjectId);
        // The map values fill the {page}, {size} and {subject} placeholders in the URL template.
        TemplateManager.getAsync("/tingke/my/scales?page={page}&size={size}&subject={subject}", mPageType, new Callback<Page<Scale>>() {
            @Override
            public void onResponse(Page<Scale> response) {
                int size = 0;
                if (response.getContent().size() > 0) {
                    for (Scale scale : response.getContent()) {
                        if (scale.isCustom()) {
                            size++;
                        }
                    }
                }
                // The progress dialog is dismissed in both callbacks, so it never outlives the
                // request.
                DialogUtils.dismiss();
                // If the fragment was detached while the request was pending, there is no activity
                // to start from, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(AllEvaluateFragment.this.getContext(), ScoreNewActivity.class);
                intent.putExtra("scale", mScale);
                intent.putExtra("size", size);
                intent.putExtra("crMode", intMode);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
            }

            @Override
            public void onFailure(ServiceException e) {
                // On failure the error is only logged and, if still attached, shown as a toast; no
                // screen is opened.
                Log.e("TAG", "" + e.getMessage(), e);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
                }
                DialogUtils.dismiss();
            }
        }, map);
    }

    /**
     * 评分跳转
     */
    public void gotoNewScale() {
        // When mScale has no items but saved scores exist, a scale is rebuilt from them as a flat
        // list, each top-level score followed by its children. For example, scores [A(a1, a2), B]
        // become items A, a1, a2, B. This path needs a record with a non-null evaluation.
        if ((mScale.getScaleItems() == null || mScale.getScaleItems().isEmpty())
                && saveCourseRecord.getEvaluation().getScores() != null) {
            mScale = new Scale();
            mScale.setCustom(saveCourseRecord.isScaleCustom());
            if (saveCourseRecord.getEvaluation().getScale() != null) {
                if (saveCourseRecord.getEvaluation().getScale().getId() != null) {
                    mScale.setId(saveCourseRecord.getEvaluation().getScale().getId());
                }
                mScale.setSubjectId(saveCourseRecord.getEvaluation().getScale().getSubjectId());
            }
            mScale.setScaleItems(new ArrayList<ScaleItem>());
            for (int i = 0; i < saveCourseRecord.getEvaluation().getScores().size(); i++) {
                Score score = saveCourseRecord.getEvaluation().getScores().get(i);
                ScaleItem scaleItem = new ScaleItem();
                scaleItem.setParentName(score.getItemParentName());
                scaleItem.setParentId(score.getItemParentId());
                scaleItem.setName(score.getItemName());
                scaleItem.setScore(score.getScore());
                scaleItem.setId(score.getScaleItemId());
                mScale.getScaleItems().add(scaleItem);

                if (score.getChildren() != null) {
                    for (int j = 0; j < score.getChildren().size(); j++) {
                        Score scoreChildren = score.getChildren().get(j);
                        ScaleItem scaleItemChildren = new ScaleItem();
                        scaleItemChildren.setParentName(scoreChildren.getItemParentName());
                        scaleItemChildren.setParentId(scoreChildren.getItemParentId());
                        scaleItemChildren.setName(scoreChildren.getItemName());
                        scaleItemChildren.setScore(scoreChildren.getScore());
                        scaleItemChildren.setId(scoreChildren.getScaleItemId());
                        mScale.getScaleItems().add(scaleItemChildren);
                    }
                }
            }
        }

        // Offline or with no logged-in user, the scoring screen opens at once with a custom-scale
        // count of 0 instead of fetching scales.
        if (!Util.isNetworkAvailable(getActivity()) || ApplicationUtil.user == null) {
            Intent i = new Intent(getActivity(), ScoreNewActivity.class);
            i.putExtra("scale", mScale);
            i.putExtra("size", 0);
            i.putExtra("crMode", intMode);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
        } else {
            goScore();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 进入评分界面
            case R.id.pingfen_bt:
                gotoNewScale();
                break;

            // Opening the class info needs a network connection and a server-side record. The
            // record id goes as "cid", the lesson id as "id", and mode 1 is passed.
            case R.id.check_bt:
                if (Util.isNetworkAvailable(getActivity())) {
                    if (saveCourseRecord.getLessonId() == null
                            || saveCourseRecord.getLocal() != null) {
                        Toast.makeText(getActivity(), "本地记录不可查看",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Intent i = new Intent(getActivity(),
                                OverClassInfoActivity.class);
                        String cid = saveCourseRecord.getId();
                        i.putExtra("cid", cid);
                        i.putExtra("id", saveCourseRecord.getLessonId());
                        i.putExtra("mode", 1);
                        i.putExtra("isSample", saveCourseRecord.isSample());
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                    }
                } else {
                    Toast.makeText(getActivity(), "网络好像有问题哦..",
                            Toast.LENGTH_SHORT).show();
                }
                break;

            // Sample records cannot be edited. Any other record reopens AllLinkActivity in mode 3
            // at page 2, with the record passed serialized in the extras.
            case R.id.bt_evaluate_edit:
                if (saveCourseRecord.isSample()) {
                    ToastUtils.showShortToast(getContext(), R.string.course_not_edit);
                } else {
                    Intent intent = new Intent(getContext(), AllLinkActivity.class);
                    intent.putExtra("recordId", saveCourseRecord.getId());
                    intent.putExtra("crMode", 3);
                    intent.putExtra("choiceMode", saveCourseRecord.getMode());
                    intent.putExtra("pageNum", 2);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("courseRecord", saveCourseRecord);
                    intent.putExtras(mBundle);
                    getActivity().startActivity(intent);
                }
                break;

        }

    }

    /**
     * Indexes 0, 1 and 2 select the advantage, discussion and reflection fields; any other number
     * falls back to the first field.
     */
    public EditText getEditText(int num) {
        EditText editText;
        switch (num) {
            case 0:
                editText = etYoudian;
                break;
            case 1:
                editText = etTaolundian;
                break;
            case 2:
                editText = etSikao;
                break;
            default:
                editText = etYoudian;
                break;
        }
        return editText;
    }

    /**
     * Uses the same index mapping as getEditText, with the same fallback to the first button.
     */
    public Button getChangeButton(int num) {
        Button button;
        switch (num) {
            case 0:
                button = btChangeYd;
                break;
            case 1:
                button = btChangeTl;
                break;
            case 2:
                button = btChangeSk;
                break;
            default:
                button = btChangeYd;
                break;
        }
        return button;
    }

    /**
     * Returns whichever scale was set last by initViewAction, updateUI, initFenshu or
     * gotoNewScale.
     */
    public Scale getScale() {
        return mScale;
    }
}
