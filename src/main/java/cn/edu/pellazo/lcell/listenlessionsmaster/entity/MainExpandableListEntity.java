/*
 * Holds display values for one item: an int courseIm plus the strings courseTx, schoolTx,
 * jiaoShiTx and timeTx. The single constructor sets all five together, and there is no no-argument
 * constructor, so each instance starts complete. The setters change single values later.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import java.io.Serializable;

/**
 *MainExpandableList的Item条目
 */

public class MainExpandableListEntity implements Serializable {
    /**
     * Stored as an int, not text, and returned unchanged; nothing here checks its value.
     */
    private int courseIm;
    private String courseTx;
    private String schoolTx;
    private String jiaoShiTx;
    private String timeTx;

    public MainExpandableListEntity(int courseIm, String courseTx, String schoolTx, String jiaoShiTx, String timeTx) {
        this.courseIm = courseIm;
        this.courseTx = courseTx;
        this.schoolTx = schoolTx;
        this.jiaoShiTx = jiaoShiTx;
        this.timeTx = timeTx;
    }


    public int getCourseIm() {
        return courseIm;
    }

    public void setCourseIm(int courseIm) {
        this.courseIm = courseIm;
    }

    public String getCourseTx() {
        return courseTx;
    }

    public void setCourseTx(String courseTx) {
        this.courseTx = courseTx;
    }

    public String getSchoolTx() {
        return schoolTx;
    }

    public void setSchoolTx(String schoolTx) {
        this.schoolTx = schoolTx;
    }

    public String getJiaoShiTx() {
        return jiaoShiTx;
    }

    public void setJiaoShiTx(String jiaoShiTx) {
        this.jiaoShiTx = jiaoShiTx;
    }

    public String getTimeTx() {
        return timeTx;
    }

    public void setTimeTx(String timeTx) {
        this.timeTx = timeTx;
    }
}
