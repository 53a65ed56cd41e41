/*
 * Shows the names of Outline entries as single-text rows in a popup list. getItem returns the
 * Outline itself, so a click handler can cast it back, and the row id is simply the position. Rows
 * are recycled through a ViewHolder kept in each view's tag.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;

import java.util.List;


public class PopupAdapter extends BaseAdapter {
    final Context context;
    final List<Outline> listOutline;

    public PopupAdapter(List<Outline> listEntities, Context context) {
        this.listOutline = listEntities;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listOutline.size();
    }

    @Override
    public Object getItem(int position) {
        return listOutline.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Outline outline = listOutline.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered. Otherwise the holder
            // from the tag is reused and only the text changes.
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_popuwindow, null);
            viewHolder = new ViewHolder();
            viewHolder.itemTx = (TextView) convertView.findViewById(R.id.tx_listview_popu);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The name is set on every bind, so a recycled row always shows its current entry.
        viewHolder.itemTx.setText(outline.getName());

        return convertView;
    }

    public class ViewHolder {
        TextView itemTx;
    }
}
