/*
 * Builds each row in code as a padded, full-width TextView, binds the word at its position to it,
 * and forwards taps to an optional listener. The listener can be set or replaced at any time,
 * because each click checks it when the click happens.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The emotion keywords the server suggests for the text typed, one row each; a tap tells the
 * listener the row's position. A null list shows no rows.
 */
public class SearchWordAdapter extends RecyclerView.Adapter<SearchWordAdapter.WordHolder> {

    public interface onItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<String> words;
    private onItemClickListener listener;

    public SearchWordAdapter(Context context, List<String> words) {
        this.context = context;
        this.words = words;
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public WordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // Converts 12dp to pixels by density, applied to all four sides; for example, it gives
        // 24px at density 2.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new WordHolder(row);
    }

    @Override
    public void onBindViewHolder(final WordHolder holder, int position) {
        ((TextView) holder.itemView).setText(words.get(position));
        // The click reports holder.getAdapterPosition at tap time rather than the bound position,
        // so it stays right after items move. It can be NO_POSITION, which is -1, while the
        // adapter is updating.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so binding never indexes it.
        return words == null ? 0 : words.size();
    }

    static class WordHolder extends RecyclerView.ViewHolder {
        WordHolder(View itemView) {
            super(itemView);
        }
    }
}
