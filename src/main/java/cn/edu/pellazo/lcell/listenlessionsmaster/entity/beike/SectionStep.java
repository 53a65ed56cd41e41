/*
 * Describes one step inside a teaching design section: teacher support, student activity,
 * resources, remarks, a basic score, an optional recommendation reason, and a linked learning
 * activity given by id and as an object. The step is the child side of the Jackson reference pair
 * whose parent is TeachingDesignSection.steps. The section link is therefore not written out, and
 * it is restored when a section is read with its steps.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SectionStep extends BasicStep implements Serializable {

    /**
     * Back side of the reference pair; it is not written to JSON. When a TeachingDesignSection is
     * read with its steps list, Jackson sets this field on each step to that section.
     */
    @JsonBackReference
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private TeachingDesignSection section;

    private String teacherSupport;

    private String studentActivity;

    private String activityResource;

    private String activityRemark;

    private int basicScore;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String recommendReason;

    /**
     * learningActivityId and activity are stored separately, and nothing here checks that they
     * name the same activity.
     */
    private String learningActivityId;
    private String stepContent;
    private LearningActivity activity;

    public SectionStep() {
    }

    /**
     * Sets only the four text fields; key, ids, section and scores stay unset, so genetateId still
     * needs revision, section and step ids.
     */
    public SectionStep(String teacherSupport, String studentActivity, String activityResource, String activityRemark) {
        this.teacherSupport = teacherSupport;
        this.studentActivity = studentActivity;
        this.activityResource = activityResource;
        this.activityRemark = activityRemark;
    }

    public LearningActivity getActivity() {
        return activity;
    }

    public void setActivity(LearningActivity activity) {
        this.activity = activity;
    }

    public String getStepContent() {
        return stepContent;
    }

    public void setStepContent(String stepContent) {
        this.stepContent = stepContent;
    }

    public String getLearningActivityId() {
        return learningActivityId;
    }

    public void setLearningActivityId(String learningActivityId) {
        this.learningActivityId = learningActivityId;
    }

    public TeachingDesignSection getSection() {
        return section;
    }

    public void setSection(TeachingDesignSection section) {
        this.section = section;
    }

    /**
     * Hidden from JSON output; the section link comes through the back reference.
     */
    @JsonIgnore
    @Override
    public int getSectionId() {
        return super.getSectionId();
    }

    public String getTeacherSupport() {
        return teacherSupport;
    }

    public void setTeacherSupport(String teacherSupport) {
        this.teacherSupport = teacherSupport;
    }

    public String getStudentActivity() {
        return studentActivity;
    }

    public void setStudentActivity(String studentActivity) {
        this.studentActivity = studentActivity;
    }

    public String getActivityResource() {
        return activityResource;
    }

    public void setActivityResource(String activityResource) {
        this.activityResource = activityResource;
    }

    public String getActivityRemark() {
        return activityRemark;
    }

    public void setActivityRemark(String activityRemark) {
        this.activityRemark = activityRemark;
    }

    public int getBasicScore() {
        return basicScore;
    }

    public void setBasicScore(int basicScore) {
        this.basicScore = basicScore;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason = recommendReason;
    }

    /**
     * The section is printed with TeachingDesignSection's toString, which that class does not
     * override, so it appears as class name and hash and does not recurse. Activity and the
     * inherited id, name and key are not printed.
     */
    @Override
    public String toString() {
        return "SectionStep{" +
                "section=" + section +
                ", teacherSupport='" + teacherSupport + '\'' +
                ", studentActivity='" + studentActivity + '\'' +
                ", activityResource='" + activityResource + '\'' +
                ", activityRemark='" + activityRemark + '\'' +
                ", basicScore=" + basicScore +
                ", recommendReason='" + recommendReason + '\'' +
                ", learningActivityId='" + learningActivityId + '\'' +
                ", stepContent='" + stepContent + '\'' +
                '}';
    }
}
