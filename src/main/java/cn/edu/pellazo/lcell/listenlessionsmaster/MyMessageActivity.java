/*
 * Hosts two NoticeMessageFragment tabs, application messages and notification messages, in a
 * ViewPager tied to a TabLayout. In onCreate it sets a RESULT_OK result carrying "return_name" =
 * "my_message", so the caller gets it however the screen closes. It stays registered with EventBus
 * until onDestroy. It also holds handlers for a list of Realm-stored Message items. initData opens
 * the default Realm and refreshes the empty-data view. onItemClick maps a message to a
 * comment-thread URL and opens MessageCommentActivity. onMenuItemClick confirms and then removes
 * an entry from the in-memory list.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.SimpleFragmentPagerAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Message;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.NoticeMessage;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.NoticeMessageFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenu;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuListView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.springframework.core.ParameterizedTypeReference;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,SwipeMenuListView.OnMenuItemClickListener {
    private RelativeLayout mBack;
    private ParameterizedTypeReference<Page<NoticeMessage>> mPageType = new ParameterizedTypeReference<Page<NoticeMessage>>(){};
    private List<NoticeMessage> listMessage;
    /**
     * Assigned in initData. getAll and the delete transaction both need it opened first.
     */
    private Realm realm;
    private RelativeLayout mNullDataRl;
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    public static final String RETURN_DATA = "my_message";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity);
        ApplicationUtil.getInstance().addActivity(this);
        EventBus.getDefault().register(this);
        // Setting the result here, before any user action, means the back button and finish() both
        // deliver it.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("return_name", RETURN_DATA);
        setResult(RESULT_OK, resultIntent);
        initView();
    }




    private void initView() {
        mBack = (RelativeLayout) findViewById(R.id.back);
        mNullDataRl = (RelativeLayout) findViewById(R.id.nodata_bg);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout_message);
        mViewPager = (ViewPager) findViewById(R.id.vp_notify_message);
        // The title order must match the fragment order: index 0 is applications (type 1) and
        // index 1 is notifications (type 2). Each fragment starts with an empty list.
        String[] titles = {"申请消息", "通知消息"};
        fragmentList.add(NoticeMessageFragment.newInstance(1, new ArrayList<NoticeMessage>()));
        fragmentList.add(NoticeMessageFragment.newInstance(2, new ArrayList<NoticeMessage>()));

        SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(), fragmentList,titles);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Created before any handler touches it, so updateUi and removal never see null.
        listMessage = new ArrayList<>();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        // Starts from an empty list on each run, so repeated calls do not duplicate entries.
        listMessage.clear();
        realm = Realm.getDefaultInstance();
        List<NoticeMessage> userMessages = new ArrayList<>();
        List<Message> listMessageTag = getAll();
        for (int i = 0; i < listMessageTag.size(); i++) {
            // Each side is null-checked before equals, so a message or user without an id is
            // skipped rather than throwing.
            if (listMessageTag.get(i).getUserId() != null && ApplicationUtil.user != null && ApplicationUtil.user.getId() != null && listMessageTag.get(i).getUserId().equals(ApplicationUtil.user.getId())) {
            }
        }
        sortData();
        updateUi();
    }

    public void sortData() {
    }


    /**
     * Formats the millisecond time to "yyyy-MM-dd HH:mm:ss" and parses it back in the default time
     * zone, which drops the milliseconds. For example, 61250 ms comes back as the Date for 61000
     * ms. It returns null if parsing fails.
     */
    public Date getTimeTx(Message m) {
        Date date = null;
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = new Date(m.getTime());
        if (date1 != null) {
            if (date1 != null) {
                String strData = sim.format(date1);
                try {
                    date = sim.parse(strData);

                } catch (ParseException e) {

                }
            }
        }
        return date;
    }


    private void updateUi() {
        // An empty list shows the nodata_bg placeholder; any entry hides it.
        if (listMessage.size() <= 0) {
            mNullDataRl.setVisibility(View.VISIBLE);

        } else {
            mNullDataRl.setVisibility(View.GONE);
        }


    }

    private void initListener() {
        mBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String url = "";//原教研的url
        String type = "";//条目内评论类型
        String postId = "";//原课
        // The clicked row's item is cast to Message, so the list this listener serves must hold
        // Message objects.
        Message msg = (Message) parent.getItemAtPosition(position);
        if (msg.getType() == null) {
            Toast.makeText(this, R.string.mabe_delete_comment, Toast.LENGTH_SHORT).show();
        } else {

            try {
                // Uses the same URL scheme as MessageCommentActivity.getData. For evaluations,
                // type becomes the part and postId becomes the evaluation id.
                switch (msg.getType()) {
                    case "lesson":// 1.反馈评论更新
                        if (msg.getPostId() == null) {
                            Toast.makeText(this, R.string.mabe_delete_comment, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        url = "/common/shangke/" + msg.getLessonId() + "/comments/" + msg.getPostId() + "?page=1&size=999";
                        type = msg.getType();
                        postId = msg.getLessonId();
                        break;
                    case "reflection":// 2.反思更新
                        if (msg.getPostId() == null) {
                            Toast.makeText(this, R.string.mabe_delete_comment, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //反思需要加@reflection
                        url = "/common/shangke/" + msg.getLessonId() + "@reflection/comments/" + msg.getPostId() + "?page=1&size=999";
                        type = msg.getType();
                        postId = msg.getLessonId();
                        break;
                    case "evaluation":// 3.内省，讨论，优点回复信息
                        url = "/common/shangke/" + msg.getEvaluationId() + "@" + msg.getPart() + "/replies?page=1&size=999";
                        type = msg.getPart();
                        postId = msg.getEvaluationId();
                        break;
                    case "delete":// 4.删除信息
                        Toast.makeText(this, R.string.mabe_delete_comment, Toast.LENGTH_SHORT).show();
                        return;
                    // Unknown types get the same "maybe deleted" toast as deleted ones, and
                    // nothing opens.
                    default:
                        Toast.makeText(this, R.string.mabe_delete_comment, Toast.LENGTH_SHORT).show();
                        return;
                }
                Intent intent = new Intent(this, MessageCommentActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("objectContent", msg.getObjectContent());
                intent.putExtra("objectCreator", msg.getObjectCreator());
                intent.putExtra("objectPhoto", msg.getObjectPhoto());
                intent.putExtra("objectTime", msg.getObjectTime());
                intent.putExtra("objectContent", msg.getObjectContent());
                intent.putExtra("photoUrl", msg.getReceiverPhoto());
                intent.putExtra("realName", msg.getReceiver());
                // evaluationType carries the raw message type, while "type" carries the part for
                // evaluations.
                intent.putExtra("evaluationType", msg.getType());
                intent.putExtra("type", type);
                intent.putExtra("id", postId);
                startActivity(intent);

            } catch (Exception e) {
                Toast.makeText(this, R.string.mabe_delete_comment, Toast.LENGTH_SHORT).show();
            }
        }

    }

    private RealmResults<Message> getAll() {

        return realm.where(Message.class).findAll();
    }

    @Override
    public void onMenuItemClick(final int position, SwipeMenu menu, int index) {

        switch (index) {
            // Index 0 is the first swipe-menu button. position is final so the dialog's listener
            // can use it later.
            case 0:
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.alter);
                dialog.setMessage(R.string.ok_delete);
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The removal runs between beginTransaction and commitTransaction on the
                        // Realm opened in initData. The remove acts on listMessage, and updateUi
                        // then refreshes the empty-data view.
                        realm.beginTransaction();
                        listMessage.remove(position);
                        realm.commitTransaction();
                        updateUi();

                    }
                });
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
                break;

            default:
                break;
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the register in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * An empty type used as an EventBus event, received by receivedNewMessage.
     */
    public static class MyNewMessage {

    }

    @Subscribe
    public void receivedNewMessage(MyNewMessage message) {
    }

    /**
     * Scales dp by the display density. At density 2.0, 16 dp gives 32 px, and the int cast
     * truncates any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
