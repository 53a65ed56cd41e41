package cn.edu.pellazo.lcell.listenlessionsmaster.pen.bean;

import java.util.Date;

/**
 * Start time and duration of one pen-recorded section, kept while the lesson is being taken.
 */
public class RecordTemp {

    private int sectionNumber;
    private Date startTime;
    private long duration;

    public int getSectionNumber() {
        return sectionNumber;
    }

    public void setSectionNumber(int sectionNumber) {
        this.sectionNumber = sectionNumber;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
