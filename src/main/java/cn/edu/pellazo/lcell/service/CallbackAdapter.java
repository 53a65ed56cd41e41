/*
 * Leaves onResponse to subclasses and logs each failure at error level, tagged with the concrete
 * subclass's class name.
 */
package cn.edu.pellazo.lcell.service;

import android.util.Log;

public abstract class CallbackAdapter<T> implements Callback<T> {
    private final String tag = getClass().getName();

    @Override
    public void onFailure(ServiceException e) {
        Log.e(tag, e.getMessage(), e);
    }
}
