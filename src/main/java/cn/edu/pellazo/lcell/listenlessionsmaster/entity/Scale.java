/*
 * Holds a scale as read from JSON: its id, name, custom and open flags, a numeric subject id with
 * its Outline, a list of ScaleItem, a creation date, a creator and a totalNum count. Unlike
 * ProcessScale, subjectId here is a long.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Scale implements Serializable {

    private String id;
    private String name;
    private boolean custom;
    private boolean open;
    /**
     * A long, so a missing subjectId reads as 0.
     */
    private long subjectId;
    private Outline subject;
    private List<ScaleItem> scaleItems;
    private Date createTime;
    /**
     * A full nested User; null when absent.
     */
    private User creator;
    private int totalNum;

    /**
     * Jackson builds instances through this constructor, which leaves scaleItems null; it stays
     * null when the JSON has no scaleItems.
     */
    public Scale() {
    }

    /**
     * A scale with an empty item list, ready to have items added.
     */
    public Scale(String id, String name, long subjectId) {
        this.id = id;
        this.name = name;
        this.subjectId = subjectId;
        // Only this constructor starts the list empty, so getScaleItems().add(...) works straight
        // away; for example, new Scale("1", "A", 5L) has zero items, custom and open false and
        // totalNum 0.
        this.scaleItems = new ArrayList<ScaleItem>();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(long subjectId) {
        this.subjectId = subjectId;
    }

    public Outline getSubject() {
        return subject;
    }

    public void setSubject(Outline subject) {
        this.subject = subject;
    }

    public List<ScaleItem> getScaleItems() {
        return scaleItems;
    }

    public void setScaleItems(List<ScaleItem> scaleItems) {
        this.scaleItems = scaleItems;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
}
