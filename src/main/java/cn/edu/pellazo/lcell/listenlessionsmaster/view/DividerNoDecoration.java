package cn.edu.pellazo.lcell.listenlessionsmaster.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Rows separated by a one-pixel gap under each row but the last, with no line drawn in it.
 */
public class DividerNoDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        boolean last = parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1;
        outRect.set(0, 0, 0, last ? 0 : 1);
    }
}
