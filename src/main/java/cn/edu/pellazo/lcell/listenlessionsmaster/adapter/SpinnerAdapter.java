/*
 * Shows one Outline's name per spinner row. getId and getName read the outline at a position, so
 * the caller can turn the chosen position back into an id. Rows are plain TextViews built in code
 * and reused when convertView is one.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;

import java.util.List;

/**
 * The names of outlines (e.g. subjects) for a spinner; getId and getName read the outline at a
 * position.
 */
public class SpinnerAdapter extends BaseAdapter {
    private final Context context;
    private final List<Outline> outlines;
    private final int padding;

    /** padding: extra space in pixels around each name. */
    public SpinnerAdapter(Context context, List<Outline> outlines, int padding) {
        this.context = context;
        this.outlines = outlines;
        this.padding = padding;
    }

    public String getId(int position) {
        return outlines.get(position).getId();
    }

    public String getName(int position) {
        return outlines.get(position).getName();
    }

    @Override
    public int getCount() {
        return outlines.size();
    }

    @Override
    public Object getItem(int position) {
        return outlines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * BaseAdapter's default drop-down view also comes from this method, so the open list looks the
     * same as the closed spinner.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // The space on every side is the caller's pixel padding plus 12dp scaled by density; for
        // example, padding 6 at density 2 gives 30px.
        int space = padding + (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(space, space, space, space);
        text.setText(getName(position));
        return text;
    }
}
