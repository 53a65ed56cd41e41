/*
 * Feeds a navigation menu list with three fixed entries, each an icon resource and a label.
 * getCount and getItem rebuild the entry list on every call through getNavListEntityList, which
 * also stores it in a field. getView reads that stored field, so it depends on getCount or getItem
 * having run first, as a list view does before it asks for rows. Rows reuse a recycled view and
 * its tagged holder when one is passed in.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.NavListEntity;

import java.util.ArrayList;
import java.util.List;

public class NavListAdapter extends BaseAdapter {

    private final Context context;
    private List<NavListEntity> navListEntityList;

    public NavListAdapter(Context context) {
        this.context = context;
    }


    /**
     * Builds a fresh three-item list on each call and replaces the field with it, so positions 0
     * to 2 map to the same icon and label in the same order every time.
     */
    public List<NavListEntity> getNavListEntityList() {
        navListEntityList = new ArrayList<NavListEntity>();
          navListEntityList.add(new NavListEntity(R.drawable.ic_menu_course, "待听课"));
           navListEntityList.add(new NavListEntity(R.drawable.sao_icon, "扫一扫"));
                  navListEntityList.add(new NavListEntity(R.drawable.ic_menu_setting, "设置"));
          return navListEntityList;

    }

    @Override
    public int getCount() {

        return getNavListEntityList().size();
    }

    @Override
    public Object getItem(int position) {

        return getNavListEntityList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reads the field rather than calling the builder, so the field stays null until getCount
        // or getItem has run once.
        final NavListEntity entity = navListEntityList.get(position);
        ViewHolder vh = new ViewHolder();
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.nav_menu_listitem_main,
                    parent, false);
            vh.itemIm = (ImageView) view.findViewById(R.id.im_item_menu_main);
            vh.itemTx = (TextView) view.findViewById(R.id.tx_item_menu_main);
            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ViewHolder) view.getTag();
        }
        vh.itemIm.setImageResource(entity.getItemImageId());
        vh.itemTx.setText(entity.getItemString());
        return view;
    }

    private class ViewHolder {
        ImageView itemIm;
        TextView itemTx;
    }
}
