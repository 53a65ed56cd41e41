/*
 * Shows a list of textbook mappings as RecyclerView rows and lets the user pick at most one of
 * them. Each row shows five names read from the mapping's subject, course, publisher, period and
 * semester, and a checkmark marks the chosen row. The selection lives only in chosePosition: row
 * clicks toggle it, getChose reads it and reSetChoseInfo clears it.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.TextbookMap;

import java.util.ArrayList;

public class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.UnitViewHolder> {

    private Context mContext;
    private ArrayList<TextbookMap> data;
    /**
     * Index of the chosen row in data, or -1 when nothing is chosen.
     */
    private int chosePosition = -1;

    public UnitAdapter(Context context, ArrayList<TextbookMap> list) {
        this.mContext = context;
        this.data = list;
    }

    @Override
    public UnitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_unit, parent, false);
        UnitViewHolder holder = new UnitViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final UnitViewHolder holder, final int position) {
        holder.tvType.setText(data.get(position).getSubject().getName());
        holder.tvTitle.setText(data.get(position).getCourse().getName());
        holder.tvPub.setText(data.get(position).getPublisher().getName());
        holder.tvSchool.setText(data.get(position).getPeriod().getName());
        holder.tvGrade.setText(data.get(position).getSemester().getName());

        // A row shows the checkmark only when its position equals the chosen index. Every other
        // row hides it, which also clears marks left on recycled holders.
        if (chosePosition != -1 && position == chosePosition) {
            holder.ivChose.setVisibility(View.VISIBLE);
        } else {
            holder.ivChose.setVisibility(View.GONE);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the chosen row unselects it, and clicking another row moves the mark.
                // For example, with row 2 chosen, clicking row 5 sets the index to 5 and redraws
                // rows 2 and 5. Clicking row 5 again sets -1 and redraws only row 5.
                int oldPosition = chosePosition;
                if (chosePosition == position) {
                    chosePosition = -1;
                    notifyItemChanged(oldPosition);
                } else {
                    chosePosition = position;
                    notifyItemChanged(oldPosition);
                    notifyItemChanged(chosePosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public TextbookMap getChose(){
        // Returns null when nothing is chosen or when the stored index lies past the end of the
        // list.
        if (data != null && chosePosition >= 0 && data.size() > chosePosition){
            return data.get(chosePosition);
        }
        return null;
    }
    public void reSetChoseInfo(){
        // Only the index is reset and no notify call is made, so rows already on screen keep their
        // mark until they are bound again.
        chosePosition = -1;
    }

    public class UnitViewHolder extends RecyclerView.ViewHolder {

        TextView tvType;
        TextView tvTitle;
        TextView tvPub;
        TextView tvSchool;
        TextView tvGrade;
        ImageView ivChose;
        LinearLayout container;

        public UnitViewHolder(View itemView) {
            super(itemView);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvPub = (TextView) itemView.findViewById(R.id.tv_pub);
            tvSchool = (TextView) itemView.findViewById(R.id.tv_school);
            tvGrade = (TextView) itemView.findViewById(R.id.tv_grade);
            ivChose = (ImageView) itemView.findViewById(R.id.img_right);
            container = (LinearLayout) itemView.findViewById(R.id.container);
        }
    }
}
