package cn.edu.pellazo.lcell.listenlessionsmaster.mvp.base;

/**
 * A presenter holding its view until the screen goes away.
 */
public class BasePresenter<V extends IBaseView> implements IBasePresenter {
    private V view;

    public BasePresenter(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}
