/*
 * Lets the user score each item of a scale and then submit it. The scale comes from the "scale"
 * intent extra or an EventBus event. When neither is present and a logged-in user has network, it
 * is the first non-custom scale the server returns. updateUI then chooses one of two list views
 * depending on whether the scale is custom. The static mScale is the state that the handlers read
 * and write. Submitting runs btnOK, which posts the scale on EventBus, converts it to an
 * Evaluation, copies that into AllLinkActivity.saveCourseRecord when present, and returns it as
 * the activity result.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.ScoreNewAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.ScoreOldAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.BiJiEventEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Evaluation;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.IsScaleBack;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.IsScaleList;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Scale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ScaleItem;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Score;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.event.EventScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenu;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuListView;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.springframework.core.ParameterizedTypeReference;

/**
 * 评教量表（评分）
 */
public class ScoreNewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {
    private RelativeLayout mBack;
    private SwipeMenuListView mListview;
    private ScoreNewAdapter mNewAdapter;
    private ScoreOldAdapter mOldAdapter;
    /**
     * Public and static; initView resets it to null first so a scale from an earlier instance is
     * not reused, and initData then sets it.
     */
    public static Scale mScale;
    /**
     * Snapshot of each item's score, taken in updateUI in item order; null when the scale has no
     * items. The back button writes it back into the items.
     */
    private List<Integer> listScore;
    private Button btnOk;
    private TextView tvTotal;
    private ImageView tvTop;
    /**
     * Read from the "crMode" extra, default 0; only 3 changes the layout.
     */
    private int intMode;
    private PopupWindow popupWindow;
    private TextView tvTag;
    private RelativeLayout rlNodata;
    /**
     * Anonymous subclass so the generic type Page<Scale> is kept at runtime for converting the
     * response in getData.
     */
    ParameterizedTypeReference<Page<Scale>> mPageType = new ParameterizedTypeReference<Page<Scale>>() {
    };
    private TextView tvTitle;
    private PinnedSectionListView pinnedSectionListView;
    /**
     * Read from the "size" extra, default 0; a positive value makes the menu offer select and edit
     * even when the current scale has no items.
     */
    private int mySize;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_new_activity_layout);
        ApplicationUtil.getInstance().addActivity(this);
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        mScale = null;
        EventBus.getDefault().register(this);
        mBack = (RelativeLayout) findViewById(R.id.rl_score_back);
        mListview = (SwipeMenuListView) findViewById(R.id.score_new_listview);
        tvTop = (ImageView) findViewById(R.id.tv_top);
        btnOk = (Button) findViewById(R.id.btn_ok);
        tvTotal = (TextView) findViewById(R.id.total_score);
        tvTag = (TextView) findViewById(R.id.tv_tag);
        rlNodata = (RelativeLayout) findViewById(R.id.nodata_bg);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        pinnedSectionListView = (PinnedSectionListView) findViewById(R.id.score_new_pinnedsectionlistview);
        intMode = getIntent().getIntExtra("crMode", 0);
        // Mode 3 hides the top menu button and its label, and centers the total by copying
        // tvTotal's current layout params and adding CENTER_IN_PARENT.
        switch (intMode) {
            case 3:
                tvTop.setVisibility(View.GONE);
                findViewById(R.id.tv_top_word).setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tvTotal.getLayoutParams());
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                tvTotal.setLayoutParams(params);
                break;
            default:
                break;
        }
    }

    /**
     * eventbus事件总线
     * 保存列表分数
     *
     * @param entity
     */
    @Subscribe
    public void OnEventMainThread(BiJiEventEntity entity) {
        // The event's type value is shown as the total; no score is recomputed here.
        tvTotal.setText("总分：" + entity.getType() + "分");
    }

    @Subscribe
    public void OnEventMainThread(Scale scale) {
        // Any Scale posted on EventBus, including the one btnOK posts from this activity, replaces
        // mScale and rebuilds the lists.
        mScale = scale;
        updateUI();
    }

    /**
     * A scale picked in CourseRecordScaleActivity or saved as a copy in CreateScaleActivity.
     */
    @Subscribe
    public void OnEventMainThread(EventScale evScale) {
        OnEventMainThread(evScale.getScale());
    }

    @Subscribe
    public void OnEventMainThread(IsScaleBack isScaleBack) {
        // Only closes the screen, with no result set and no score restore.
        finish();
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mListview.setOnItemClickListener(this);
        mListview.setOnMenuItemClickListener(this);
        tvTop.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    private void initData() {
        // An intent scale is used as is; otherwise an empty Scale keeps mScale non-null for the
        // click handlers until getData replaces it.
        mScale = (Scale) getIntent().getSerializableExtra("scale");
        mySize = getIntent().getIntExtra("size", 0);
        if (mScale != null)//当前页面放入数据
        {
            updateUI();
        } else {//从服务器获取数据
            mScale = new Scale();
            // Without a logged-in user or network nothing is fetched, and updateUI is not run.
            if (ApplicationUtil.user != null && Util.isNetworkAvailable(this)) {
                getData();
            }
        }
    }

    private void getData() {
        DialogUtils.show(ScoreNewActivity.this);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", "1");
        // Page 1 with size 999 asks for the subject's scales in a single request.
        map.put("size", 999);
        map.put("subject", ApplicationUtil.mSubjectId);
        TemplateManager.getAsync("/tingke/my/scales?page={page}&size={size}&subject={subject}", mPageType, new Callback<Page<Scale>>() {

            @Override
            public void onResponse(Page<Scale> response) {
                if (response.getContent().size() > 0) {
                    // Takes the first scale that is not custom. If all are custom, mScale stays
                    // the empty Scale from initData and updateUI runs on it; an empty page skips
                    // updateUI.
                    for (Scale scale : response.getContent()) {
                        if (!scale.isCustom()) {
                            mScale = scale;
                            break;
                        }
                    }
                    updateUI();
                }
                // The progress dialog opened at the start is dismissed on both success and
                // failure.
                DialogUtils.dismiss();
            }

            @Override
            public void onFailure(ServiceException e) {
                Log.e("TAG", "" + e.getMessage(), e);
                Toast.makeText(ScoreNewActivity.this, "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
                DialogUtils.dismiss();
            }
        }, map);
    }

    /**
     * 根据类型展示不同的UI
     */
    private void updateUI() {
        // A null or empty item list shows the no-data view, clears listScore and returns.
        if (mScale.getScaleItems() == null || mScale.getScaleItems().size() <= 0) {//没有评分项
            tvTag.setVisibility(View.GONE);
            rlNodata.setVisibility(View.VISIBLE);
            listScore = null;
            return;
        }
        rlNodata.setVisibility(View.GONE);
        // One entry per item in the same order, parent rows included, so the back button can
        // restore by index.
        listScore = new ArrayList<Integer>();
        for (int i = 0; i < mScale.getScaleItems().size(); i++) {
            listScore.add(mScale.getScaleItems().get(i).getScore());
        }
        if (mScale.isCustom())//自定义评量表
        {
            // The tag passed to the adapter is 0 when some item still scores 0, else 3. For custom
            // scales every item counts.
            int tag = 3;
            for (int i = 0; i < mScale.getScaleItems().size(); i++) {
                if (mScale.getScaleItems().get(i).getScore() == 0) {
                    tag = 0;
                    break;
                }
            }
            tvTitle.setText("教学课堂观察量表");
            tvTag.setVisibility(View.GONE);
            pinnedSectionListView.setVisibility(View.GONE);
            mListview.setVisibility(View.VISIBLE);
            mOldAdapter = new ScoreOldAdapter(this, mScale, tag);
            mListview.setAdapter(mOldAdapter);
        } else {
            // Only items with a non-null, non-empty parent id count, so parent rows scoring 0
            // never lower the tag. Example: a parent at 0 with children at 4 and 2 gives tag 3,
            // while a child at 0 gives tag 0.
            int tag = 3;
            for (int i = 0; i < mScale.getScaleItems().size(); i++) {
                if (mScale.getScaleItems().get(i).getParentId() != null && !mScale.getScaleItems().get(i).getParentId().equals("")) {
                    if (mScale.getScaleItems().get(i).getScore() == 0) {
                        tag = 0;
                        break;
                    }
                }
            }
            // Uses the scale's own name when present, otherwise a fixed title.
            tvTitle.setText(mScale.getName() != null ? mScale.getName() : "TPACK量表");
            tvTag.setVisibility(View.VISIBLE);
            pinnedSectionListView.setVisibility(View.VISIBLE);
            mListview.setVisibility(View.GONE);
            mNewAdapter = new ScoreNewAdapter(this, mScale, tag);
            pinnedSectionListView.setAdapter(mNewAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_score_back:
                // Restores each item's score from the snapshot by index, undoing changes made to
                // the items since updateUI. It then submits through showDialog(true), which calls
                // btnOK directly.
                if (listScore != null && listScore.size() > 0) {
                    for (int i = 0; i < listScore.size(); i++) {
                        mScale.getScaleItems().get(i).setScore(listScore.get(i));
                    }
                }
                showDialog(true);
                break;
            case R.id.btn_ok:
                // Uses the same completeness rule as updateUI: every item for custom scales, only
                // child items otherwise. With no item list the loops skip and allScored stays
                // true.
                boolean allScored = true;
                if (mScale.isCustom()) {
                    for (int i = 0; mScale.getScaleItems() != null && i < mScale.getScaleItems().size(); i++) {
                        ScaleItem scaleItem = mScale.getScaleItems().get(i);
                        if (scaleItem.getScore() == 0) {
                            allScored = false;
                            break;
                        }
                    }
                    showDialog(allScored);
                } else {
                    for (int i = 0; mScale.getScaleItems() != null && i < mScale.getScaleItems().size(); i++) {
                        ScaleItem scaleItem = mScale.getScaleItems().get(i);
                        if (scaleItem.getParentId() != null && !scaleItem.getParentId().equals("")) {
                            if (scaleItem.getScore() == 0) {
                                allScored = false;
                                break;
                            }
                        }
                    }
                    showDialog(allScored);
                }
                break;
            case R.id.tv_top:
                showPopupWindow(v);
                break;
            default:
                break;
        }
    }

    public void btnOK() {
        // This activity is itself subscribed to Scale with the default posting thread mode, so
        // this post first runs OnEventMainThread(Scale) synchronously, rebuilding the lists from
        // the same scale before conversion.
        EventBus.getDefault().post(mScale);
        EventBus.getDefault().post(new IsScaleList());
        Intent intent = new Intent();
        Evaluation resultEvaluation = convertScale(mScale);
        // The caller opens this screen without waiting for a result: the record being written
        // keeps the scores.
        if (AllLinkActivity.saveCourseRecord != null) {
            keepScores(resultEvaluation);
        }
        // Returned under the same "scale" key used for the incoming Scale extra, but as an
        // Evaluation.
        intent.putExtra("scale", resultEvaluation);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 显示dialog
     *
     * @param allScored
     */
    private void showDialog(final boolean allScored) {
        // When allScored is true the scale is submitted at once. Otherwise a confirmation dialog
        // lets the user submit anyway or cancel; the cancel listener does nothing and the dialog
        // simply closes.
        if (allScored) {
            btnOK();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("提示");
            dialog.setMessage("有未填写的评分项,此次评分不会计入数据统计,是否继续提交?");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    btnOK();
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        }
    }

    /**
     * PopupWindow
     */
    private void showPopupWindow(View v) {
        // A new popup replaces the field on each call. It wraps its content and is focusable, with
        // a background set and outside touches enabled so tapping elsewhere closes it.
        View popupView = LayoutInflater.from(this).inflate(R.layout.pop_scale_menu_layout, null);
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        LinearLayout llRoot = (LinearLayout) popupWindow.getContentView().findViewById(R.id.ll_root);
        llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        RelativeLayout tvSelect = (RelativeLayout) popupWindow.getContentView().findViewById(R.id.taolunqu);
        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(ScoreNewActivity.this, CourseRecordScaleActivity.class);
                // The "id" extra this activity was opened with is forwarded unchanged.
                intent.putExtra("id", ScoreNewActivity.this.getIntent().getStringExtra("id"));
                startActivity(intent);
            }
        });
        RelativeLayout tvUpdate = (RelativeLayout) popupWindow.getContentView().findViewById(R.id.fansi);
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(ScoreNewActivity.this, CreateScaleActivity.class);
                // Edit passes the current scale; the create option below passes none and also
                // finishes this activity.
                intent.putExtra("scale", mScale);
                intent.putExtra("intTag", 1);
                startActivity(intent);
            }
        });
        RelativeLayout tvCreate = (RelativeLayout) popupWindow.getContentView().findViewById(R.id.resoure);
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(ScoreNewActivity.this, CreateScaleActivity.class);
                intent.putExtra("intTag", 1);
                startActivity(intent);
                finish();
            }
        });
        // With a positive size extra or at least one item, select and edit are offered; otherwise
        // only create is.
        if (mySize > 0 || (mScale.getScaleItems() != null && mScale.getScaleItems().size() > 0)) {
            tvSelect.setVisibility(View.VISIBLE);
            tvUpdate.setVisibility(View.VISIBLE);
            tvCreate.setVisibility(View.GONE);
        } else {
            tvSelect.setVisibility(View.GONE);
            tvUpdate.setVisibility(View.GONE);
            tvCreate.setVisibility(View.VISIBLE);
        }
        popupWindow.showAsDropDown(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onMenuItemClick(final int position, SwipeMenu menu, int index) {

    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Precondition: AllLinkActivity.saveCourseRecord is non-null, as btnOK checks. Creates the
     * record's Evaluation if it is absent, overwrites its scale, id, name, scores and total with
     * the converted values, and marks the record custom when the scale is custom.
     */
    private void keepScores(Evaluation scored) {
        Evaluation evaluation = AllLinkActivity.saveCourseRecord.getEvaluation();
        if (evaluation == null) {
            evaluation = new Evaluation();
            AllLinkActivity.saveCourseRecord.setEvaluation(evaluation);
        }
        evaluation.setScale(scored.getScale());
        evaluation.setScaleId(scored.getScaleId());
        evaluation.setScaleName(scored.getScaleName());
        evaluation.setScores(scored.getScores());
        evaluation.setTotalScore(scored.getTotalScore());
        AllLinkActivity.saveCourseRecord.setScaleCustom(scored.getScale().isCustom());
    }

    /**
     * 转换评量表
     *
     * @return
     */
    private Evaluation convertScale(Scale scale) {
        // Builds an Evaluation from the scale: a total, the scale with its name and id, and one
        // Score per item.
        Evaluation evaluation = new Evaluation();
        int totalScore = 0;
        // 统计总得分
        if (scale != null && scale.getScaleItems() != null) {
            // An item score of -1 adds 3 to the total, and any other value adds itself. Example:
            // scores 5, -1, 0 and 2 give 5 + 3 + 0 + 2 = 10.
            for (int i = 0; i < scale.getScaleItems().size(); i++) {
                if (scale.getScaleItems().get(i).getScore() == -1) {
                    totalScore += 3;
                } else {
                    totalScore += scale.getScaleItems().get(i).getScore();
                }
            }
        }
        String str = totalScore != 0 ? String.valueOf(totalScore) : "";
        int intScaleItem = 0;
        if (scale.isCustom()) {
        }
        for (int i = 0; scale.getScaleItems() != null && i < scale.getScaleItems().size(); i++) {
            if (scale.isCustom()) {
                intScaleItem += 1;
            } else {
                if (scale.getScaleItems().get(i).getParentId() != null && !scale.getScaleItems().get(i).getParentId().equals("")) {
                    intScaleItem += 1;
                }
            }
        }
        evaluation.setTotalScore(totalScore);
        evaluation.setScale(scale);
        evaluation.setScaleName(scale.getName());
        if (scale.getId() != null) {
            evaluation.setScaleId(scale.getId());
        } else {
            evaluation.setScaleId(null);
        }
        // Without an item list the evaluation is returned with no score list set by this method.
        if (null == scale.getScaleItems()) {
            return evaluation;
        }
        evaluation.setScores(new ArrayList<Score>());
        // Every item becomes a Score, parent rows included, and the raw score is copied, so -1
        // stays -1 here even though the total counted it as 3.
        for (ScaleItem item : scale.getScaleItems()) {
            Score score = new Score();
            score.setItemParentId(item.getParentId());
            score.setItemParentName(item.getParentName());
            score.setItemName(item.getName());
            score.setScaleItemId(item.getId());
            score.setScore(item.getScore());
            evaluation.getScores().add(score);
        }
        return evaluation;
    }
}
