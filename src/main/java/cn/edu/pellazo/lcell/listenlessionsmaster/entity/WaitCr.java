/*
 * Wraps a single integer tag in a serializable object, with a plain getter and setter.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import java.io.Serializable;

public class WaitCr implements Serializable {
    int tag;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
