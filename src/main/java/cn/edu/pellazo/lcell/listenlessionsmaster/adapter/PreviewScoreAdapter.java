/*
 * Lays out a record's scores as a two-level expandable list: each top-level Score is a group and
 * its children, if any, are child rows. Both levels are plain TextViews built by row, indented
 * 12dp for groups and 32dp for children. The custom flag, fixed at construction, decides whether a
 * group shows its own score or a sum.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Score;

import java.util.List;

/**
 * A record's scores: each scale item with its sub-items. A custom scale's item shows its own
 * score; a built-in one the sum of its sub-items.
 */
public class PreviewScoreAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<Score> scores;
    private final boolean custom;

    public PreviewScoreAdapter(Context context, List<Score> scores, boolean custom) {
        this.context = context;
        this.scores = scores;
        this.custom = custom;
    }

    @Override
    public int getGroupCount() {
        return scores.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Score> children = scores.get(groupPosition).getChildren();
        // A null child list counts as none, so a group without sub-items has nothing to expand.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return scores.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return scores.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Score score = scores.get(groupPosition);
        int total = score.getScore();
        // The sum replaces the group's own score only for a built-in scale with at least one
        // child. For example, children scoring 3, 4 and 5 show 12, whatever score the group itself
        // holds.
        if (!custom && score.getChildren() != null && !score.getChildren().isEmpty()) {
            total = 0;
            for (Score child : score.getChildren()) {
                total += child.getScore();
            }
        }
        return row(convertView, score.getItemName() + "  " + total + "分", 12);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Score score = scores.get(groupPosition).getChildren().get(childPosition);
        return row(convertView, score.getItemName() + "  " + score.getScore() + "分", 32);
    }

    /**
     * Reuses convertView only when it is a TextView. Padding converts dp to pixels by display
     * density; for example, 32dp at density 2 gives 64px. The row gets 8dp above and below and no
     * right padding.
     */
    private TextView row(View convertView, String text, int indentDp) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        row.setPadding((int) (indentDp * density), (int) (8 * density), 0, (int) (8 * density));
        row.setText(text);
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
