/*
 * Draws a vertical picker whose rows come from a WheelViewAdapter, and turns vertical drags into
 * changes of the current item. onMeasure sizes the widget from the widest and tallest item view
 * times the visible row count. onDraw draws the current item centred between two grey lines, with
 * its neighbours above and below, all shifted by the drag offset that onTouchEvent keeps. The
 * adapter, the current item, the row height and that offset are the state these methods share.
 * Each change of the current item, from a drag or from setCurrentItem, reaches every listener
 * added with addChangingListener.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the current item sits in the middle row between two lines, with its
 * neighbours above and below. Dragging moves the current item one row at a time and tells every
 * changing listener.
 */
public class WheelView extends View {
    /**
     * Null until setViewAdapter is called. A null adapter counts as zero items, so touches fall
     * through and only the two lines are drawn.
     */
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    /**
     * Rows that fit in the measured height. onDraw draws visibleItems / 2 + 1 rows on each side of
     * the middle, for example 3 for the default 5.
     */
    private int visibleItems = 5;
    /**
     * Set by each onMeasure to the tallest item's height, or to 40 dp when there is none. onDraw
     * and the drag thresholds both use it.
     */
    private int itemHeight;
    /** Drag distance not yet turned into an item change. */
    private float scrollingOffset;
    /**
     * Y of the previous touch event, so each move adds only the distance covered since then.
     */
    private float lastTouchY;
    /** One recycled item view per drawn row. */
    private View[] rowViews = new View[0];
    /**
     * Listeners are called in the order they were added. A listener added twice is called twice.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.GRAY);
        // One density-independent pixel wide, for example 3 px at density 3.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // A shorter list keeps the wheel on its last item, so the current item is always valid.
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        // Cleared so that views built by the old adapter are never handed to the new one for
        // reuse.
        rowViews = new View[0];
        scrollingOffset = 0;
        // The new items can change the widest and tallest row, so the widget is measured again.
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int visibleItems) {
        // Takes effect at the next measure: the height becomes itemHeight * visibleItems plus
        // padding.
        this.visibleItems = visibleItems;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the given item and tells the listeners; an index outside the items, or the
     * current one, changes nothing.
     */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= getItemsCount() || index == currentItem) {
            return;
        }
        int oldValue = currentItem;
        currentItem = index;
        // Listeners run synchronously with the old and new index, before the redraw is requested.
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, currentItem);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Items are measured without limits, so each one reports its natural size.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;
        itemHeight = 0;
        // The view returned for one item is passed back for reuse on the next, so the same view
        // can serve every item in turn.
        View view = null;
        // The loop walks every item on each measure, so the cost grows with the item count.
        for (int i = 0; i < getItemsCount(); i++) {
            view = viewAdapter.getItem(i, view, null);
            view.measure(unspecified, unspecified);
            maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
            itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
        }
        // With no items, or only zero-height ones, rows fall back to 40 dp, for example 80 px at
        // density 2.
        if (itemHeight == 0) {
            itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        }
        int width = maxWidth + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size unless the parent's spec limits it or fixes it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Top of the middle row, centred in the padded area. A height of 200, no padding and an
        // itemHeight of 40 give (200 - 40) / 2 = 80, so the lines go at 80 and 120.
        int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
        if (viewAdapter != null && width > 0) {
            // One extra row at each end, so a row sliding in during a drag is drawn too.
            int half = visibleItems / 2 + 1;
            // The array is only reallocated when the row count changes, so recycled views persist
            // between draws. For example, 5 visible items give half = 3 and 7 rows.
            if (rowViews.length != 2 * half + 1) {
                rowViews = new View[2 * half + 1];
            }
            for (int row = 0; row < rowViews.length; row++) {
                // Row number half is the current item. Rows before it ask for lower indices, which
                // go below 0 near the start; rows after it go past the last item near the end. The
                // row's previous view is offered for reuse.
                View view = viewAdapter.getItem(currentItem - half + row, rowViews[row], null);
                // A null view leaves the row empty and keeps that row's earlier view for later
                // reuse.
                if (view == null) {
                    continue;
                }
                rowViews[row] = view;
                // Each row is measured and laid out to the content width and exactly one row
                // height before it is drawn.
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
                view.layout(0, 0, width, itemHeight);
                canvas.save();
                // Row number half lands on centerTop and the others step one itemHeight per row,
                // all moved by the drag offset.
                canvas.translate(getPaddingLeft(), centerTop + (row - half) * itemHeight + scrollingOffset);
                view.draw(canvas);
                canvas.restore();
            }
        }
        // The lines bound the middle row and are drawn after the rows, so they stay on top.
        canvas.drawLine(getPaddingLeft(), centerTop, getWidth() - getPaddingRight(), centerTop, linePaint);
        canvas.drawLine(getPaddingLeft(), centerTop + itemHeight, getWidth() - getPaddingRight(),
                centerTop + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the widget is disabled or has no items, touches go to the default View handling.
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over a gesture that started here.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning true on down is what makes the later move and up events come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollingOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // Dragging down by half a row brings the previous item to the middle, dragging up
                // the next one.
                while (scrollingOffset > itemHeight / 2f && currentItem > 0) {
                    scrollingOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                // With itemHeight 40, an offset of -50 passes -20, becomes -10 and moves to the
                // next item. At the last item the loop stops and the offset is left as it is.
                while (scrollingOffset < -itemHeight / 2f && currentItem < getItemsCount() - 1) {
                    scrollingOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                // The clamp keeps the rows within half a row of their place, also at either end.
                // At item 0, a drag of 50 down is held at 20.
                scrollingOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollingOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling drops the leftover offset, so the current item snaps back
                // to the middle row.
                scrollingOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
