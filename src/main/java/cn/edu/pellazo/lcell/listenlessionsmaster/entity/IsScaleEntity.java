/*
 * Serializable wrapper around a single int tag; it has no logic beyond its accessors.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import java.io.Serializable;

public class IsScaleEntity implements Serializable{
    int tag;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
