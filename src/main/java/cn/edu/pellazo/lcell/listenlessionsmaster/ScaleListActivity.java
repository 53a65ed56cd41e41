/*
 * Shows a scale list screen whose frame holds a ScaleInfoFragment, with a ProcessInfoFragment that
 * can be swapped in. goScaleFragment and goProcessFragment each add their fragment the first time
 * and afterwards only show it and hide the other, keeping the references in fields. The activity
 * registers with EventBus in initView and unregisters in onDestroy. onScaleListTag receives
 * SclaeListTag events on the main thread and either stores an outline list for the spinner popup
 * or applies a chosen outline and rebuilds the scale fragment. A header button opens a full-screen
 * popup that can start CreateScaleActivity.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.SclaeListTag;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.ProcessInfoFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.ScaleInfoFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.PopuWindowUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScaleListActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mBack;
    private Button mAddScale;
    private TextView tvProcess;
    private TextView tvScale;
    private FragmentManager mFragmentManager;
    /**
     * Both fragment fields also act as an "already added" flag: null means the next go*Fragment
     * call must add the fragment, otherwise it only shows or hides it.
     */
    private Fragment scaleInfoFragment;
    private Fragment processInfoFragment;
    private PopupWindow popupWindow;
    /**
     * Filled only by a tag-0 event in onScaleListTag; until then the spinner popup receives the
     * empty list created in initView.
     */
    private List<Outline> outlineList;
    /**
     * Static, so it is reachable without an activity reference and outlives the activity;
     * onDestroy clears it only when it still belongs to this instance. Its tag starts as the
     * string "0" and is replaced by the chosen outline's id.
     */
    public static TextView tvSpinner;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scale_list_layout);
        ApplicationUtil.getInstance().addActivity(this);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        // Registration happens here, before any view lookup, and is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        mBack = (RelativeLayout) findViewById(R.id.back);
        mAddScale = (Button) findViewById(R.id.add_score);
        tvProcess = (TextView) findViewById(R.id.tv_process);
        tvSpinner = (TextView) findViewById(R.id.tv_spinner);
        tvSpinner.setTag("0");
        outlineList = new ArrayList<>();
        // The process and scale tab labels start hidden, so the scale list appears without them.
        tvProcess.setVisibility(View.GONE);
        tvScale = (TextView) findViewById(R.id.tv_scale);
        tvScale.setVisibility(View.GONE);
        mFragmentManager = getSupportFragmentManager();
        initListener();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Keeping this reference makes the first goScaleFragment call show this instance instead
        // of adding a second one. A list restored with the saved state is kept, not added again.
        scaleInfoFragment = mFragmentManager.findFragmentById(R.id.frame);
        if (scaleInfoFragment == null) {
            scaleInfoFragment = new ScaleInfoFragment();
            fragmentTransaction.add(R.id.frame, scaleInfoFragment);
        }
        fragmentTransaction.commit();
    }


    private void initListener() {
        mBack.setOnClickListener(this);
        mAddScale.setOnClickListener(this);
        tvProcess.setOnClickListener(this);
        tvScale.setOnClickListener(this);
        tvSpinner.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // A newer ScaleListActivity may already have stored its own label in the static field; the
        // context check leaves that label in place and clears only this instance's view.
        if (tvSpinner != null && tvSpinner.getContext() == this) {
            tvSpinner = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_score:
                showPop();
                break;

            case R.id.tv_spinner:
                // A new helper is built on each click; the loaded outlineList and the fixed title
                // string are passed, with tvScale as the anchor view.
                PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
                popuWindowUtil.showScalePop(tvScale, R.layout.popuwindow_listview, outlineList, "学科");
                break;
            case R.id.tv_scale:
                goScaleFragment();
                break;
            case R.id.tv_process:
                goProcessFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the scale list and hides the process list in one transaction, then recolors the labels
     * so tvScale gets #7297F4 and tvProcess black; goProcessFragment does the reverse.
     */
    private void goScaleFragment() {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (scaleInfoFragment == null) {
            scaleInfoFragment = new ScaleInfoFragment();
            fragmentTransaction.add(R.id.frame, scaleInfoFragment);
        } else {
            fragmentTransaction.show(scaleInfoFragment);
        }
        if (processInfoFragment != null) {
            fragmentTransaction.hide(processInfoFragment);
        }
        fragmentTransaction.commit();
        tvScale.setTextColor(Color.parseColor("#7297F4"));
        tvProcess.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * The process fragment is created lazily, so the first call adds it and later calls only show
     * it.
     */
    private void goProcessFragment() {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (processInfoFragment == null) {
            processInfoFragment = new ProcessInfoFragment();
            fragmentTransaction.add(R.id.frame, processInfoFragment);
        } else {
            fragmentTransaction.show(processInfoFragment);
        }
        if (scaleInfoFragment != null) {
            fragmentTransaction.hide(scaleInfoFragment);
        }
        fragmentTransaction.commit();
        tvScale.setTextColor(Color.parseColor("#000000"));
        tvProcess.setTextColor(Color.parseColor("#7297F4"));
    }

    /**
     * Each call inflates a new view and replaces the popupWindow field; the listeners dismiss
     * through that field, so they act on the most recent popup.
     */
    private void showPop() {
        View popupViewBack = LayoutInflater.from(this).inflate(R.layout.pop_scale_layout, null);
        // Fills the screen and is focusable (last argument true); a background drawable is set
        // right after.
        popupWindow = new PopupWindow(popupViewBack, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        RelativeLayout rlBack = (RelativeLayout) popupWindow.getContentView().findViewById(R.id.pop_rl);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        TextView tvCreateScale = (TextView) popupWindow.getContentView().findViewById(R.id.isclass_message);
        tvCreateScale.setText("新建综合评价量表");
        tvCreateScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScaleListActivity.this, CreateScaleActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        TextView tvCreateProcess = (TextView) popupWindow.getContentView().findViewById(R.id.isclass_btn1);
        // The process-scale option stays hidden, although its text and listener are still set.
        tvCreateProcess.setVisibility(View.GONE);
        tvCreateProcess.setText("新建过程性量表");
        tvCreateProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScaleListActivity.this, CreaterProcessScaleActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        TextView tvCancel = (TextView) popupWindow.getContentView().findViewById(R.id.isclass_btn2);
        tvCancel.setText("取消");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        View viewBack = LayoutInflater.from(this).inflate(R.layout.userinfo_layout,null);
        popupWindow.showAsDropDown(viewBack);
    }


    /**
     * eventbus事件总线
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScaleListTag(final SclaeListTag scaleTag) {
        // Tag 0 carries the outline list for the spinner popup; tag 1 carries one chosen outline,
        // whose name and id go onto tvSpinner. Any other tag is ignored. ThreadMode.MAIN lets
        // these view updates run even when the event is posted from another thread.
        if (scaleTag.getTag() == 0) {
            outlineList = scaleTag.getList();
        } else if (scaleTag.getTag() == 1) {
            tvSpinner.setText(scaleTag.getOutline().getName());
            tvSpinner.setTag(scaleTag.getOutline().getId());
            // Clearing the reference makes goScaleFragment add a new ScaleInfoFragment instead of
            // showing the current one; the earlier instance is removed first.
            mFragmentManager.beginTransaction().remove(scaleInfoFragment).commit();
            scaleInfoFragment = null;
            // Runs after the field is cleared, so it takes the add branch and also hides the
            // process list if that fragment exists.
            goScaleFragment();
        }
    }

}
