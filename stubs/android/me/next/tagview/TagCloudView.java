// Stand-in for TagCloudView (not served): a wrapping row of tag texts; a tap on a tag tells the
// listener its position.
package me.next.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.view.WarpLinearLayout;

import java.util.List;

public class TagCloudView extends WarpLinearLayout {

    public interface OnTagClickListener {
        void onTagClick(int position);
    }

    private OnTagClickListener listener;

    public TagCloudView(Context context) {
        super(context);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            TextView tag = new TextView(getContext());
            tag.setText(tags.get(i));
            tag.setPadding(pad, pad, pad, pad);
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTagClick(position);
                    }
                }
            });
            addView(tag);
        }
    }
}
