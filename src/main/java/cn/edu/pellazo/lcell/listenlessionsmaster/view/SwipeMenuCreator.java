/*
 * Callback through which a caller fills in the SwipeMenu it is handed.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.view;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
