package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;

import java.util.List;

/**
 * One text row per teacher, showing the name Util.getUserName gives. PopuWindowUtil reads the
 * picked teacher from its own list by position.
 */
public class PopuCommonListViewTeacherAdapter extends BaseAdapter {
    final Context context;
    final List<User> listUser;

    public PopuCommonListViewTeacherAdapter(List<User> listUser, Context context) {
        this.listUser = listUser;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listUser.size();
    }

    @Override
    public Object getItem(int position) {
        return listUser.get(position);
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
        viewHolder.itemTx.setText(Util.getUserName(listUser.get(position)));
        return convertView;
    }

    public class ViewHolder {
        TextView itemTx;
    }
}
