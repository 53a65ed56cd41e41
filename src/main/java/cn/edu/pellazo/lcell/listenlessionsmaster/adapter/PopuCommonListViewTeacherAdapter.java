/*
 * Gives TextRowAdapter the text Util.getUserName returns for each User, so both the picker row and
 * the text read back from it are that name. The list must not be null.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;

import java.util.List;

/**
 * One text row per teacher, showing the name to show.
 */
public class PopuCommonListViewTeacherAdapter extends TextRowAdapter<User> {

    public PopuCommonListViewTeacherAdapter(List<User> items, Context context) {
        super(items, context);
    }

    @Override
    String text(User item) {
        return Util.getUserName(item);
    }
}
