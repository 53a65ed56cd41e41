/*
 * Collects a scale name and a subject, then opens CreateScaleActivity with the subject's id and
 * the trimmed name. The subject is chosen in a popup from PopuWindowUtil and comes back as an
 * Outline event on EventBus, which fills mTvKemu and mOutline. The activity registers with the bus
 * in initView and unregisters in onDestroy, so initView must run exactly once per instance.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.OutlingIdEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ConstantUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.PopuWindowUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 选择量表界面
 */

public class ScaleInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private EditText mEditName;
    private TextView mTvKemu, mTvNext;
    private RelativeLayout mRlKemu;
    /**
     * Null until a subject is picked, and then it holds the latest pick, which supplies the id
     * sent to CreateScaleActivity.
     */
    private Outline mOutline;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scale_info_layout);
        // initListener must come after initView, because it attaches listeners to the views that
        // initView looks up.
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the single register call in initView; without it the bus would keep
        // delivering Outline events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Registered here so that the subject chosen in the popup arrives as an Outline event.
     */
    private void initView() {
        EventBus.getDefault().register(this);
        mBack = (ImageView) findViewById(R.id.back);
        mTvNext = (TextView) findViewById(R.id.tv_ok);
        mTvKemu = (TextView) findViewById(R.id.tv_kemu);
        mRlKemu = (RelativeLayout) findViewById(R.id.rl_kemu);
        mEditName = (EditText) findViewById(R.id.edit_name);
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mRlKemu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_ok:
                // Both the name and a real subject are required. "请选择" counts as not chosen.
                // mOutline is only set when a subject is picked, so the text check also guards
                // mOutline.getId().
                String name = mEditName.getText().toString().trim();
                String kemu = mTvKemu.getText().toString().trim();
                // Trimming first means a name of only spaces is rejected the same way as an empty
                // one.
                if (name != null && !name.equals("")) {
                    if (kemu != null && !kemu.equals("请选择") && !kemu.equals("")) {
                        intent = new Intent(this, CreateScaleActivity.class);
                        // The id comes from the last Outline event and not from the visible text,
                        // so both always refer to the same pick.
                        intent.putExtra("id", mOutline.getId());
                        intent.putExtra("name", name);
                        startActivity(intent);
                        // Finishes so that Back from CreateScaleActivity does not return to this
                        // form.
                        finish();
                    } else {
                        Toast.makeText(this, "您还没有选择科目呢", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "您还没有填写量表名称呢", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_kemu:
                showSubjectPopuWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Only type 5 outlines, the level requested by showSubjectPopuWindow, set the subject. All
     * other types are ignored.
     */
    @Subscribe
    public void OnEventMainThread(Outline outline) {
        switch (outline.getType()) {
            case ConstantUtil.KEMU_LISTVIEW_POPUWINDOW:
                mTvKemu.setText(outline.getName());
                mOutline = outline;
                break;
        }
    }

    public void showSubjectPopuWindow() {
        // A new PopuWindowUtil is built on every tap, so no popup state carries over between
        // openings.
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        // The popup is anchored to the subject row, and the KEMU_LISTVIEW_POPUWINDOW type passed
        // here is the one OnEventMainThread accepts.
        popuWindowUtil.showPopupWindow(mRlKemu, ConstantUtil.KEMU_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, new OutlingIdEntity());
    }
}
