/*
 * Lists TeachingDesignSection items as single text rows. In easy mode a row shows the name of the
 * section's first step instead of the section's own name.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike.TeachingDesignSection;

import java.util.List;

public class DesignPageListAdapter extends ArrayAdapter<TeachingDesignSection> {

    private boolean mEasyMode;

    public DesignPageListAdapter(@NonNull Context context, int resource, @NonNull List<TeachingDesignSection> objects,
                                 boolean easyMode) {
        super(context, resource, objects);
        mEasyMode = easyMode;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        String content;

        // 简易模式下显示第一个步骤的名称
        if (mEasyMode) {
            // Easy mode needs each section to have at least one step, or get(0) throws.
            content = getItem(position).getSteps().get(0).getName();
        } else {
            content = getItem(position).getName();
        }

        // A recycled view is reused, and only a missing one is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_design_page_link, parent, false);
        }

        // With no holder, the lookup runs on every bind. The row layout must contain tv_content.
        TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
        tvContent.setText(content);
        return convertView;
    }

}
