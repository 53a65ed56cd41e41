/*
 * Shows a course group's discussion area: its lesson strengths, its points to discuss and its
 * members, loaded from the server using ids taken from the launching intent. onCreate reads the
 * intent extras, binds the views and listeners, and then requests the group asynchronously. The
 * response is kept in group and drawn by updateUi. Tapping the strengths row or the points row
 * opens DiscussEditActivity with the group, and the text it returns is written back into group and
 * redrawn. The send action opens the comment screen and the more action opens the full member
 * list. Sample courses show a toast instead of opening the editor.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.GridViewAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordGroup;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 讨论区界面
 */
public class DiscussAreaActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * A new adapter is created on every updateUi call rather than the existing one being
     * refreshed.
     */
    private GridViewAdapter adapter;
    private TextView tvSend, tvMore; // 发送评论， 更多成员
    private TextView tvAdvantage, tvPoint; // 本课优点， 待讨论点
    private TextView tvNumber; // 成员数量
    private LinearLayout llAdvantage, llPoint; // 本课优点， 待讨论点
    private RelativeLayout rlGood, rlWait, rlGood2, rlWait2; // 本课优点， 待讨论点
    private GridView gridView;
    /**
     * Holds at most the first ten members, which are shown in the grid. allList holds every member
     * and is passed to the member screen. Both lists are cleared and refilled in place on each
     * redraw.
     */
    private ArrayList<User> userList = new ArrayList<>();
    private ArrayList<User> allList = new ArrayList<>();
    /**
     * True for sample courses, which cannot be edited. It defaults to false when the extra is
     * absent.
     */
    private boolean mIsSample;
    /**
     * mId is forwarded to the comment screen. urlId is appended unchanged to the group request
     * path.
     */
    private String mId, urlId;
    /**
     * Stays null until the request succeeds. The click handlers and onActivityResult check it
     * before they use it.
     */
    CourseRecordGroup group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_area);
        // initData runs first because getData builds its request path from urlId.
        initData();
        initView();
        initListen();
        getData();
    }

    /**
     * 获取讨论区信息
     */
    private void getData() {
        String url = "/tingke/courses/groups" + urlId;
        // onResponse stores the group and redraws the screen. On failure only the stack trace is
        // printed, so the layout keeps its defaults and group stays null.
        TemplateManager.getAsync(url, CourseRecordGroup.class, new Callback<CourseRecordGroup>() {
            @Override
            public void onResponse(CourseRecordGroup courseRecordGroup) {
                group = courseRecordGroup;
                updateUi();
            }

            @Override
            public void onFailure(ServiceException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * 更新UI
     */
    private void updateUi() {
        // Each section has two layouts. rlGood or rlWait is shown while the text is null, and
        // rlGood2 or rlWait2 shows the text. An empty string counts as present.
        if (group.getAdvantage() == null) {
            rlGood2.setVisibility(View.GONE);
            rlGood.setVisibility(View.VISIBLE);
        } else {
            rlGood.setVisibility(View.GONE);
            rlGood2.setVisibility(View.VISIBLE);
            tvAdvantage.setText(group.getAdvantage());
        }
        if (group.getDiscussing() == null) {
            rlWait2.setVisibility(View.GONE);
            rlWait.setVisibility(View.VISIBLE);
        } else {
            rlWait.setVisibility(View.GONE);
            rlWait2.setVisibility(View.VISIBLE);
            tvPoint.setText(group.getDiscussing());
        }

        // Example: 15 members gives "（共15人）", ten grid cells, and fifteen entries in allList.
        tvNumber.setText("（共" + group.getMembers().size() + "人）");

        userList.clear();
        // Caps the grid at ten members. With 3 members, size is 3 and all of them are shown.
        int size = Math.min(group.getMembers().size(), 10);
        for (int i = 0; i < size; i++) {
            User user = group.getMembers().get(i);
            userList.add(user);
        }

        allList.clear();
        for (int i = 0; i < group.getMembers().size(); i++) {
            User user = group.getMembers().get(i);
            allList.add(user);
        }

        adapter = new GridViewAdapter(this, R.layout.gridview_item, userList);
        gridView.setAdapter(adapter);
    }

    private void initData() {
        mId = getIntent().getStringExtra("id");
        urlId = getIntent().getStringExtra("urlId");
        mIsSample = getIntent().getBooleanExtra("isSample", false);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_discuss);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.nav_icon_back);
        }
        rlGood = (RelativeLayout) findViewById(R.id.rl_discuss_good);
        rlWait = (RelativeLayout) findViewById(R.id.rl_discuss_wait);
        rlGood2 = (RelativeLayout) findViewById(R.id.rl_discuss_good2);
        rlWait2 = (RelativeLayout) findViewById(R.id.rl_discuss_wait2);
        tvSend = (TextView) findViewById(R.id.tv_discuss_send);
        tvMore = (TextView) findViewById(R.id.tv_discuss_more);
        tvNumber = (TextView) findViewById(R.id.tv_discuss_number);
        tvAdvantage = (TextView) findViewById(R.id.tv_discuss_advantage_content);
        tvPoint = (TextView) findViewById(R.id.tv_discuss_point_content);
        llAdvantage = (LinearLayout) findViewById(R.id.ll_discuss_advantage);
        llPoint = (LinearLayout) findViewById(R.id.ll_discuss_point);
        gridView = (GridView) findViewById(R.id.gv_discuss);
    }

    private void initListen() {
        tvSend.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        llAdvantage.setOnClickListener(this);
        llPoint.setOnClickListener(this);
    }

    /**
     * The up arrow closes the screen. Every item, including unknown ones, is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_discuss_send:
                Intent intent = new Intent(this, CommentActivity.class);
                intent.putExtra("id", mId);
                startActivity(intent);
                break;
            case R.id.ll_discuss_advantage:
                // Sample courses are read-only, so only a toast is shown. The editor needs the
                // loaded group, so it does not open before that.
                if (mIsSample) {
                    ToastUtils.showShortToast(this, R.string.course_not_edit);
                } else if (group != null) {
                    Intent intentEdit = new Intent(this, DiscussEditActivity.class);
                    intentEdit.putExtra("title", "本课优点");
                    intentEdit.putExtra("data", group);
                    // Request code 0 marks the strengths edit. onActivityResult treats any other
                    // code as the points edit.
                    startActivityForResult(intentEdit, 0);
                }
                break;
            case R.id.ll_discuss_point:
                if (mIsSample) {
                    ToastUtils.showShortToast(this, R.string.course_not_edit);
                } else if (group != null) {
                    Intent intentWait = new Intent(this, DiscussEditActivity.class);
                    intentWait.putExtra("title", "待讨论点");
                    intentWait.putExtra("data", group);
                    startActivityForResult(intentWait, 1);
                }
                break;
            case R.id.tv_discuss_more:
                if (group == null) {
                    break;
                }
                Intent iMore = new Intent(this, DiscussMemberActivity.class);
                // The per-user record map is attached only when the group has one, so otherwise
                // the "map" extra is absent.
                if (group.getUserCourseRecords() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("map", (Serializable) group.getUserCourseRecords());
                    iMore.putExtras(bundle);
                }
                iMore.putExtra("list", allList);
                startActivity(iMore);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the presence of data and a loaded group is checked, not resultCode. Backing out of
        // the editor returns null data, so nothing changes.
        if (data != null && group != null) {
            String text = data.getStringExtra("str");
            // Code 0 came from the strengths row and 1 from the points row. The following updateUi
            // also swaps the section from its empty layout to its filled one.
            if (requestCode == 0) {
                tvAdvantage.setText(text);
                group.setAdvantage(text);
            } else {
                tvPoint.setText(text);
                group.setDiscussing(text);
            }
            updateUi();
        }
    }
}
