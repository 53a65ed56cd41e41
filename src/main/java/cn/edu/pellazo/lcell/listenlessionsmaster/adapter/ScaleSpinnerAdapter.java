package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;

import java.util.List;

/**
 * The subjects a process scale can be filed under, for a spinner.
 */
public class ScaleSpinnerAdapter extends SpinnerAdapter {

    public ScaleSpinnerAdapter(Context context, List<Outline> outlines, int padding) {
        super(context, outlines, padding);
    }
}
