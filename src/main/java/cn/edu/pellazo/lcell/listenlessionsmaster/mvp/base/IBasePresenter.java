/*
 * Presenter contract; the base activity calls detachView when it is destroyed.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.mvp.base;

public interface IBasePresenter {
    void detachView();
}
