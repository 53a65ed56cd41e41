/*
 * A section of a course record: its id and name, the Records under it, and the CourseRecord it
 * carries. It is filled by Jackson with unknown properties skipped and has no logic of its own.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseRecordSection implements Serializable {

    private String id;
    private String name;
    private List<Record> records;
    /**
     * A primitive, so a reply without favored reads as false.
     */
    private boolean favored;
    private String settingId;
    /**
     * An int with no range check here; a missing value reads as 0.
     */
    private int distinguishTache;
    /**
     * Serializing a section also writes this CourseRecord and each Record, so those types must be
     * Serializable too.
     */
    private CourseRecord courseRecord;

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

    public List<Record> getRecords() {
        return records;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    public boolean isFavored() {
        return favored;
    }

    public void setFavored(boolean favored) {
        this.favored = favored;
    }

    public String getSettingId() {
        return settingId;
    }

    public void setSettingId(String settingId) {
        this.settingId = settingId;
    }

    public int getDistinguishTache() {
        return distinguishTache;
    }

    public void setDistinguishTache(int distinguishTache) {
        this.distinguishTache = distinguishTache;
    }

    public CourseRecord getCourseRecord() {
        return courseRecord;
    }

    public void setCourseRecord(CourseRecord courseRecord) {
        this.courseRecord = courseRecord;
    }
}
