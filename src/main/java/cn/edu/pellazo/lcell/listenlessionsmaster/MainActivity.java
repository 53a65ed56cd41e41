/*
 * Builds the home list from two sources. It first reads the records saved on the device, using the
 * file names stored in Realm. For a logged-in user it then adds the server's course records, sorts
 * everything newest first and hands the list to HomeAdapter. The same loading runs again whenever
 * a background upload reports that it is over, received through EventBus between onCreate and
 * onDestroy. Saved records still waiting to upload are also gathered into ApplicationUtil's shared
 * post list, and a broadcast starts their upload.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.HomeAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.LeftMenuAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.UploadOver;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.local.LocalUser;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.AppUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileJsonUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.springframework.core.ParameterizedTypeReference;

/**
 * The home screen that every way of logging in opens: the user's listening records, those on the
 * server and those saved on this device, newest first; the side menu; search and new listening.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /** The menu's screens, in the order of LeftMenuAdapter's items. */
    private static final Class<?>[] MENU = {WaitClassActivity.class, OverClassActivity.class, ScaleListActivity.class,
            MyMessageActivity.class, ConllectionActivity.class, SettingActivity.class, FeedBackActivity.class};

    /**
     * Holds the rows that the list shows. loadRecords refills it on each load, and the row click
     * handler reads from it by position, so its order must match the adapter's.
     */
    private final List<CourseRecord> mListCourseRecord = new ArrayList<>();
    private ListView mListView;
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ApplicationUtil.getInstance().addActivity(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mListView = (ListView) findViewById(R.id.listview);
        // The rl_empty view takes the list's place while no records are loaded.
        mListView.setEmptyView(findViewById(R.id.rl_empty));
        findViewById(R.id.iv_menu).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_name)).setText(ApplicationUtil.user == null ? "未登录" : Util.getUserName(ApplicationUtil.user));

        ListView menu = (ListView) findViewById(R.id.lv_menu);
        menu.setAdapter(new LeftMenuAdapter(this, 0, 0));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                // The tapped position indexes MENU directly, so MENU must list as many screens as
                // the menu has items, and in the same order.
                baseStartActivity(new Intent(MainActivity.this, MENU[position]));
            }
        });
        // A row opens its record in the record screen's preview mode (crMode 3), as search does.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseRecord cr = mListCourseRecord.get(position);
                Intent intent = new Intent(MainActivity.this, AllLinkActivity.class);
                intent.putExtra("recordId", cr.getId());
                intent.putExtra("crMode", 3);
                intent.putExtra("choiceMode", cr.getMode());
                intent.putExtra("courseRecord", cr);
                baseStartActivity(intent);
            }
        });
        // Registering here lets onEvent receive UploadOver; the first load follows at once.
        EventBus.getDefault().register(this);
        loadRecords();
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps the bus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The background upload is over: the records it uploaded now come from the server. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UploadOver uploadOver) {
        // An event with a null list string triggers no reload.
        if (uploadOver.getListStr() != null) {
            loadRecords();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu:
                mDrawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.search_btn:
                baseStartActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.tv_add:
                baseStartActivity(new Intent(this, TeacherChooseActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The records saved on this device (each file named in Realm, marked local with its file name),
     * then, for a logged-in user, the course records on the server. Saved records whose media
     * are still to be uploaded are queued, and the background upload is asked to send them.
     */
    private void loadRecords() {
        // Both lists are reset before reading, so a reload never shows a record twice or queues it
        // twice.
        mListCourseRecord.clear();
        ApplicationUtil.mListPostCourseRecord = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        for (LocalUser localUser : realm.where(LocalUser.class).findAll()) {
            try {
                for (CourseRecord cr : new FileJsonUtil(this, localUser.getFileName()).loadCourseRecords()) {
                    // Records with no upload pending are marked "0" as local. Uploading ones stay
                    // in the list and are also queued for the background upload.
                    if (!cr.isUploading()) {
                        cr.setLocal("0");
                    } else {
                        ApplicationUtil.mListPostCourseRecord.add(cr);
                    }
                    // The file name travels with the record so that later code can find the file
                    // it came from.
                    cr.setFileName(localUser.getFileName());
                    mListCourseRecord.add(cr);
                }
            } catch (Exception e) {
                // A file that cannot be read is logged and skipped, and the other files still
                // load.
                Log.e("TAG", "读取本地记录失败" + e.getMessage(), e);
            }
        }
        realm.close();
        // The upload is only requested when a user is logged in and something is queued;
        // setPackage keeps the broadcast inside this app.
        if (ApplicationUtil.user != null && !ApplicationUtil.mListPostCourseRecord.isEmpty()) {
            sendBroadcast(new Intent(AppUtil.RECEIVER_POST).setPackage(getPackageName()));
        }
        // Without a login, only the device's records are shown, with no context.
        if (ApplicationUtil.user == null) {
            showRecords(null);
            return;
        }
        TemplateManager.getAsync(AppUtil.GETALLCR, new ParameterizedTypeReference<Page<CourseRecord>>() {
        }, new CallbackAdapter<Page<CourseRecord>>() {
            @Override
            public void onResponse(Page<CourseRecord> response) {
                // Server records are appended after the local ones. Each is restored with the
                // page's context before it is listed, and the final order comes from sorting in
                // showRecords.
                for (CourseRecord cr : response) {
                    cr.restore(response.getContext());
                    mListCourseRecord.add(cr);
                }
                showRecords(response.getContext());
            }

            @Override
            public void onFailure(ServiceException e) {
                // On failure the local records are still shown, only without a context.
                super.onFailure(e);
                Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                showRecords(null);
            }
        }, 1, 999);
    }

    /** Newest first: by creation time, else by start time. */
    private void showRecords(ListenContext context) {
        // The whole combined list is re-sorted each time, so the order does not depend on which
        // source loaded first.
        Collections.sort(mListCourseRecord, new Comparator<CourseRecord>() {
            @Override
            public int compare(CourseRecord lhs, CourseRecord rhs) {
                // The arguments are swapped to sort in descending order: records with times 1000
                // and 2000 are listed 2000 first.
                return Long.compare(time(rhs), time(lhs));
            }
        });
        mListView.setAdapter(new HomeAdapter(this, mListCourseRecord, context, "0", this));
    }

    /**
     * Gives the key used for sorting. For example, a record with no creation time but a start time
     * of 500 sorts as 500, and one with neither sorts as 0, after any record with a positive time.
     */
    private static long time(CourseRecord cr) {
        if (cr.getCreateTime() != null) {
            return cr.getCreateTime().getTime();
        }
        return cr.getStartTime() == null ? 0 : cr.getStartTime();
    }
}
