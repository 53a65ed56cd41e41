/*
 * Wraps whatever adapter is set in a MenuAdapter. For each row, the MenuAdapter asks the
 * SwipeMenuCreator to fill a new SwipeMenu and builds a horizontal scroller holding the app's row
 * at full list width, followed by one TextView per menu item. Sliding the scroller left brings the
 * buttons into view. Taps on the app's row come back as ListView item clicks, and taps on a button
 * go to the OnMenuItemClickListener. The creator must be set before rows are built for menus to
 * appear.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list whose rows slide sideways to show the buttons of a SwipeMenu; a button tells the
 * OnMenuItemClickListener its row position and index. A tap on the row itself is an item click.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    /** A new, empty menu for one row. */
    protected SwipeMenu newMenu() {
        return new SwipeMenu(getContext());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Because of this wrapping, getAdapter returns the MenuAdapter, not the adapter passed in.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Wraps each row of the app's adapter with its menu buttons. */
    private class MenuAdapter extends android.widget.BaseAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
            // Forwards the inner adapter's changes so the list refreshes when the app's data
            // changes.
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call builds a fresh row: convertView is ignored and the inner adapter always
            // gets null, so it inflates its view anew.
            View content = inner.getView(position, null, parent);
            if (menuCreator == null) {
                return content;
            }
            final SwipeMenu menu = newMenu();
            menuCreator.create(menu);
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Before the list is laid out its width is 0, so the screen width, for example 1080
            // pixels, is used instead; the content then fills the visible width and the buttons
            // start beyond the right edge.
            int width = parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
            row.addView(content, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The content's own click listener takes the tap from the list, so the item
                    // click is raised here. The position is shifted by the header count because
                    // ListView counts headers in item positions.
                    performItemClick(v, position + getHeaderViewsCount(), getItemId(position));
                }
            });
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(getContext());
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                button.setTextSize(item.getTitleSize());
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.getBackground());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener != null) {
                            // The position here excludes headers, and index is the button's place
                            // in the order the items were added.
                            menuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                // The width comes from SwipeMenuItem in pixels, and the height matches the row.
                row.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            HorizontalScrollView slider = new HorizontalScrollView(getContext());
            slider.setHorizontalScrollBarEnabled(false);
            slider.setFocusable(false);
            slider.addView(row);
            return slider;
        }
    }
}
