/*
 * Shows one ProcessScale's questions in an expandable list, under a label built from its recorded
 * second count and its position, and can switch the list into an editable mode. In mode 3 the
 * scale arrives serialized in the launching intent; in any other mode it is read by index from the
 * list in AllLinkActivity.saveCourseRecord. Confirming, or closing outside mode 3, posts
 * HistoryTag, ScaleTag and a new empty ProcessScale on the default EventBus before finishing.
 * Touches outside a focused EditText hide the soft keyboard.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.RadioScaleAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.HistoryTag;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ScaleTag;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.AddressUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.MyExaListview;

import org.greenrobot.eventbus.EventBus;

/**
 * @describe 量表编辑界面
 */
public class UpdateProcessScaleActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView ivBack, ivClose;
    private TextView tvTag;
    // 是否能修改问题
    private TextView tvUpdate;
    // 修改以后确定修改
    private Button btnUpdate;
    private int position;
    private ProcessScale processScale;
    // 是否为编辑界面(保存回显数据)
    private int intMode;
    private MyExaListview listView;
    private RadioScaleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_process);
        initViewAction();
        ApplicationUtil.getInstance().addActivity(this);
    }

    private void initViewAction() {
        ivBack = findViewById(R.id.iv_back);
        ivClose = findViewById(R.id.iv_close);
        tvUpdate = findViewById(R.id.tv_update);
        btnUpdate = findViewById(R.id.btn_update);
        tvTag = findViewById(R.id.tv_tag);
        listView = findViewById(R.id.listview);
        listView.setGroupIndicator(null);
        position = getIntent().getIntExtra("position", 0);
        intMode = getIntent().getIntExtra("intMode", 0);
        // Mode 3 hides the update text, so the list can never become editable on this path, and
        // hides both close controls.
        if (intMode == 3) {
            tvUpdate.setVisibility(View.GONE);
            ivClose.setVisibility(View.GONE);
            findViewById(R.id.tv_close).setVisibility(View.GONE);
            processScale = (ProcessScale) getIntent().getSerializableExtra("processScale");
        } else {
            // The list element itself is taken, so any change made to it is seen by every other
            // holder of that list; a position past the list end throws here.
            processScale = AllLinkActivity.saveCourseRecord.getListProcessScale().get(position);
        }
        initListener();
        updateUI(false);
    }

    private void initListener() {
        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        tvUpdate.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
    }

    private void updateUI(boolean editable) {
        // Hours are dropped before splitting: 3725 seconds gives 3725 % 3600 = 125, so 2 minutes
        // and 5 seconds, shown as 2`5`` followed by the Chinese ordinal of position + 1.
        int minites = (processScale.getSecounds() % (60 * 60) / 60);
        int seconds = (processScale.getSecounds() % (60 * 60) % 60);
        tvTag.setText(minites + "`" + seconds + "`` 第"
                + AddressUtil.toChinese(position + 1 + "") + "次");
        // A new adapter is built on each call, which resets group expansion, so the loop below
        // reopens every question group; a null question list leaves all groups closed.
        mAdapter = new RadioScaleAdapter(this, processScale, editable);
        listView.setAdapter(mAdapter);
        if (processScale.getQuestion() != null) {
            for (int i = 0; i < processScale.getQuestion().size(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_close:
                if (intMode == 3) {
                    finish();
                } else {
                    EventBus.getDefault().post(new HistoryTag());
                    EventBus.getDefault().post(new ScaleTag());
                    EventBus.getDefault().post(new ProcessScale());
                    finish();
                }
                break;
            // Swaps the update text for the confirm button and rebuilds the list in editable mode.
            case R.id.tv_update:
                tvUpdate.setVisibility(View.GONE);
                btnUpdate.setVisibility(View.VISIBLE);
                updateUI(true);
                break;
            // Nothing is saved here directly; the toast and the three posted events are the only
            // signal of the change before the screen closes.
            case R.id.btn_update:
                ToastUtils.showShortToast(this, "修改成功");
                EventBus.getDefault().post(new HistoryTag());
                EventBus.getDefault().post(new ScaleTag());
                EventBus.getDefault().post(new ProcessScale());
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sends no intMode, so the started screen reads mode 0 and loads the scale from the shared
     * list at this position.
     */
    public static void startIntent(Context context, int position) {
        Intent intent = new Intent(context, UpdateProcessScaleActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    public static void startIntent(Context context, int position,
                                   ProcessScale processScale, int intMode) {
        Intent intent = new Intent(context, UpdateProcessScaleActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("processScale", processScale);
        intent.putExtra("intMode", intMode);
        context.startActivity(intent);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // 自动隐藏键盘
            }
        }
        // The event is always passed on, so the touched view still receives it after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断点击的位置是否是editext
     **/
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // True only when the focused view is an EditText and the touch lands outside its bounds;
        // null or other focus gives false.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Both the touch and the view location are window coordinates and the bounds are
            // strict: for a field at left 40, top 200, sized 300 by 80, a touch at (100, 250)
            // keeps the keyboard, while (100, 280) on the bottom edge hides it.
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

}
