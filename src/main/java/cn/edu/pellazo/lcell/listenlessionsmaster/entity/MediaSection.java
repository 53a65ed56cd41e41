/*
 * Serializable holder for a list of CourseRecordSection items, whose toString prints the list
 * through each section's own toString.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import java.io.Serializable;
import java.util.List;

public class MediaSection implements Serializable{

    private List<CourseRecordSection> sections;

    public List<CourseRecordSection> getSections() {
        return sections;
    }

    public void setSections(List<CourseRecordSection> sections) {
        this.sections = sections;
    }

    @Override
    public String toString() {
        return "MediaSection{" +
                "sections=" + sections +
                '}';
    }
}
