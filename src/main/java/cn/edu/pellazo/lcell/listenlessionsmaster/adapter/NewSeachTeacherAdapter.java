package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.CircleImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The teacher rows of the search screen, for a ListView: portrait, name and a line of period,
 * city, county and school. At most one row is selected and shows the tick.
 */
public class NewSeachTeacherAdapter extends BaseAdapter {
    private Context context;
    private List<User> list;
    /** The selected row, or -1 when none is. */
    private int selectPosition = -1;

    public NewSeachTeacherAdapter(Context context, List<User> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_teahcer_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvInfo = (TextView) convertView.findViewById(R.id.tv_user_info);
            viewHolder.circleImageView = (CircleImageView) convertView.findViewById(R.id.iv_user_portrait);
            viewHolder.ivGou = (ImageView) convertView.findViewById(R.id.iv_gou);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        User user = list.get(position);
        Glide.with(context).load(user.getPhotoMedium())
                .placeholder(R.drawable.ic_default_user)
                .error(R.drawable.ic_default_user)
                .into(viewHolder.circleImageView);
        viewHolder.tvName.setText(Util.getUserName(user));
        viewHolder.tvInfo.setText(SearchTeacherAdapter.userInfo(user));
        viewHolder.ivGou.setVisibility(position == selectPosition ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Selects the tapped row and clears the one picked before; a second tap on the selected row
     * clears it. The adapter keeps the selection itself, so oldPosition (the row picked before,
     * or -1) is not needed to redraw.
     */
    public void changeItem(int position, int oldPosition) {
        selectPosition = position == selectPosition ? -1 : position;
        notifyDataSetChanged();
    }

    /**
     * The selected user, or null when no row is selected.
     */
    public User getSelectUser() {
        return selectPosition != -1 ? list.get(selectPosition) : null;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvInfo;
        CircleImageView circleImageView;
        ImageView ivGou;
    }
}
