/*
 * Keeps a list of ScoreNew entries for a list view, reporting its size and entries by position.
 * add inserts a new entry carrying placeholder text after a given index and refreshes the view.
 * The list is the caller's own, so inserts show up there too.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ScoreNew;

import java.util.List;

public class ScoreItemAdapter extends BaseAdapter {
    private List<ScoreNew> mListScore;
    private Context context;

    public ScoreItemAdapter(Context context, List<ScoreNew> mListScore) {
        super();
        this.context = context;
        this.mListScore = mListScore;
    }

    @Override
    public int getCount() {
        return mListScore.size();
    }

    @Override
    public Object getItem(int position) {
        return mListScore.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    ViewHolder viewHolder = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    /**
     * i = 0 inserts at index 1, and i = -1 at the front. The new entry gets a prompt asking the
     * user to fill it in, and notifyDataSetChanged makes the list view redraw with the extra row.
     */
    public void add(int i) {
        ScoreNew itemSection = new ScoreNew("请填写");
        mListScore.add(i + 1, itemSection);
        notifyDataSetChanged();
    }

    /**
     * Returns the same element as getItem, typed as ScoreNew so callers need no cast.
     */
    public ScoreNew getItemSection(int position) {
        return mListScore.get(position);
    }

    class ViewHolder {
        TextView tvScore;
        TextView tvContent;
        RatingBar rbScore;
    }
}
