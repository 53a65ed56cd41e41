/*
 * Shows the user's lesson invites as a pull-to-refresh list, with two radio buttons that switch
 * between pending and invalid invites. Every load goes through getData, which fetches one large
 * page from the server, keeps it in pageInvite and its context in mMap, and calls setAdapter to
 * rebuild the adapter. The mode field picks which set is requested and how item taps behave.
 * Swipe-to-delete first asks the server whether the invite may be removed, and only then deletes
 * it and reloads. Tapping a pending invite opens its course page after clearing pen state and
 * stored strokes.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.WaitClassKeListAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Invite;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike.TeachingDesign;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.PageImpl;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.bean.Point;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.bean.Stroke;
import cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.PullToRefreshSwipeMenuListView;
import cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.pulltorefresh.interfaces.IXListViewListener;
import cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.swipemenu.bean.SwipeMenu;
import cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.swipemenu.bean.SwipeMenuItem;
import cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.swipemenu.interfaces.OnMenuItemClickListener;
import cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.swipemenu.interfaces.SwipeMenuCreator;
import cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.util.RefreshTime;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;

/**
 * <p>Title:WaitClassActivity </p>
 * <p>Description:我的课程 </p>
 */
public class WaitClassActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private PullToRefreshSwipeMenuListView mListView;
    private WaitClassKeListAdapter mWaitClassKeListAdapter;
    /**
     * Page currently shown. getData replaces it with an empty page before each request and with
     * the server's page on success. The delete, QR and item-click handlers index its content by
     * list position.
     */
    private PageImpl<Invite> pageInvite;
    private RadioGroup rg;
    private RadioButton rb1, rb2;
    /**
     * 1 means pending invites (invalidation=false) and 2 means invalid ones (invalidation=true).
     * It is set before each tab-driven getData call and reset to 1 when a load fails.
     */
    private int mode;
    private RelativeLayout llNoContent;
    /**
     * Context object of the last loaded page, handed to the adapter together with the page.
     */
    private ListenContext mMap;
    private View viewInvalid;
    //获取数目
    private int size = 999;
    /**
     * Value placed under the return_name extra of the result intent, so the calling screen can
     * tell which screen returned.
     */
    public static final String RETURN_DATA = "wait_lesson";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_class);
        ApplicationUtil.getInstance().addActivity(this);
        // The OK result is set before anything loads, so however the screen is closed, the caller
        // receives RESULT_OK with return_name set to wait_lesson.
        Intent intent = new Intent();
        intent.putExtra("return_name", RETURN_DATA);
        setResult(RESULT_OK, intent);
        initViewAction();
    }

    /**
     * The anonymous subclass keeps the full generic type Page<Invite> at run time, so the response
     * is converted to a page of invites rather than a raw type.
     */
    private static ParameterizedTypeReference<Page<Invite>> mPageType =
            new ParameterizedTypeReference<Page<Invite>>() {
            };

    /**
     * Binds the views and sets up the list, loads the pending invites once, and then reloads
     * whenever the selected tab changes.
     */
    @SuppressLint("WrongViewCast")
	public void initViewAction() {
        RelativeLayout backIb=(RelativeLayout)findViewById(R.id.back);
        mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.wait_class_lv);
        rg = (RadioGroup)findViewById(R.id.rg);
        rb1=(RadioButton)findViewById(R.id.rb1);
        rb2=(RadioButton)findViewById(R.id.rb2);
        viewInvalid = findViewById(R.id.view_invalid);
        llNoContent = (RelativeLayout) findViewById(R.id.ll_wait_no_content);
        initListview();
        backIb.setOnClickListener(this);
        // Pending mode is set before the first getData call, so the first load asks for
        // invalidation=false.
        mode=1;
        getData();
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb=(RadioButton)group.findViewById(checkedId);
                // The tab is recognised by its visible label. The button labelled 待听课 selects mode
                // 1 and hides the invalid banner; any other selects mode 2 and shows it.
                if (rb.getText().equals("待听课")){
                    mode=1;
                    viewInvalid.setVisibility(View.GONE);
                }else{
                    mode=2;

                    viewInvalid.setVisibility(View.VISIBLE);
                }
                // Each tab change triggers a full reload, and the result replaces the list rather
                // than merging with it.
                getData();
            }
        });
        rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Configures pull-down refresh, the load-more footer, item taps and a one-item swipe menu used
     * for deletion.
     */
    private void initListview() {
        mListView.setItemsCanFocus(true);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
                // The refresh time is saved as month-day hour:minute text in the device locale and
                // shown in the list header before the reload starts.
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime(WaitClassActivity.this, df.format(new Date()));
                mListView.setRefreshTime(RefreshTime.getRefreshTime(WaitClassActivity.this));
                getData();
            }

            @Override
            public void onLoadMore() {
                // Everything is fetched in one request of up to size items, so loading more only
                // reports that nothing is left and closes the footer.
                ToastUtils.showShortToast(WaitClassActivity.this, "没有更多了");
                mListView.stopLoadMore();
            }
        });
        mListView.setOnItemClickListener(this);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(WaitClassActivity.this);
                deleteItem.setBackground(R.drawable.red_bg);
                // 60 dp converted to pixels for this screen; see dp2px.
                deleteItem.setWidth(dp2px(60));
                deleteItem.setTitle(R.string.delete);
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(0xffffffff);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        mListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The action is chosen by the item's title text. Only a title equal to 删除 opens
                // the confirmation dialog; any other title does nothing.
                switch (menu.getMenuItem(index).getTitle()) {
                    case "删除":
                        AlertDialog.Builder dialog = new AlertDialog.Builder(WaitClassActivity.this);
                        dialog.setTitle(R.string.alter);
                        dialog.setMessage(R.string.ok_delete);
                        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The loading dialog shown here is dismissed on every path below:
                                // after the delete succeeds or fails, when the check refuses, and
                                // when the check itself fails.
                                DialogUtils.show(WaitClassActivity.this);
                                // Deletion takes two requests: this check on the invite at the
                                // swiped position, then the delete, sent only if the check allows
                                // it.
                                TemplateManager.getAsync("/tingke/invites/" + pageInvite.getContent().get(position).getId() + "/check", String.class,
                                        new cn.edu.pellazo.lcell.service.Callback<String>() {
                                            @Override
                                            public void onResponse(String response) {

                                                Map<String, Boolean> map = new HashMap<>();
                                                Gson gson = new Gson();
                                                // The response JSON is parsed into a HashMap, since
                                                // map.getClass() is HashMap, so JSON true and false
                                                // come back as Boolean values.
                                                map = gson.fromJson(response, map.getClass());

                                                // A true flag means the invite may be removed. False
                                                // means a teacher has already attended, and the
                                                // invite is kept.
                                                if (map.get("flag")){
                                                    TemplateManager.getRestOperations().deleteAsync("/tingke/invite/" + pageInvite.getContent().get(position).getId(), new cn.edu.pellazo.lcell.service.Callback<Void>() {
                                                        @Override
                                                        public void onResponse(Void response) {
                                                            DialogUtils.dismiss();
                                                            Toast.makeText(WaitClassActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                                                            // Reloads so the removed invite disappears from the
                                                            // list and pageInvite matches what is shown.
                                                            getData();
                                                        }

                                                        @Override
                                                        public void onFailure(ServiceException e) {
                                                            DialogUtils.dismiss();
                                                            ToastUtils.showShortToast(WaitClassActivity.this, "服务器好像有问题哦..");
                                                        }
                                                    });
                                                }else {
                                                    ToastUtils.showShortToast(WaitClassActivity.this, "已有老师听课，不可删除！");
                                                    DialogUtils.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onFailure(ServiceException e) {
                                                DialogUtils.dismiss();
                                                ToastUtils.showShortToast(WaitClassActivity.this, "服务器好像有问题哦..");
                                            }
                                        });
                            }
                        });
                        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.show();
                        break;
                }
            }
        });
        mListView.post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }
    /**
     * Toggles between the empty placeholder and the list, then builds a fresh adapter from
     * pageInvite, mMap, mode and the users of the page context.
     */
    private void setAdapter(){
        if (pageInvite.getContent() == null||pageInvite.getContent().size() ==0){
            llNoContent.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }else{
            llNoContent.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    	// Starts as an empty list, so the adapter gets a non-null user list when the page has no
    	// context or no users.
    	List<cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User> userList = new ArrayList<>();
    	if(pageInvite != null && pageInvite.getContext() != null&&pageInvite.getContext().getUsers() != null){
    	    userList = pageInvite.getContext().getUsers();
        }
        // A new adapter is created on every load instead of updating the old one, so the current
        // mode always reaches it.
        mWaitClassKeListAdapter = new WaitClassKeListAdapter(pageInvite, this, mMap, mode,userList);
        //获取二维码
        mWaitClassKeListAdapter.setQrcClickListener(new WaitClassKeListAdapter.onItemQrcClickListener() {
            @Override
            public void onClickQrcode(int position) {
                // A tap on a row's QR icon opens the popup for that row's invite.
                showQrCordPopupWindow(position);
            }
        });
        mListView.setAdapter(mWaitClassKeListAdapter);
    }
    /**
     *  显示二维码对话框
     * */
    private void showQrCordPopupWindow(int position) {
        // The popup fills the screen and is focusable, so it takes input until closed. The
        // #60000000 background is black with alpha 0x60 (96 of 255, about 38 percent), dimming the
        // list behind it.
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_display_qrcode, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#60000000")));// 实例化一个ColorDrawable颜色为半透明
        popupWindow.setOutsideTouchable(true);// 设置popuWindow外部可点击
        popupWindow.setTouchable(true);
        ImageView ivQrCode = (ImageView) popView.findViewById(R.id.iv_qrcord);
        ImageView ivClose = (ImageView) popView.findViewById(R.id.iv_display_qrcode_close);
        // 加载二维码
        Glide.with(this).load(pageInvite.getContent().get(position).getQrCodeUrl()).into(ivQrCode);
        // 关闭二维码
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The list serves as the anchor view; Gravity.CENTER with zero offsets places the popup in
        // the middle of the screen.
        popupWindow.showAtLocation(mListView, Gravity.CENTER, 0, 0);
    }
    /**
     * Requests page 1 of invites for the current mode and shows the loading dialog until a
     * response or failure arrives.
     */
    private void getData() {
        // Cleared first, so until the response arrives pageInvite holds an empty page.
        pageInvite = new PageImpl<>();
        DialogUtils.show(this);
        Map<String, Object> map = new HashMap<>();
        map.put("page", "1");
        // 999 items are requested in one page, which is why loading more never fetches anything.
        map.put("size",size);
        if (mode==1){
            map.put("invalidation",false);
        }else{
            map.put("invalidation",true);
        }
        // Stops the pull indicator before the request, and again when the response arrives.
        mListView.stopRefresh();
        // Values in map fill the {page}, {size} and {invalidation} placeholders of the URL; for
        // example, in mode 2 the query becomes page=1&size=999&invalidation=true.
        TemplateManager.getAsync("/tingke/invites?page={page}&size={size}&invalidation={invalidation}", mPageType, new CallbackAdapter<Page<Invite>>() {
            @Override
            public void onResponse(Page<Invite> response) {
                pageInvite = new PageImpl<>();
                // The cast requires the returned page to be a PageImpl.
                pageInvite = (PageImpl<Invite>) response;
                // The page's invites are passed to Invite.restore together with the page context,
                // before the context is kept in mMap and the adapter is built.
                Invite.restore(pageInvite.iterator(), pageInvite.getContext());
                mMap = pageInvite.getContext();
                setAdapter();
                mListView.stopRefresh();
                DialogUtils.dismiss();
            }

            @Override
            public void onFailure(ServiceException e) {
                super.onFailure(e);
                DialogUtils.dismiss();
                // On failure the screen falls back to the pending tab. If this changes the group's
                // selection, its listener runs getData again in mode 1.
                mode=1;
                viewInvalid.setVisibility(View.GONE);
                rb1.setChecked(true);
                rb2.setChecked(false);
                ToastUtils.showShortToast(WaitClassActivity.this, "服务器好像有问题哦..");
            }
        }, map);
    }


    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the screen, which returns the OK result set
        // in onCreate.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mode == 1) {
            // Only pending invites open. The position is reduced by one before indexing the page,
            // so row 1 maps to the first invite.
            CourseAboutActivity.startIntent(this, pageInvite.getContent().get(position - 1), "wait");
            // The pen name and address, page index, second dir, temps and section number held in
            // ApplicationUtil are reset, so the opened course starts from empty values.
            cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil.getInstance().setPenName(null);
            cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil.getInstance().setPenAddress(null);
            cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil.getInstance().setPageIndex(0L);
            cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil.getInstance().setSecondDir(null);
            cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil.getInstance().setTemps(null);
            ApplicationUtil.getInstance().setSectionNumber(0);
            // Every stored Point and Stroke record in the default Realm is deleted in one
            // synchronous transaction, and the instance is closed afterwards.
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.delete(Point.class);
                    realm.delete(Stroke.class);
                    Log.d("realmClear", "realmClear");
                }
            });
            realm.close();
        } else {
            ToastUtils.showShortToast(this, "此课已失效");
        }
    }

    /**
     * Formats the design's creation time to whole seconds and parses it back, so milliseconds are
     * dropped; for example, 10:15:30.450 becomes 10:15:30.000. Returns null when the design or its
     * time is missing or parsing fails.
     */
    public Date getTime(TeachingDesign design) {
        Date date = null;
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (design != null && design.getCreateTime() != null) {
            try {
                String strData = sim.format(design.getCreateTime());
                date = sim.parse(strData);
            } catch (Exception e) {
            }
        }
        return date;
    }

    /**
     * Converts density-independent pixels to pixels and truncates the result; for example, 60 dp
     * at density 2.0 gives 120.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
