/*
 * Binds a list of Scale entities to rows inflated from scale_item_layout, one row per list
 * element. getView reuses recycled rows through a ViewHolder kept in the view's tag. It then fills
 * the type tag, name, subject, open label and creation time from the Scale at that position. The
 * list is stored by reference, so later changes to it appear once the list view redraws.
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
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Scale;

import java.text.SimpleDateFormat;
import java.util.List;

public class ScaleAdapter extends BaseAdapter {
    private List<Scale> listScale;
    private Context context;

    /**
     * The context is used both to inflate rows and to load drawables. listScale must be non-null
     * because getCount calls size on it.
     */
    public ScaleAdapter(Context context, List<Scale> listScale, ListenContext ListenCont) {
        super();
        this.context = context;
        this.listScale = listScale;

    }

    @Override
    public int getCount() {
        return listScale.size();
    }

    @Override
    public Object getItem(int position) {
        return listScale.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are looked up once. setTag stores the holder so later reuse skips findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.scale_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTag = (TextView) convertView.findViewById(R.id.tv_tag);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvSubject = (TextView) convertView.findViewById(R.id.tv_subject);
            viewHolder.tvOpen = (TextView) convertView.findViewById(R.id.tv_open);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Scale scale = listScale.get(position);

        // Every bind hides the open label here. The branch below still sets its text and
        // background, so showing it needs only a visibility change.
        viewHolder.tvOpen.setVisibility(View.GONE);
        //是否公开
        if (scale.isOpen()) {
            viewHolder.tvOpen.setText("公开");
            viewHolder.tvOpen.setBackground(context.getResources().getDrawable(R.drawable.main_cr_bc_modebg));

        } else {
            viewHolder.tvOpen.setText("私密");
            viewHolder.tvOpen.setBackground(context.getResources().getDrawable(R.drawable.main_cr_jy_modebg));
        }

        //是否自定义量表
        if (scale.isCustom()) {
            viewHolder.tvTag.setText("自定义");
            viewHolder.tvTag.setBackground(context.getResources().getDrawable(R.drawable.scale_tv_bgnew));
        } else {
            viewHolder.tvTag.setText("系统");
            viewHolder.tvTag.setBackground(context.getResources().getDrawable(R.drawable.scale_tv_bg));
        }
        //量表名称
        if (scale.getName() != null && !scale.getName().equals("")) {
            viewHolder.tvName.setText(scale.getName());
        } else {
            viewHolder.tvName.setText("");
        }
        //所属学科
        if (scale.getSubject() != null && scale.getSubject().getName() != null) {
            viewHolder.tvSubject.setText(scale.getSubject().getName());
        } else {
            viewHolder.tvSubject.setText("");
        }

        // System scales keep the time view's space with INVISIBLE rather than GONE. The else
        // branch restores visibility on rows recycled from a system scale.
        if (!scale.isCustom()){
            //系统量表隐藏时间
            viewHolder.tvTime.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.tvTime.setVisibility(View.VISIBLE);
        }

        //创建时间
        if (scale.getCreateTime() != null) {
            // A new formatter is built on each bind. The pattern pads every field to two digits
            // (four for the year) and uses a 24-hour clock, so 9:05:03 in the evening shows as
            // 21:05:03.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            viewHolder.tvTime.setText(sdf.format(scale.getCreateTime()));
        } else {
            viewHolder.tvTime.setText("");
        }
        return convertView;
    }

    /**
     * Holds the row's child views found once at inflation, so binding a recycled row needs no
     * lookups.
     */
    class ViewHolder {
        private TextView tvName;
        private TextView tvTag;
        private TextView tvTime;
        private TextView tvSubject;
        private TextView tvOpen;
        private ImageView ivHuifu;
    }

}
