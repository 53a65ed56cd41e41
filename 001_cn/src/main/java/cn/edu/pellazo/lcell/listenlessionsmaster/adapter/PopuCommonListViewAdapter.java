package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.PopuListEntity;

import java.util.List;

/**
 * One text row per PopuListEntity, showing its name. PopuWindowUtil reads the picked row's text
 * back from tx_listview_popu.
 */
public class PopuCommonListViewAdapter extends BaseAdapter {
    final Context context;
    final List<PopuListEntity> listEntities;

    public PopuCommonListViewAdapter(List<PopuListEntity> listEntities, Context context) {
        this.listEntities = listEntities;
        this.context = context;
    }

    @Override
    public int getCount() {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_popuwindow, null);
            viewHolder = new ViewHolder();
            viewHolder.itemTx = (TextView) convertView.findViewById(R.id.tx_listview_popu);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.itemTx.setText(listEntities.get(position).getName());
        return convertView;
    }

    public class ViewHolder {
        TextView itemTx;
    }
}
