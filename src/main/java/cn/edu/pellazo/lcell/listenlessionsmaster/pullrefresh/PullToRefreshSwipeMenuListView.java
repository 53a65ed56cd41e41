/*
 * Extends SwipeMenuListView with a text header row and a text footer row. Taps on either, and an
 * upward overscroll at the top for the header, call an IXListViewListener. The refreshing flag
 * blocks repeat refreshes until the caller calls stopRefresh, which restores the header text;
 * stopLoadMore resets the footer the same way. The menu creator and the click listener are adapted
 * from this package's interfaces to the view package's, and newMenu supplies the subclass
 * SwipeMenu that these adapters cast to.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.pulltorefresh.interfaces.IXListViewListener;
import cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.swipemenu.bean.SwipeMenu;
import cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.swipemenu.interfaces.SwipeMenuCreator;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuListView;

/**
 * A swipe-menu list with a refresh header (pulling past the top, or a tap on it, refreshes) and a
 * load-more footer (a tap loads more). The header is the list's first row, so item positions
 * start at 1.
 */
public class PullToRefreshSwipeMenuListView extends SwipeMenuListView {
    private final TextView header;
    private final TextView footer;
    private IXListViewListener listener;
    /**
     * Both enable flags start false, so taps and pulls do nothing until setPullRefreshEnable or
     * setPullLoadEnable turns them on, even though the header is visible from the start.
     */
    private boolean refreshEnabled;
    private boolean loadEnabled;
    /**
     * True from startRefresh until stopRefresh.
     */
    private boolean refreshing;
    private String refreshTime = "";

    public PullToRefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp converted to pixels; at density 2.0 this is 24 px, cast down to an int.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(pad, pad, pad, pad);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefresh();
            }
        });
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(pad, pad, pad, pad);
        footer.setText("加载更多");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer shows the loading text until the caller calls stopLoadMore.
                if (loadEnabled && listener != null) {
                    footer.setText("正在加载…");
                    listener.onLoadMore();
                }
            }
        });
        // Both rows are added as non-selectable rows; because the header comes first, adapter item
        // n sits at list position n+1.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        showHeader();
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        // GONE hides the header without removing its row, so positions stay shifted by one.
        header.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRefreshTime(String time) {
        // null is stored as empty, which showHeader shows as the plain pull text.
        refreshTime = time == null ? "" : time;
        showHeader();
    }

    public void stopRefresh() {
        refreshing = false;
        showHeader();
    }

    public void stopLoadMore() {
        footer.setText("加载更多");
    }

    public void setMenuCreator(final SwipeMenuCreator creator) {
        // The cast to this package's SwipeMenu holds for menus made by newMenu below.
        super.setMenuCreator(new cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuCreator() {
            @Override
            public void create(cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenu menu) {
                creator.create((SwipeMenu) menu);
            }
        });
    }

    public void setOnMenuItemClickListener(final cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.swipemenu.interfaces.OnMenuItemClickListener clickListener) {
        super.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenu menu, int index) {
                clickListener.onMenuItemClick(position, (SwipeMenu) menu, index);
            }
        });
    }

    @Override
    protected cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenu newMenu() {
        return new SwipeMenu(getContext());
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // A negative deltaY during a touch drag means the list is pulled down past its top. With
        // the header row first visible this starts a refresh, and startRefresh ignores the
        // repeated calls that come during the same drag.
        if (isTouchEvent && deltaY < 0 && getFirstVisiblePosition() == 0) {
            startRefresh();
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    private void startRefresh() {
        // A refresh starts only when it is enabled, not already running, and a listener is set.
        if (refreshEnabled && !refreshing && listener != null) {
            refreshing = true;
            header.setText("正在刷新…");
            listener.onRefresh();
        }
    }

    private void showHeader() {
        // With a time of 12:30 the header reads the pull text followed by the last-update label
        // and 12:30.
        header.setText(refreshTime.isEmpty() ? "下拉刷新" : "下拉刷新  上次更新：" + refreshTime);
    }
}
