/*
 * Stores one push message in the device's Realm database. It keeps the notice's object fields
 * (type, post, lesson and evaluation ids, part, object content, creator, photo and time) beside
 * the receiver's name and photo, a timestamp and a clicked flag. Each field is reached through a
 * getter and setter, which Realm's generated proxy class overrides on managed objects to read and
 * write the stored values.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import io.realm.RealmObject;

/**
 * A push message kept on the device (Realm) for its user.
 */
public class Message extends RealmObject {
    private int id;
    private String userId;
    private String type;
    private String content;
    private String postId;
    private String lessonId;
    private String evaluationId;
    private String part;
    private String objectContent;
    private String objectCreator;
    private String objectPhoto;
    /**
     * Held as a String here, while the time field below is a long.
     */
    private String objectTime;
    private String receiver;
    private String receiverPhoto;
    /**
     * A primitive long, so a message saved without setTime holds 0.
     */
    private long time;
    /**
     * Defaults to false, so every new message reads as not clicked until setClick(true) is called;
     * the accessors are named isClick and setClick rather than after the field.
     */
    private boolean isClick;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getObjectTime() {
        return objectTime;
    }

    public void setObjectTime(String objectTime) {
        this.objectTime = objectTime;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiverPhoto() {
        return receiverPhoto;
    }

    public void setReceiverPhoto(String receiverPhoto) {
        this.receiverPhoto = receiverPhoto;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        this.isClick = click;
    }
}
