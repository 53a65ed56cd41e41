/*
 * Lists note categories, one BiJiPopuListEntity per row, with its icon and label drawn in a single
 * TextView. Rows are recycled through a ViewHolder kept in the row's tag.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.BiJiPopuListEntity;

import java.util.List;

/**
 * One row per note category: its icon left of its label. PopuWindowUtil reads the label back from
 * item_tx to tell the category.
 */
public class PopuNoteListViewAdapter extends BaseAdapter {
    final Context context;
    final List<BiJiPopuListEntity> listEntities;

    public PopuNoteListViewAdapter(List<BiJiPopuListEntity> listEntities, Context context) {
        this.listEntities = listEntities;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list must not be null. It is read live, so changes show after notifyDataSetChanged.
        return listEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return listEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // No parent is passed when inflating, so the layout's root parameters are dropped and
            // the list gives the row default sizing.
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_popuwindow_note, null);
            viewHolder = new ViewHolder();
            viewHolder.itemTx = (TextView) convertView.findViewById(R.id.item_tx);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BiJiPopuListEntity entity = listEntities.get(position);
        viewHolder.itemTx.setText(entity.getName());
        // The left drawable is set and the others are cleared on every bind, so a recycled row
        // never keeps another category's icon. getImageId is a drawable resource id, where 0 means
        // none.
        viewHolder.itemTx.setCompoundDrawablesWithIntrinsicBounds(entity.getImageId(), 0, 0, 0);
        return convertView;
    }

    public class ViewHolder {
        TextView itemTx;
    }
}
