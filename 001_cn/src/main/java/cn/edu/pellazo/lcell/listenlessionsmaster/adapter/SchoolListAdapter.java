package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.School;

import java.util.List;

/**
 * One text row per school, showing its name. PopuWindowUtil reads the picked row's text back
 * from tx_listview_popu as the school name.
 */
public class SchoolListAdapter extends BaseAdapter {
    final Context context;
    final List<School> listSchool;

    public SchoolListAdapter(List<School> listSchool, Context context) {
        this.listSchool = listSchool;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listSchool.size();
    }

    @Override
    public Object getItem(int position) {
        return listSchool.get(position);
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
        viewHolder.itemTx.setText(listSchool.get(position).getName());
        return convertView;
    }

    public class ViewHolder {
        TextView itemTx;
    }
}
