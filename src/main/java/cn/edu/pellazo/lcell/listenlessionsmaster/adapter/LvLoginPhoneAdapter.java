/*
 * Lists phone numbers for a picker and recycles rows through a ViewHolder stored in each row's
 * tag. The row whose position equals selectInx gets a drawable on its right. selectInx starts at
 * 0, so the first row is marked until setSelectInx is called.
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
 * One row per phone number; the selected row carries a mark at its right.
 */
public class LvLoginPhoneAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mList;
    private int selectInx;

    public LvLoginPhoneAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Does not refresh rows; the caller notifies the adapter for the mark to move.
     */
    public void setSelectInx(int selectInx) {
        this.selectInx = selectInx;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false keeps the layout's own parameters
            // without adding the row to the list twice.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_login_phone, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.tv_item_phone);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvPhone.setText(mList.get(position));
        // Both branches set the right-hand drawable, so a recycled row that was marked loses the
        // mark when it shows another number. Here 0 means no drawable.
        viewHolder.tvPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                position == selectInx ? R.drawable.shape_selected_mark : 0, 0);
        return convertView;
    }

    class ViewHolder {
        TextView tvPhone;
    }
}
