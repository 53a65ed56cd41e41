/*
 * Displays a list of strings in a RecyclerView, one text row each with a delete icon that is
 * visible only in manage mode. A tap on the icon passes the row's position to an
 * OnClickDeleteListener; the adapter never removes the item itself, so the owner must change mList
 * and notify the adapter. setManage only stores the flag, so the owner must also trigger a rebind
 * before the icons appear or hide.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;

import java.util.List;

public class RcvManagePhoneAdapter extends RecyclerView.Adapter<RcvManagePhoneAdapter.ViewHolder>{
    private Context mContext;

    /**
     * Kept as the caller's list; getItemCount and binding read it directly.
     */
    private List<String> mList;

    private boolean isManage;

    /**
     * Called without a null check, so it must be set before manage mode can show a delete icon.
     */
    private OnClickDeleteListener onClickDeleteListener;

    public RcvManagePhoneAdapter(Context mContext, List<String> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    public void setOnClickDeleteListener(OnClickDeleteListener onClickDeleteListener) {
        this.onClickDeleteListener = onClickDeleteListener;
    }

    public void setManage(boolean manage) {
        isManage = manage;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with parent but attachToRoot false applies the parent's layout params and
        // leaves attaching the view to RecyclerView.
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_manage_phone,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tvPhone.setText(mList.get(position));
        if (isManage){
            holder.ivDelete.setVisibility(View.VISIBLE);
        }else {
            holder.ivDelete.setVisibility(View.GONE);
        }
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound.
                onClickDeleteListener.onClickDelete(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface OnClickDeleteListener {
        void onClickDelete(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvPhone;
        ImageView ivDelete;
        public ViewHolder(View itemView) {
            super(itemView);
            tvPhone=(TextView) itemView.findViewById(R.id.tv_item_phone);
            ivDelete=(ImageView) itemView.findViewById(R.id.iv_item_right_image);
        }
    }
}
