/*
 * Binds a list of User objects to a grid, one cell per user, showing a name from Util.getUserName
 * and an avatar loaded by Glide. Count and items are read from mGridData rather than from the list
 * handed to ArrayAdapter. That lets refreshData swap in a whole new list in one step.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GridViewAdapter extends ArrayAdapter<User> {
    private Context mContext;
    private int layoutResId;
    /**
     * Starts as the same list given to ArrayAdapter's constructor; after refreshData the adapter's
     * own storage and this field hold different lists.
     */
    private ArrayList<User> mGridData = new ArrayList<User>();

    public GridViewAdapter(@NonNull Context context, int resource, ArrayList<User> gs) {
        super(context, resource,gs);
        this.mContext = context;
        this.layoutResId = resource;
        this.mGridData = gs;
    }

    /**
     * The index must lie within the current mGridData, or the list's get throws.
     */
    public String getUserId(int index){
        return mGridData.get(index).getId();
    }

    @Override
    public int getCount() {
        return mGridData.size();
    }

    @Nullable
    @Override
    public User getItem(int position) {
        return mGridData.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            // The context must be an Activity; any other Context fails this cast when the first
            // cell is inflated.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) row.findViewById(R.id.tv_grid_item);
            holder.imageView = (ImageView) row.findViewById(R.id.iv_grid_item);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        User user = mGridData.get(position);
        String userName = Util.getUserName(user);
        holder.textView.setText(userName);
        // A null or failing photo URL falls back to the default avatar, and the placeholder covers
        // a recycled cell while the new image loads.
        Glide.with(mContext)
                .load(user.getPhotoUrl())
                .placeholder(R.drawable.ic_default_user)
                .error(R.drawable.ic_default_user)
                .into(holder.imageView);
        return row;
    }

    /**
     * Only this field is replaced. The count and items are read from this field.
     */
    public void refreshData(ArrayList<User> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
