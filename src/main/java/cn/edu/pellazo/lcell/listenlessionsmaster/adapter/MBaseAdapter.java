/*
 * Holds a growing list of items for a ListView and answers count, item and id by position.
 * Subclasses supply getView and can use getInflater and getContext to build it. The item list is
 * private, and in this class items are only ever appended through addAll.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items of one type; subclasses draw the rows.
 */
public abstract class MBaseAdapter<T> extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<T> items = new ArrayList<>();

    public MBaseAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /** Adds the items (null adds none) and redraws. */
    public void addAll(List<? extends T> more) {
        if (more != null) {
            items.addAll(more);
        }
        // The redraw runs even when a null or empty list adds nothing.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, which stay steady here because addAll only appends.
        return position;
    }
}
