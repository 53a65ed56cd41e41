/*
 * Shows one row per ProcessScale, holding an open or private badge, the creator's avatar, the
 * scale name, the subject name and a creation time. Each bind resets most fields, so a recycled
 * row does not keep values from its earlier position. Avatars load through Glide, with a default
 * user image as placeholder and as fallback. The creation-time field is visible only for custom
 * scales. The ListenContext constructor argument is not kept.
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
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.CircleImageView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;

public class ProcessAdapter extends BaseAdapter {
    private List<ProcessScale> listScale;
    private Context context;

    /**
     * Stores the given list reference; later changes to that list show up once the adapter is
     * notified.
     */
    public ProcessAdapter(Context context, List<ProcessScale> listMaps, ListenContext listenContext) {
        this.context = context;
        this.listScale = listMaps;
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up once per inflated row and cached in the tag; recycled rows reuse the
        // holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.process_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.iv = (CircleImageView) convertView.findViewById(R.id.iv);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvSubject = (TextView) convertView.findViewById(R.id.tv_subject);
            viewHolder.tvOpen = (TextView) convertView.findViewById(R.id.tv_open);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ProcessScale processScale = listScale.get(position);
        // Both the label and its background drawable are set in each branch, so they always match
        // the current scale.
        if (processScale.isOpen()) {
            viewHolder.tvOpen.setText("公开");
            viewHolder.tvOpen.setBackground(context.getResources().getDrawable(R.drawable.main_cr_bc_modebg));
        } else {
            viewHolder.tvOpen.setText("私密");
            viewHolder.tvOpen.setBackground(context.getResources().getDrawable(R.drawable.main_cr_jy_modebg));
        }
        // The photo is loaded only when the creator and its medium photo exist. Otherwise the
        // default image is shown.
        if (processScale.getCreator() != null && processScale.getCreator().getPhotoMedium() != null) {
            // The default user image doubles as placeholder while loading and as the image shown
            // if the load fails.
            Glide.with(context).load(processScale.getCreator().getPhotoMedium()).placeholder(R.drawable.ic_default_user).error(R.drawable.ic_default_user).into(viewHolder.iv);
        } else {
            // The default image is still loaded through Glide, so any pending request on this
            // recycled view is replaced.
            Glide.with(context).load(R.drawable.ic_default_user).into(viewHolder.iv);
        }
        // Null and empty names both produce an empty label, clearing any text left from a recycled
        // row.
        if (processScale.getName() != null && !processScale.getName().equals("")) {
            viewHolder.tvName.setText(processScale.getName());
        } else {
            viewHolder.tvName.setText("");
        }
        // A missing subject or a subject with no name gives an empty label.
        if (processScale.getSubject() != null && processScale.getSubject().getName() != null) {
            viewHolder.tvSubject.setText(processScale.getSubject().getName());
        } else {
            viewHolder.tvSubject.setText("");
        }
        if (!processScale.isCustom()) {
            // INVISIBLE keeps the space of the time field for non-custom scales, so every row has
            // the same layout.
            viewHolder.tvTime.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.tvTime.setVisibility(View.VISIBLE);
        }
        // With the pattern yyyy-MM-dd HH:mm:ss the time shows a 24-hour clock with seconds. When
        // createTime is null, the text is left as it was, which on a recycled row is the previous
        // row's time.
        if (processScale.getCreateTime() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            viewHolder.tvTime.setText(sdf.format(processScale.getCreateTime()));
        }

        return convertView;
    }

    /**
     * Filled once per inflated row and stored in the row's tag.
     */
    class ViewHolder {
        private ImageView ivHuifu;
        private TextView tvName;
        private TextView tvSubject;
        private TextView tvOpen;
        private TextView tvTime;
        private CircleImageView iv;
    }
}
