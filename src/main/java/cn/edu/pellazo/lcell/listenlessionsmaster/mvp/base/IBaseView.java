/*
 * Common feedback calls each MVP screen offers: a loading indicator, its dismissal, and short hint
 * messages.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.mvp.base;

import android.support.annotation.StringRes;

public interface IBaseView {
    void showLoading(String hint);

    void showLoading();

    void showErrorHint(String errHint);

    void hindLoading();

    void showHint(String hint);

    void showHint(@StringRes int hintRes);
}
