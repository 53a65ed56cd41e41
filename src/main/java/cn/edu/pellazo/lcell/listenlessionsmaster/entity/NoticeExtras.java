/*
 * Carries the extras of a notice as Jackson reads them from JSON: the notice type, the ids of the
 * post, lesson and evaluation it concerns, the part, and the commented object's content, creator,
 * photo and time. Unknown JSON properties are skipped instead of failing the read. Serializable
 * lets a whole instance travel wherever Java serialization is used.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * What a notice is about: the commented object (lesson, reflection or evaluation part) and who wrote it; sent with notices and pushes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoticeExtras implements Serializable {
    /**
     * Left null when the JSON has no such property, and every String field here behaves the same
     * way.
     */
    private String type;
    private String postId;
    private String lessonId;
    private String evaluationId;
    private String part;
    private String objectContent;
    private String objectCreator;
    private String objectPhoto;
    /**
     * A long here, unlike the String objectTime in Message; a missing value reads as 0, as does
     * time below.
     */
    private long objectTime;
    private long time;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getEvaluationId() {
        return evaluationId;
    }

    public void setEvaluationId(String evaluationId) {
        this.evaluationId = evaluationId;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getObjectContent() {
        return objectContent;
    }

    public void setObjectContent(String objectContent) {
        this.objectContent = objectContent;
    }

    public String getObjectCreator() {
        return objectCreator;
    }

    public void setObjectCreator(String objectCreator) {
        this.objectCreator = objectCreator;
    }

    public String getObjectPhoto() {
        return objectPhoto;
    }

    public void setObjectPhoto(String objectPhoto) {
        this.objectPhoto = objectPhoto;
    }

    public long getObjectTime() {
        return objectTime;
    }

    public void setObjectTime(long objectTime) {
        this.objectTime = objectTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
