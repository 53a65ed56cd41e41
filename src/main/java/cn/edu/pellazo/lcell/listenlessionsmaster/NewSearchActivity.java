/*
 * Searches for teachers by name as the user types, and hands the chosen or typed teacher to
 * subscribers on the EventBus. The "tag" extra picks the mode, and only "0" does anything. In that
 * mode each text change sends an async GET with the trimmed text as the {name} path variable. The
 * reply, or an empty list on failure, goes into a freshly built adapter on the list view. Tapping
 * a row marks it through the adapter, and save posts either the adapter's selected user or a new
 * User with the typed name, then closes.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.NewSeachTeacherAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ConstantUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.springframework.core.ParameterizedTypeReference;

public class NewSearchActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{
    private RelativeLayout backRl;
    /**
     * tag selects the mode ("0" is the teacher search; "1" and any other value do nothing) and
     * title fills the header; both come from the launching Intent.
     */
    private String tag, title;
    private TextView tvTitle, tvSave;
    private LinearLayoutManager manager;
    private NewSeachTeacherAdapter teacherAdapter;
    //数据
    private List<User> listUser;
    private EditText editName;
    private ListView recyclerView;

    /**
     * Index of the row clicked last, passed to the adapter on the next click together with the new
     * index; -1 means no row has been clicked yet.
     */
    private int oldPosition = -1;

    /**
     * Type token that carries the full generic type List<User> into the REST call, which type
     * erasure would otherwise reduce to a raw List, so the reply is read as users.
     */
    static ParameterizedTypeReference<List<User>> teacherType = new ParameterizedTypeReference<List<User>>() {
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationUtil.getInstance().addActivity(this);
        setContentView(R.layout.new_search_layout);
        initViewAction();
    }

    private void initViewAction() {
        // Launch through startActivity so this extra is set: getData, updateUI and onClick all
        // switch on tag, and a switch on a null String throws NullPointerException.
        tag = this.getIntent().getStringExtra("tag");
        title = this.getIntent().getStringExtra("title");
        backRl = (RelativeLayout) findViewById(R.id.teacher_choose_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        editName = (EditText) findViewById(R.id.edit_name);
        tvSave = (TextView) findViewById(R.id.tv_save);
        recyclerView = (ListView) findViewById(R.id.recycler_view);
        tvTitle.setText(title);
        initListener();
    }

    private void initListener() {
        backRl.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        editName.setOnTouchListener(this);
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every character change, including clearing the field, so each keystroke
                // sends a new request and the reply handled last decides what the list shows.
                getData();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void getData() {
        switch (tag){
            case "0":
                // The trimmed text fills the {name} template variable; typing "Li" makes the
                // request path /tingke/teachers/Li.
                TemplateManager.getClientRestOperations().getAsync("/tingke/teachers/{name}", teacherType, new Callback<List<User>>() {
                    @Override
                    public void onResponse(List<User> response) {
                        listUser = response;
                        updateUI();
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        // A failure is shown as an empty list rather than keeping the previous
                        // result, because updateUI turns this null into a new empty list.
                        listUser = null;
                        updateUI();
                    }
                }, editName.getText().toString().trim());
                break;
            // Mode "1" and unknown tags send no request, so the list is never filled.
            case "1":
            default:
                break;
        }
    }

    /**
     * Builds a new adapter and click listener on every reply instead of updating the old one, so
     * the list shows exactly the latest result.
     */
    private void updateUI() {
        manager = new LinearLayoutManager(this);
        switch (tag){
            case "0": //老师界面
                if(listUser == null){
                    listUser = new ArrayList<>();
                }

                teacherAdapter = new NewSeachTeacherAdapter(this, listUser);
                recyclerView.setAdapter(teacherAdapter);

                recyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?>adapterView, View view, int i, long l){
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        // The adapter gets both the clicked index and the previous one;
                        // oldPosition is then updated so the next click passes this row as the old
                        // one.
                        teacherAdapter.changeItem(i, oldPosition);
                        oldPosition = i;
                    }
                });
                break;
            case "1":
                break;

        }
    }

    /**
     * RecyclerView移动到当前位置，
     *
     * @param manager 设置RecyclerView对应的manager
     * @param mRecyclerView 当前的RecyclerView
     * @param n  要跳转的位置
     */
    public static void moveToPosition(LinearLayoutManager manager, RecyclerView mRecyclerView, int n) {
        // Picks a scroll method by where n lies against the visible rows. Example: with rows 3 to
        // 8 visible and n = 5, the row is on screen, so child 5 - 3 = 2 is read and the list
        // scrolls by its top, bringing row 5 to the top; n = 1 or n = 12 are off screen and
        // scrollToPosition brings them into view.
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        if (n <= firstItem ){
            mRecyclerView.scrollToPosition(n);
        }else if ( n <= lastItem ){
            // Child indexes count from the first visible row, hence n - firstItem rather than n.
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.scrollBy(0, top);
        }else{
            mRecyclerView.scrollToPosition(n);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.teacher_choose_back:
                // The keyboard is hidden before finish so it does not stay open over the screen
                // underneath.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                finish();
                // Called right after finish so the close uses the slide animations instead of the
                // default transition.
                overridePendingTransition(R.anim.in_from_left,R.anim.out_from_right);
                break;
            case R.id.tv_save:
                String name = editName.getText().toString().trim();
                // name is already trimmed, so input of only spaces also counts as empty and shows
                // the prompt to enter a teacher name.
                if(name == null || name.equals("")){
                    ToastUtils.showShortToast(this, "请输入教师姓名");
                    return;
                }

                switch (tag){
                    case "0":
                        // Starts from a blank User that is replaced by the adapter's selection
                        // when there is one; otherwise the typed name becomes its nickname, which
                        // also covers saving before any search reply has built an adapter.
                        User user = new User();
                        //选着老师
                        if (teacherAdapter != null && teacherAdapter.getSelectUser() != null){
                            user = teacherAdapter.getSelectUser();
                        }else {   //没有选着相似的，则使用输入名称
                            user.setNickname(name);
                        }
                        // The type marks the posted User as a teacher-search result for
                        // subscribers, which receive it through EventBus.getDefault() rather than
                        // an activity result.
                        user.setType(ConstantUtil.TEACHERSEARCH);
                        EventBus.getDefault().post(user);
                        //结束该Activity
                        finish();
                    // After finish, case "0" continues into this case and returns, so the outer
                    // break is reached only when tag matches neither case.
                    case "1":
                        return;
                }

                break;
        }
    }

    /**
     * Single launch entry point; tag and title become the extras read by initViewAction.
     */
    public static void startActivity(Context context, String tag, String title){
        Intent intent = new Intent(context, NewSearchActivity.class);
        intent.putExtra("tag", tag);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        switch (v.getId()){
            case R.id.edit_name:

                // Index 2 of the compound drawables is the right-hand one, the clear icon; its
                // width sizes the tap zone below.
                Drawable[] drawables = editName.getCompoundDrawables();
                int eyeWidth = drawables[2].getBounds().width();
                Drawable drawableEyeOpen = getResources().getDrawable(R.drawable.ic_new_delete);
                Drawable drawableEyeClose = getResources().getDrawable(R.drawable.ic_new_delete);
                drawableEyeOpen.setBounds(drawables[2].getBounds());
                /**
                 * 当手指抬起的位置在右边的图片上时就认为是点击了图片
                 */
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // The zone runs from the icon's left edge to the view's right edge. Example: a
                    // 600 px wide field with a 48 px icon and 20 px right padding accepts 532 < x
                    // < 600 at any height inside the view.
                    float et_pwdMinX = v.getWidth() - eyeWidth - editName.getPaddingRight();
                    float et_pwdMaxX = v.getWidth();

                    float et_pwdMinY = 0;
                    float et_pwdMaxY = v.getHeight();

                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    if (x < et_pwdMaxX && x > et_pwdMinX && y > et_pwdMinY && y < et_pwdMaxY) {
                        editName.setText("");
                    }

                }

                break;


        }
        // Returning false leaves the event to the EditText as well, so focus and cursor placement
        // still happen after this check.
        return false;
    }




    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN so each gesture is tested once; super is always called so
        // the touch still reaches its target view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // Window position of the focused field, compared with the event's x and y. Example: a
            // field at (40, 200) sized 500 by 80 gives the box 40 to 540 by 200 to 280; a press at
            // (300, 250) is inside and keeps the keyboard, one at (300, 300) hides it. Points on
            // an edge count as outside because the tests are strict.
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
// 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }

// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点
        return false;
    }

}
