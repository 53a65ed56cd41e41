/*
 * Feeds a wheel view: item count, a view per index with an optional convertView to reuse, an
 * empty-slot view, and data-change observers.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);

    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
