/*
 * Holds the list and the row drawing for the picker text adapters, so a subclass only supplies,
 * through text, the string an item shows. getView inflates listitem_popuwindow once per recycled
 * row and sets the text on tx_listview_popu on every call.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;

import java.util.List;

/**
 * One text row per item, in tx_listview_popu, from which PopuWindowUtil reads the picked row's
 * text back.
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {
    final Context context;
    final List<T> items;

    TextRowAdapter(List<T> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /** The text of an item's row. */
    abstract String text(T item);

    @Override
    public int getCount() {
        // The list must not be null.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // No parent is passed when inflating, so the layout's root parameters are dropped and
            // the list lays the row out with defaults.
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_popuwindow, null);
        }
        ((TextView) convertView.findViewById(R.id.tx_listview_popu)).setText(text(items.get(position)));
        return convertView;
    }
}
