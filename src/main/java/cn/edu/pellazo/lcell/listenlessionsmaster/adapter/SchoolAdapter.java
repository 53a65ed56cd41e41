/*
 * Binds School entities to rows from school_item_layout, showing the school name, province, city
 * and county. setData swaps the whole list and redraws. getCount treats a null list as empty, so
 * the adapter can be attached before any data arrives. Rows are reused through a ViewHolder kept
 * in the view's tag.
 */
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

public class SchoolAdapter extends BaseAdapter {
    Context mContext;
    List<School> mListSchool;

    public SchoolAdapter(Context context, List<School> mListSchool) {
        this.mContext = context;
        this.mListSchool = mListSchool;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view never asks getView for a position.
        return mListSchool != null ? mListSchool.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    /**
     * Stores the given list without copying it, and notifyDataSetChanged makes the attached list
     * view re-read the count and rows. Passing null empties the view.
     */
    public void setData(List<School> data) {
        mListSchool = data;
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.school_item_layout, null);
            viewHolder.tvSchoolName = (TextView) convertView.findViewById(R.id.tv_school_name);
            viewHolder.tvShengfen = (TextView) convertView.findViewById(R.id.tv_shengfen);
            viewHolder.tvChengshi = (TextView) convertView.findViewById(R.id.tv_chengshi);
            viewHolder.tvQuxian = (TextView) convertView.findViewById(R.id.tv_quxian);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getView is only asked for positions below getCount, so the list is non-null and the
        // index is in range here.
        School school = mListSchool.get(position);
        if (school.getName() != null) {
            viewHolder.tvSchoolName.setText(school.getName());
        } else {
            viewHolder.tvSchoolName.setText("");
        }
        // Each place level needs both the object and its name to be non-null. Otherwise the field
        // is set to empty text, which also clears text left on a recycled row.
        if (school.getProvince() != null && school.getProvince().getName() != null) {
            viewHolder.tvShengfen.setText(school.getProvince().getName());
        } else {
            viewHolder.tvShengfen.setText("");
        }
        if (school.getCity() != null && school.getCity().getName() != null) {
            viewHolder.tvChengshi.setText(school.getCity().getName());
        } else {
            viewHolder.tvChengshi.setText("");
        }
        if (school.getCounty() != null && school.getCounty().getName() != null) {
            viewHolder.tvQuxian.setText(school.getCounty().getName());
        } else {
            viewHolder.tvQuxian.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvSchoolName;
        TextView tvShengfen;
        TextView tvChengshi;
        TextView tvQuxian;
    }

}
