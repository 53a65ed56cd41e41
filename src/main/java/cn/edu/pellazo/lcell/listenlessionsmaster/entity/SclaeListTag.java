/*
 * Plain holder, with no Jackson annotation, of an int tag, one Outline and a list of Outline.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import java.util.List;

public class SclaeListTag {

    /**
     * 0 until setTag is called; outline and list likewise stay null until set.
     */
    private int tag;
    private Outline outline;
    private List<Outline> list;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public Outline getOutline() {
        return outline;
    }

    public void setOutline(Outline outline) {
        this.outline = outline;
    }

    public List<Outline> getList() {
        return list;
    }

    public void setList(List<Outline> list) {
        this.list = list;
    }
}
