/*
 * Presenter contract for recording ST entries one at a time, summarizing them and pushing the
 * result.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.mvp.presenter;

import cn.edu.pellazo.lcell.listenlessionsmaster.mvp.base.IBasePresenter;

public interface ISTScalePresenter extends IBasePresenter{

    void pushST();

    void saveData(String ST,long time);

    void getSummary();
}
