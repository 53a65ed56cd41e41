/*
 * Gives TextRowAdapter each PopuListEntity's name as its row text. The list is indexed directly,
 * so it must not be null.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.PopuListEntity;

import java.util.List;

/**
 * One text row per PopuListEntity, showing its name.
 */
public class PopuCommonListViewAdapter extends TextRowAdapter<PopuListEntity> {

    public PopuCommonListViewAdapter(List<PopuListEntity> items, Context context) {
        super(items, context);
    }

    @Override
    String text(PopuListEntity item) {
        return item.getName();
    }
}
