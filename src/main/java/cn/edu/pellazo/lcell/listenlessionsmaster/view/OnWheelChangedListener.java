package cn.edu.pellazo.lcell.listenlessionsmaster.view;

/**
 * Told each time a WheelView's current item changes, with the old and the new index.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
