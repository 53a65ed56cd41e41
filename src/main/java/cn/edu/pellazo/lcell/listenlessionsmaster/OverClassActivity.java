/*
 * Shows the user's finished lessons in a paged, swipe-to-delete list fetched from the server.
 * getData requests one page and appends it to mListLesson, or replaces the list when the page is
 * 1. updateUi then rebuilds the adapter over that shared list. The load-more listener advances
 * mPage, and a failed load steps it back. A swipe menu deletes a lesson after confirmation, but
 * only when it has no course records, then reloads from page 1. Tapping a row opens the lesson
 * details, and the adapter's QR callback shows that lesson's QR code in a full-screen popup.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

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
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.OverClassAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Lesson;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenu;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuCreator;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuItem;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuListView;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.ParameterizedTypeReference;

/**
 * 已结课列表
 */

public class OverClassActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * mNullDataRl is the empty-state view, shown whenever the accumulated list holds no lessons
     * after a successful load.
     */
    private RelativeLayout mBack,mNullDataRl;
    private SwipeMenuListView mListView;
    private OverClassAdapter mAdapter;
    /**
     * Owned by the activity and handed by reference to each new adapter. Positions from row
     * clicks, menu clicks and the QR callback all index into this list, and updateUi makes changes
     * visible.
     */
    private List<Lesson> mListLesson = new ArrayList<>();
    /**
     * Context from the latest page received, used to restore each lesson and passed to the
     * adapter.
     */
    private ListenContext mMap;
    /**
     * Highest page requested so far, starting at 1. Load-more increments it, a failed load
     * decrements it again, and a successful delete resets it to 1.
     */
    private int mPage = 1;
    private SmartRefreshLayout srLayout;

    /**
     * The anonymous subclass keeps the generic type Page<Lesson> at runtime so the response body
     * can be converted into it. One static instance serves every request.
     */
    private static ParameterizedTypeReference<Page<Lesson>> mPageType = new ParameterizedTypeReference<Page<Lesson>>() {
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overclass_layout);
        ApplicationUtil.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        mBack = (RelativeLayout) findViewById(R.id.back);
        mListView = (SwipeMenuListView) findViewById(R.id.overclass_listview);
        mNullDataRl = (RelativeLayout) findViewById(R.id.nodata_bg);
        srLayout = (SmartRefreshLayout) findViewById(R.id.srl_my_lesson);

        // 创建菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            // Called by the list view to build each row's menu. It adds a single delete item, so
            // the menu click listener only ever sees index 0.
            @Override
            public void create(SwipeMenu menu) {

                // 创建一个item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        OverClassActivity.this);
                // 设置背景颜色
                deleteItem.setBackground(R.drawable.red_bg);
                // 设置宽度
                deleteItem.setWidth(dp2px(60));
                // 设置title
                deleteItem.setTitle("删除");
                // 设置title字体大小
                deleteItem.setTitleSize(18);

                deleteItem.setTitleColor(Color.WHITE);

                // Add item to the Menu
                menu.addMenuItem(deleteItem);
            }
        };
        // Set creator
        mListView.setMenuCreator(creator);

        // Each pull-up requests the next page. mPage is advanced before the request so the failure
        // path can roll it back.
        srLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                mPage++;
                getData(mPage);
            }
        });

        initListener();
        // The initial load asks for page 1, which also clears the list before filling it.
        getData(mPage);
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        // Set MenuItemClickListener
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Index 0 is the delete button, the only item the creator adds.
                switch (index) {
                    case 0:
                        AlertDialog.Builder dialog = new AlertDialog.Builder(OverClassActivity.this);
                        dialog.setTitle("提示");
                        dialog.setMessage("确定要删除吗");
                        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A lesson with any course record is refused. A null or empty
                                // record list lets the delete go ahead.
                                if(mListLesson.get(position).getCourseRecords() != null && mListLesson.get(position).getCourseRecords().size()!=0){
                                    ToastUtils.showShortToast(OverClassActivity.this,"已有老师听课，不可删除！");
                                }else{
                                    // Deletes by lesson id. After success the list is fetched
                                    // again from the first page.
                                    TemplateManager.getRestOperations().deleteAsync("/shangke/lessons/" + mListLesson.get(position).getId(),
                                            new cn.edu.pellazo.lcell.service.Callback<Void>() {
                                                @Override
                                                public void onResponse(Void response) {
                                                    // Resetting to 1 makes getData clear the list so the
                                                    // deleted lesson disappears. Later pages have to be
                                                    // pulled again.
                                                    mPage = 1;
                                                    getData(mPage);
                                                }

                                                @Override
                                                public void onFailure(ServiceException e) {
                                                    ToastUtils.showShortToast(OverClassActivity.this, "删除失败");
                                                }
                                            });

                                }
                            }
                        });

                        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();

                        break;
                }
            }
        });

    }

    /**
     * The parameter shadows the field. Inside the callbacks mPage is the requested page, while
     * OverClassActivity.this.mPage is the shared counter. A loading dialog is shown before the
     * request and dismissed in both callbacks.
     */
    private void getData(final int mPage){
        DialogUtils.show(OverClassActivity.this);
        TemplateManager.getAsync("/shangke/my/lessons?page="+mPage+"&detail=true",mPageType,
                new CallbackAdapter<Page<Lesson>>() {
                    @Override
                    public void onResponse(Page<Lesson> response) {
                        DialogUtils.dismiss();
                        // Page is iterated directly, and every lesson is restored against the page
                        // context before it is stored.
                        for (Lesson s : response) {
                            s.restore(response.getContext());
                        }

                        // Page 1 replaces the list, on the first load or a reload after a delete.
                        // Later pages append, so rows stay in request order.
                        if (mPage == 1) {
                            mListLesson.clear();
                        }
                        mListLesson.addAll(response.getContent());

                        mMap = response.getContext();
                        // The empty state is judged on the whole accumulated list, not on the page
                        // just received.
                        if (mListLesson.size() <= 0)
                        {
                            mNullDataRl.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            mNullDataRl.setVisibility(View.GONE);
                        }
                        // Ends the load-more animation in both callbacks so the next pull can fire
                        // again.
                        srLayout.finishLoadMore();
                        updateUi();
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        Log.e("TAG", ""+e.getMessage(),e);
                        Toast.makeText(OverClassActivity.this,R.string.internet_error, Toast.LENGTH_SHORT).show();
                        DialogUtils.dismiss();
                        // Rolls the counter back so the next pull retries the same page. If a
                        // request for page 3 fails, the field is left at 2 and the next pull asks
                        // for 3 again. A failed page 1 is not rolled back.
                        if (mPage > 1) {
                            OverClassActivity.this.mPage = mPage - 1;
                        }
                        srLayout.finishLoadMore();
                    }
                });
    }

    /**
     * A new adapter is built on every successful load, with the QR click routed back to the popup.
     */
    private void updateUi() {
        mAdapter = new OverClassAdapter(OverClassActivity.this, mListLesson,mMap);
        mAdapter.setQrCordListener(new OverClassAdapter.onItemQrCordListener()
        {
            @Override
            public void onClickQrCord(int position)
            {
                showQrCordPopupWindow(position);
            }
        });
        mListView.setAdapter(mAdapter);
        // Selects the first row of the latest page, counting ten rows per page. After page 3 the
        // selection is row 20, and after page 1 it is row 0.
        mListView.setSelection((mPage - 1) * 10);
    }

    /**
     * Builds a full-screen popup over a translucent background. Glide fills its image
     * asynchronously from the lesson's QR code URL, and it closes on the close icon or an outside
     * touch.
     */
    private void showQrCordPopupWindow(int position)
    {
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_display_qrcode,null);
        // The true argument makes the popup focusable, so it receives key events such as Back
        // while shown.
        final PopupWindow popupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#60000000")));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        ImageView ivQrCode = (ImageView) popView.findViewById(R.id.iv_qrcord);
        ImageView ivClose = (ImageView) popView.findViewById(R.id.iv_display_qrcode_close);
        Glide.with(this).load(mListLesson.get(position).getQrCodeUrl()).into(ivQrCode);
        ivClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });

        // Gravity.CENTER with zero offsets centres the popup in the window that holds the list
        // view.
        popupWindow.showAtLocation(mListView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Only the back view is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       // The clicked lesson object is passed whole in the intent to the detail screen.
       Intent intent = new Intent(OverClassActivity.this,OverClassInfoActivity.class);
       intent.putExtra("lesson",mListLesson.get(position));
       startActivity(intent);
    }

    /**
     * Converts dp to pixels using the screen density and truncates the result. For example, 60 dp
     * is 120 px at density 2.0 and 90 px at density 1.5.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
