/*
 * View contract with a single callback, invoked once a submitted scale has been stored.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.mvp.View;

import cn.edu.pellazo.lcell.listenlessionsmaster.mvp.base.IBaseView;

public interface IFlandersIView extends IBaseView{
    void subSuccess();

}
