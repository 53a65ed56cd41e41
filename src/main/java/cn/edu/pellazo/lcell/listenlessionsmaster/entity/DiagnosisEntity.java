/*
 * Serializable holder for one int tag, which reads 0 until it is set.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import java.io.Serializable;

public class DiagnosisEntity implements Serializable {
    int tag;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
