/*
 * Shows one scoring template (a Scale) for a lesson and lets the user submit the scores.
 * newInstance packs the edit flag, entry mode and starting scale into arguments; onCreateView
 * reads them in initViewAction, and onViewCreated then calls getData, which loads the user's
 * templates for the current subject and draws the list through updateUI. The submit button checks
 * for unscored items and may ask for confirmation, then btnOK turns the scale into an Evaluation
 * and either reloads or hands it to the host activity. The static mScale is shared by every
 * instance and can be replaced at any time by an EventScale event.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.ClassScoreActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.CourseRecordScaleActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.CreateScaleActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.ScoreNewAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.ScoreOldAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.BiJiEventEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Evaluation;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Scale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ScaleItem;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Score;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.event.EventScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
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
 * 全部评分
 */

public class AllScoreFragment extends Fragment implements View.OnClickListener {

    private Button btnOk;

    /**
     * Public and static, so every instance of this fragment and any outside caller share one
     * current scale. initViewAction resets it to null and then to the argument value, getData
     * fills it only while it is still null, and an EventScale event overwrites it.
     */
    public static Scale mScale;

    private Context mContext;

    /**
     * Copy of each item's score, in item order, taken each time updateUI builds a list; the back
     * case in onClick writes these values back onto the items.
     */
    private List<Integer> listScore;//评分List

    private TextView tvTag;

    /**
     * Number of custom templates counted by getData; a value above zero makes the popup menu offer
     * select and edit instead of create.
     */
    private int mySize = 0;//自定义评分模板数

    private ScoreOldAdapter mOldAdapter;

    private ScoreNewAdapter mNewAdapter;

    private SwipeMenuListView mListview;

    private PinnedSectionListView pinnedSectionListView;

    private PopupWindow popupWindow;

    private String mId;

    private ImageView tvTop;

    private RelativeLayout rlNodata;

//    是否可编辑提交
    private boolean mEnableEdit;
//    进入方式
    private int mEntryMode = 1;

    private TextView tvTotal;

    /**
     * Builds the fragment with its arguments under the keys that initViewAction reads back. The
     * scale goes in as a Serializable, so the fragment works on the copy restored from the Bundle.
     */
    public static Fragment newInstance(boolean enableEdit, int entryMode, Scale scale) {
        AllScoreFragment fragment = new AllScoreFragment();
        Bundle args = new Bundle();
                args.putBoolean("is_upload", enableEdit);
                args.putSerializable("scale", scale);
                args.putInt("entry_mode", entryMode);
                fragment.setArguments(args);
                return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_class_score, container, false);
        mContext = getContext();
        initViewAction(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getData();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    /**
     * Must run before getData and updateUI, since both use the views and fields set here.
     */
    public void initViewAction(View view) {

        mScale = null;

        // The guard keeps a second registration from throwing when the view is created again for
        // the same fragment object; onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mListview = (SwipeMenuListView) view.findViewById(R.id.score_new_listview);

        btnOk = (Button) view.findViewById(R.id.btn_ok);

        tvTotal = (TextView) view.findViewById(R.id.total_score);

        tvTag = (TextView) view.findViewById(R.id.tv_tag);

        rlNodata = (RelativeLayout) view.findViewById(R.id.nodata_bg);

        pinnedSectionListView = (PinnedSectionListView) view.findViewById(R.id.score_new_pinnedsectionlistview);

        tvTop = (ImageView) view.findViewById(R.id.tv_top);
        tvTop.setOnClickListener(this);

        btnOk.setOnClickListener(this);

        // Keys absent from the arguments fall back to defaults: "size" to 0, "entry_mode" to 0,
        // "is_upload" to false and "id" to null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mEnableEdit = getArguments().getBoolean("is_upload");
            mEntryMode = bundle.getInt("entry_mode");
            mScale = (Scale) bundle.getSerializable("scale");
            mySize = bundle.getInt("size", 0);
            mId = bundle.getString("id");
        }


        // In read-only mode the menu icon, its label and the submit button are hidden. The total
        // label then gets new layout params that copy its size and add CENTER_IN_PARENT, so it
        // sits in the middle of its parent.
        if (!mEnableEdit) {
            tvTop.setVisibility(View.GONE);
            view.findViewById(R.id.tv_top_word).setVisibility(View.GONE);
            btnOk.setVisibility(View.GONE);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(tvTotal.getLayoutParams());
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            tvTotal.setLayoutParams(param);
        }
    }

    /**
     * Writes the value carried in the event's type field into the total label as the score. With
     * no threadMode on the annotation, EventBus calls this on the thread that posted, so the event
     * must be posted from the main thread for the view update to be legal.
     */
    @Subscribe
    public void OnEventMainThread(BiJiEventEntity event) {
        tvTotal.setText("总分：" + event.getType() + "分");

    }

    /**
     * Replaces the shared scale with the one in the event and redraws the list at once. Unlike
     * getData, this ignores any scale already set.
     */
    @Subscribe
    public void OnEventMainThread(EventScale evScale) {
        mScale = evScale.getScale();
        updateUI();

    }

    /**
     * The anonymous subclass keeps the full generic type Page<Scale>, so the response body can be
     * read as a page of Scale objects and not as raw maps.
     */
    ParameterizedTypeReference<Page<Scale>> mPageType = new ParameterizedTypeReference<Page<Scale>>() {
    };

    /**
     * Shows the progress dialog, then fetches page 1 with a size of 999 for the subject in
     * ApplicationUtil.mSubjectId. The path placeholders are named after the map keys. Both
     * callbacks dismiss the dialog.
     */
    private void getData() {

        DialogUtils.show(mContext);

        Map<String, Object> map = new HashMap<>();
        map.put("page", "1");
        map.put("size", 999);
        map.put("subject", ApplicationUtil.mSubjectId);//学科信息
        String path = "/tingke/my/scales?page={page}&size={size}&subject={subject}";

        TemplateManager.getAsync(path, mPageType, new Callback<Page<Scale>>() {
            @Override
            public void onResponse(Page<Scale> result) {

                // Custom templates are only counted and are never chosen as the default. The first
                // non-custom template is used only when no scale came in through the arguments or
                // an event. Example: the list [custom, A, custom, B] with mScale null gives mySize
                // 2 and mScale A.
                if (result.getContent().size() > 0) {
                    //我的评分
                    int n = 0;
                    for (Scale scale : result.getContent()) {
                        if (scale.isCustom()) {
                            n++;
                            continue;
                        }
                        if (mScale == null) {
                            mScale = scale;
                        }
                    }
                    mySize = n;
                    // Both branches redraw only when some scale exists, so with nothing loaded and
                    // no argument the screen keeps its initial layout.
                    if (mScale != null) {
                        updateUI();
                    }
                } else {
                    if (mScale != null) {
                        updateUI();
                    }
                }
                DialogUtils.dismiss();
            }

            @Override
            public void onFailure(ServiceException e) {
                Log.e("TAG", "" + e.getMessage(), e);
                Toast.makeText(mContext, "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
                DialogUtils.dismiss();
            }
        }, map);

    }

    /**
     * Requires mScale to be non-null. A scale with no items shows the no-data background. Custom
     * scales go to the swipe list with ScoreOldAdapter; other scales go to the pinned-section list
     * with ScoreNewAdapter and show the tag.
     */
    private void updateUI() {


        if (mScale.getScaleItems()!=null&&mScale.getScaleItems().size()>0) {
            rlNodata.setVisibility(View.GONE);
            listScore = new ArrayList<>();
            for (int i = 0; i < mScale.getScaleItems().size(); i++) {
                listScore.add(mScale.getScaleItems().get(i).getScore());
            }

            // The adapter flag is 3 unless editing is allowed and some checked item still has
            // score 0, in which case it is 0. Custom scales check every item.
            if (mScale.isCustom()) {
                int intAdapter = 3;//传给适配器的标记
                if (mEnableEdit) {
                    boolean boo = true;
                    for (int i = 0; i < mScale.getScaleItems().size(); i++) {
                        if (mScale.getScaleItems().get(i).getScore() == 0) {
                            boo = false;
                            break;
                        }
                    }
                    if (boo) {
                        intAdapter = 3;
                    } else {
                        intAdapter = 0;
                    }
                } else {
                    intAdapter = 3;
                }


                tvTag.setVisibility(View.GONE);
                pinnedSectionListView.setVisibility(View.GONE);
                mListview.setVisibility(View.VISIBLE);

                mOldAdapter = new ScoreOldAdapter(mContext, mScale, intAdapter);
                mListview.setAdapter(mOldAdapter);
            } else {

                int intAdapter = 3;//传给适配器的标记
                if (mEnableEdit) {
                    boolean boo = true;
                    // Non-custom scales check only child items, those with a non-empty parentId,
                    // so a section header with score 0 does not change the flag.
                    for (int i = 0; i < mScale.getScaleItems().size(); i++) {
                        if (mScale.getScaleItems().get(i).getParentId() != null && !mScale.getScaleItems().get(i).getParentId().equals("")) {
                            if (mScale.getScaleItems().get(i).getScore() == 0) {
                                boo = false;
                                break;
                            }
                        }
                    }
                    if (boo) {
                        intAdapter = 3;
                    } else {
                        intAdapter = 0;
                    }
                } else {
                    intAdapter = 3;
                }

                tvTag.setVisibility(View.VISIBLE);
                pinnedSectionListView.setVisibility(View.VISIBLE);
                mListview.setVisibility(View.GONE);

                mNewAdapter = new ScoreNewAdapter(mContext, mScale, intAdapter);
                pinnedSectionListView.setAdapter(mNewAdapter);
            }
        } else {
            tvTag.setVisibility(View.GONE);
            rlNodata.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Restores each item's score from listScore by index, which assumes the item list has
            // not shrunk since updateUI. boo is never cleared here, so this path always submits
            // directly without the confirmation dialog.
            case R.id.rl_score_back:
                boolean boo = true;
                if (listScore != null && listScore.size() > 0) {
                    for (int i = 0; i < listScore.size(); i++) {
                        mScale.getScaleItems().get(i).setScore(listScore.get(i));
                    }
                }

                showDialog(boo);

                break;
            case R.id.btn_ok:
                // Nothing happens until a scale is loaded.
                if (mScale == null) {
                    break;
                }
                // Same completeness rule as updateUI. Custom scales need every item above 0; other
                // scales need only their child items. Example: one child item at 0 makes boo false
                // and brings up the confirmation dialog.
                if (mScale.isCustom()) {
                    boo = true;
                    for (int i = 0; i < mScale.getScaleItems().size(); i++) {
                        ScaleItem item = mScale.getScaleItems().get(i);
                        if (item.getScore() == 0) {
                            boo = false;
                            break;
                        }
                    }

                    showDialog(boo);

                } else {
                    boo = true;
                    for (int i = 0; i < mScale.getScaleItems().size(); i++) {
                        ScaleItem item = mScale.getScaleItems().get(i);
                        if (item.getParentId() != null && !item.getParentId().equals("")) {
                            if (item.getScore() == 0) {
                                boo = false;
                                break;
                            }
                        }
                    }

                    showDialog(boo);
                }



                break;
            case R.id.tv_top:
                showPopupWindow(v);
                break;
        }
    }

    /**
     * Stores the computed total on the scale before branching. In mode 1, getData keeps the
     * current scale because mScale is already set, so the reload only redraws it. In mode 2, the
     * cast assumes the host is ClassScoreActivity, and a detached fragment, where getActivity
     * returns null, skips the handoff.
     */
    public void btnOK() {
        Evaluation evaluation = convertScale(mScale);
        mScale.setTotalNum(evaluation.getTotalScore());
        if (mEntryMode == 1) {
            getData();
        } else if (mEntryMode == 2) {
            ClassScoreActivity activity = (ClassScoreActivity) getActivity();
            if (activity != null) {
                activity.finishScore(evaluation);
            }
        }
    }

    /**
     * A complete scale is submitted at once. Otherwise the dialog warns that this evaluation will
     * not count toward the statistics, and only the confirm button submits; cancel just closes the
     * dialog.
     */
    private void showDialog(boolean boo) {
        if (boo) {
            btnOK();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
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

    private void showPopupWindow(View v) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.pop_scale_menu_layout, null);

        // The popup is focusable, and setting a background drawable lets touches outside it
        // dismiss it together with setOutsideTouchable. Tapping the root layout also closes it.
        popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        LinearLayout llRoot = (LinearLayout) popupWindow.getContentView().findViewById(R.id.ll_root);
        llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The select entry opens the course-record scale screen with the "id" argument, which is
        // null when it was not supplied.
        RelativeLayout tvSelect = (RelativeLayout) popupWindow.getContentView().findViewById(R.id.taolunqu);
        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                Intent it = new Intent(mContext, CourseRecordScaleActivity.class);
                it.putExtra("id", mId);
                startActivity(it);

            }
        });

        // The edit entry opens CreateScaleActivity with the current scale and intTag 1. The create
        // entry sends the same intTag without a scale.
        RelativeLayout tvUpdate = (RelativeLayout) popupWindow.getContentView().findViewById(R.id.fansi);
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent it = new Intent(mContext, CreateScaleActivity.class);
                it.putExtra("scale", mScale);
                it.putExtra("intTag", 1);

                startActivity(it);
            }
        });

        RelativeLayout tvCreate = (RelativeLayout) popupWindow.getContentView().findViewById(R.id.resoure);
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                //点击创建模板
                Intent it = new Intent(mContext, CreateScaleActivity.class);
                it.putExtra("intTag", 1);
                startActivity(it);
            }
        });

        // Select and edit appear when the user has custom templates or the current scale has
        // items; otherwise only create is offered.
        if (mySize > 0 || (mScale != null && mScale.getScaleItems() != null && mScale.getScaleItems().size() > 0)) {
            tvSelect.setVisibility(View.VISIBLE);
            tvUpdate.setVisibility(View.VISIBLE);
            tvCreate.setVisibility(View.GONE);
        } else {
            tvSelect.setVisibility(View.GONE);
            tvUpdate.setVisibility(View.GONE);
            tvCreate.setVisibility(View.VISIBLE);
        }


        // 设置好参数之后再show
        popupWindow.showAsDropDown(v);
    }

    /**
     * Adds up the item scores, counting -1 as 3. Example: scores 5, -1 and 4 give a total of 12.
     * The Score list copies each item's raw value, so a -1 item stays -1 there even though it adds
     * 3 to the total.
     */
    private Evaluation convertScale(Scale scale) {
        Evaluation eval = new Evaluation();
        int totalScore = 0;
        String rank = "";
        if (scale != null && scale.getScaleItems() != null) {
            for (int i = 0; i < scale.getScaleItems().size(); i++) {
                if (scale.getScaleItems().get(i).getScore() == -1) {
                    totalScore = totalScore + 3;
                } else {
                    totalScore = totalScore + scale.getScaleItems().get(i).getScore();
                }
            }
        }
        if (totalScore != 0) {
            rank = String.valueOf(totalScore);
        }
        int itemCount = 0;
        // Although the null check above guards the sum, the code from here on dereferences scale
        // and its item list, so the caller must pass a scale that has items.
        if (scale.isCustom()) {
            itemCount = 0;
        }
        for (int i = 0; i < scale.getScaleItems().size(); i++) {
            if (scale.isCustom()) {
                itemCount++;
            } else {
                if (scale.getScaleItems().get(i).getParentId() != null && !scale.getScaleItems().get(i).getParentId().equals("")) {
                    itemCount++;
                }
            }
        }

        eval.setTotalScore(totalScore);
        eval.setScale(scale);
        eval.setScaleName(scale.getName());
        // A scale with no id gets a null scale id on the evaluation, as with a scale that was
        // never saved.
        if (scale.getId() != null) {
            eval.setScaleId(scale.getId());
        } else {
            eval.setScaleId(null);
        }

        // One Score for each item, in item order, carrying the parent id and name, the item name
        // and id, and the score as stored.
        if (scale.getScaleItems() != null) {
            eval.setScores(new ArrayList<>());
            for (ScaleItem item : scale.getScaleItems()) {
                Score score = new Score();
                score.setItemParentId(item.getParentId());
                score.setItemParentName(item.getParentName());
                score.setItemName(item.getName());
                score.setScaleItemId(item.getId());
                score.setScore(item.getScore());
                eval.getScores().add(score);
            }
        }

        return eval;
    }

    /**
     * Returns the static shared scale, so the result can come from another instance or an event
     * and not only from this fragment's arguments.
     */
    public Scale getScale() {
        return mScale;
    }

}
