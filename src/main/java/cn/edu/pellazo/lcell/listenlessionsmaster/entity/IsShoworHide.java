/*
 * Serializable holder of one int tag, changed and read only through its accessors.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import java.io.Serializable;

public class IsShoworHide implements Serializable{

    //记录 是 展示状态 还是 隐藏状态
    int tag;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
