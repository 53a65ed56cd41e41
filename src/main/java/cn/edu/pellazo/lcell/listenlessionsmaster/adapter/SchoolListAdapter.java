/*
 * Gives TextRowAdapter each School's name as its row text, so the picked row reads back as that
 * name. The list must not be null.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.School;

import java.util.List;

/**
 * One text row per school, showing its name.
 */
public class SchoolListAdapter extends TextRowAdapter<School> {

    public SchoolListAdapter(List<School> items, Context context) {
        super(items, context);
    }

    @Override
    String text(School item) {
        return item.getName();
    }
}
