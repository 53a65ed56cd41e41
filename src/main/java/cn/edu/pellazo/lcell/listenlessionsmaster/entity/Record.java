/*
 * Holds one record as read from JSON: its id, name, duration and start time, a list of Media, a
 * set of free-text fields, two int codes, a show flag and a settingId. Unknown JSON properties are
 * ignored. Serializable lets an instance be passed whole wherever Java serialization is used.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Record implements Serializable {

    private String id;
    private String name;
    /**
     * Primitive, so a missing duration reads as 0, as do emotionLabel and distinguishStep below; a
     * missing value then cannot be told apart from an explicit 0.
     */
    private long duration;
    /**
     * Null when the JSON has no startTime.
     */
    private Date startTime;
    /**
     * Null rather than empty when the JSON gives no media; PostMediaNew sends lists of the same
     * Media type.
     */
    private List<Media> media;
    /**
     * This and each text field after it holds null, not an empty string, when its property is
     * missing from the JSON.
     */
    private String teacherActivity;
    private String studentActivity;
    private String interact;
    private String rethink;
    private String mediaInfo;
    private String activityResource;
    private String teachingGenerate;
    private String emotionKeyWord;
    private int emotionLabel;
    private int distinguishStep;
    /**
     * Mapped to the JSON property show through isShow and setShow; false when absent.
     */
    private boolean show;
    private String settingId;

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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public List<Media> getMedia() {
        return media;
    }

    public void setMedia(List<Media> media) {
        this.media = media;
    }

    public String getTeacherActivity() {
        return teacherActivity;
    }

    public void setTeacherActivity(String teacherActivity) {
        this.teacherActivity = teacherActivity;
    }

    public String getStudentActivity() {
        return studentActivity;
    }

    public void setStudentActivity(String studentActivity) {
        this.studentActivity = studentActivity;
    }

    public String getInteract() {
        return interact;
    }

    public void setInteract(String interact) {
        this.interact = interact;
    }

    public String getRethink() {
        return rethink;
    }

    public void setRethink(String rethink) {
        this.rethink = rethink;
    }

    public String getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(String mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public String getActivityResource() {
        return activityResource;
    }

    public void setActivityResource(String activityResource) {
        this.activityResource = activityResource;
    }

    public String getTeachingGenerate() {
        return teachingGenerate;
    }

    public void setTeachingGenerate(String teachingGenerate) {
        this.teachingGenerate = teachingGenerate;
    }

    public String getEmotionKeyWord() {
        return emotionKeyWord;
    }

    public void setEmotionKeyWord(String emotionKeyWord) {
        this.emotionKeyWord = emotionKeyWord;
    }

    public int getEmotionLabel() {
        return emotionLabel;
    }

    public void setEmotionLabel(int emotionLabel) {
        this.emotionLabel = emotionLabel;
    }

    public int getDistinguishStep() {
        return distinguishStep;
    }

    public void setDistinguishStep(int distinguishStep) {
        this.distinguishStep = distinguishStep;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getSettingId() {
        return settingId;
    }

    public void setSettingId(String settingId) {
        this.settingId = settingId;
    }
}
