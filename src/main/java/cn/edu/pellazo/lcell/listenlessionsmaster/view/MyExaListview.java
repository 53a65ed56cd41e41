package cn.edu.pellazo.lcell.listenlessionsmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An expandable list that shows all its rows (no scrolling of its own), for use inside a scroll view.
 */
public class MyExaListview extends ExpandableListView {

    public MyExaListview(Context context) {
        super(context);
    }

    public MyExaListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
