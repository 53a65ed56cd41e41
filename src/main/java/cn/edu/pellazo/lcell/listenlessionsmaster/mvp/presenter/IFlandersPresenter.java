/*
 * Presenter contract for a screen that hands a finished process scale over for storing in the
 * shared record.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.mvp.presenter;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.mvp.base.IBasePresenter;

public interface IFlandersPresenter extends IBasePresenter{
    void submit(ProcessScale scale);
}
