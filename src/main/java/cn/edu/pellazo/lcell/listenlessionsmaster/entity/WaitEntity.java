/*
 * Pairs a course record with an invite in one serializable object that Jackson fills through
 * setters, skipping unknown JSON fields. Either part stays null when the JSON omits it.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WaitEntity implements Serializable {

    private CourseRecord courseRecord;
    private Invite invite;

    public CourseRecord getCourseRecord() {
        return courseRecord;
    }

    public void setCourseRecord(CourseRecord courseRecord) {
        this.courseRecord = courseRecord;
    }

    public Invite getInvite() {
        return invite;
    }

    public void setInvite(Invite invite) {
        this.invite = invite;
    }
}
