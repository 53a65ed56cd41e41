package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

/**
 * Posted on the EventBus with the horizontal scroll of a note row, so that its header can follow.
 */
public class CheckListViewShowEntity {

    private int scrollX;

    public CheckListViewShowEntity(int scrollX) {
        this.scrollX = scrollX;
    }

    public int getScrollX() {
        return scrollX;
    }
}
