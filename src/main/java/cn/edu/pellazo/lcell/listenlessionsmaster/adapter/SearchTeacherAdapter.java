/*
 * Lists users found by a search in a swipe-menu RecyclerView and lets the user mark at most one of
 * them as chosen. map holds a selected flag per position, all false at first for the list given to
 * the constructor. changeItem toggles one position, clears the rest in both map and each User's
 * selected flag, and refreshes the affected rows. onBindViewHolder shows the check mark from map,
 * while getSelectUser reads the User flags. Row clicks reach the registered onItemClickListener
 * with the position stored in the row's tag.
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
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.CircleImageView;

import com.bumptech.glide.Glide;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchTeacherAdapter extends SwipeMenuAdapter<SearchTeacherAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private List<User> list;
    private int iTag;
    private Map<Integer, Boolean> map;

    public SearchTeacherAdapter(Context context, List<User> list) {
        this.context = context;
        this.list = list;
        map = new HashMap<Integer, Boolean>();
        if (list != null) {
            for (int i = 0; i < this.list.size(); i++) {
                map.put(i, false);
            }
        }

    }

    public interface onItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Optional; clicks are dropped while it is null.
     */
    private onItemClickListener onItemClickListener;

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.search_teahcer_item_layout, null);
        return view;
    }

    @Override
    public SearchTeacherAdapter.ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        // The adapter itself is the click listener for every row, set once per holder.
        ViewHolder viewHolder = new ViewHolder(realContentView);
        viewHolder.itemView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SearchTeacherAdapter.ViewHolder holder, int position) {
        // Stores the bound position so onClick can report it; rebinding a reused view overwrites
        // it with the new position.
        holder.itemView.setTag(position);

        User user = list.get(position);

        Glide.with(context).load(user.getPhotoMedium())
                .placeholder(R.drawable.ic_default_user)
                .error(R.drawable.ic_default_user)
                .into(holder.circleImageView);

        holder.tvName.setText(Util.getUserName(user));

        holder.tvInfo.setText(userInfo(user));

        // The check mark follows map, not the User flag; changeItem keeps the two in step.
        if (map.get(position)) {
            holder.ivGou.setVisibility(View.VISIBLE);
        } else {
            holder.ivGou.setVisibility(View.GONE);
        }
    }

    /** The user's period, city, county and school, as the search rows show them. */
    static String userInfo(User user) {
        // Joins the non-null fields, each followed by a space: period P and school S give "P S "
        // with a trailing space, and with all four null the result is empty.
        String info = "";
        if (user.getPeriod() != null) {
            info = info + user.getPeriod() + " ";
        }
        if (user.getCity() != null) {
            info = info + user.getCity() + " ";
        }
        if (user.getCounty() != null) {
            info = info + user.getCounty() + " ";
        }
        if (user.getSchool() != null) {
            info = info + user.getSchool() + " ";
        }
        return info;
    }

    @Override
    public int getItemCount() { //防止空指针
        return list != null ? list.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvInfo;
        private CircleImageView circleImageView;
        private ImageView ivGou;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);  //标题【名字】
            tvInfo = (TextView) itemView.findViewById(R.id.tv_user_info);
            circleImageView = (CircleImageView) itemView.findViewById(R.id.iv_user_portrait);

            ivGou = (ImageView) itemView.findViewById(R.id.iv_gou);
        }
    }

    /**
     * 更改item显示状态
     *
     * @param position
     */
    public String changeItem(int position, int oldPosition) {
        // Toggles the chosen position and clears every other one in both map and the User flags,
        // so at most one row is selected; tapping a selected row again leaves none selected. The
        // returned name is that user's name whether the toggle selected or cleared it.
        String name = "";
        name = Util.getUserName(list.get(position));
        list.get(position).setSelected(!map.get(position));
        map.put(position, !map.get(position));
        for (int i = 0; i < list.size(); i++) {
            if (i != position) {
                list.get(i).setSelected(false);
                map.put(i, false);
            }
        }

        // oldPosition is the previously selected row supplied by the caller; -1 means there is
        // none to refresh.
        if (oldPosition != -1) notifyItemChanged(oldPosition);
        notifyItemChanged(position);

        return name;
    }

    public User getSelectUser() {
        User user = null;
        if (list != null) {
            // Returns the last selected user in list order, or null when none is selected or the
            // list is null.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isSelected()) {
                    user = list.get(i);
                }
            }
        }

        return user;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // The tag set in onBindViewHolder carries the row's current position.
            onItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }
}
