/*
 * Shows sections in an ExpandableListView, with one group per PenMediaEntity and one child per
 * media item in it. Group rows use the platform's one-line expandable item. Child rows borrow
 * PenMediaItemAdapter's holder and binding, then extend its seconds text with the clip's kind and
 * time. Ids are positions and are declared unstable, so the list rebinds by position.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.PenMediaActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The pen media by section: a group per section (its index is the section number, shown from 1
 * with its count), a child per media, drawn as PenMediaItemAdapter draws one.
 */
public class PenMediaExAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<PenMediaActivity.PenMediaEntity> list;

    public PenMediaExAdapter(Context context, List<PenMediaActivity.PenMediaEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return list.get(groupPosition).getMedia().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getMedia().get(childPosition);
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
        // The group label holds the 1-based section number and the child count; for example, group
        // 0 with 3 media shows section 1 with a count of 3.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(
                "环节" + (groupPosition + 1) + "（" + getChildrenCount(groupPosition) + "）");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Each call builds a new PenMediaItemAdapter and holder and ignores convertView. Every
        // child row is therefore inflated afresh and bound exactly as that adapter binds the same
        // position.
        PenMediaItemAdapter items = new PenMediaItemAdapter(context, list.get(groupPosition).getMedia());
        PenMediaItemAdapter.ViewHolder holder = items.onCreateViewHolder(parent, 0);
        items.onBindViewHolder(holder, childPosition);
        // The row spans the list and names the clip beside its picture: its kind, when it was
        // made and, for a video, its seconds.
        holder.itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Media media = list.get(groupPosition).getMedia().get(childPosition);
        // Any type other than video or audio is labelled as a picture. The type is expected to be
        // non-null, since equals is called on it.
        String kind = media.getType().equals("video") ? "视频" : media.getType().equals("audio") ? "录音" : "图片";
        String made = media.getCreated() == null ? "" : new SimpleDateFormat("HH:mm:ss").format(media.getCreated());
        // The seconds text already bound is placed after the kind and the time, with two spaces
        // between parts. When there is no creation time the middle part is empty and four spaces
        // remain.
        holder.tvSeconds.setText(kind + "  " + made + "  " + holder.tvSeconds.getText());
        return holder.itemView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
