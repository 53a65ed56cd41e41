package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;

import java.util.List;

/**
 * Process scales found by name, shown as in the scale list (they come restored from their page).
 */
public class SearchProcessAdapter extends ProcessAdapter {

    public SearchProcessAdapter(Context context, List<ProcessScale> scales) {
        super(context, scales, null);
    }
}
