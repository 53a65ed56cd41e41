/*
 * Binds a knowledge object's shared fields from JSON through its setters and drops unknown keys;
 * as a Serializable class, it relies on User and Date being Serializable too, which both are.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.icell;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Entity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * What every kind of recorded knowledge object shares: id, title, creator and creation time.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ko implements Entity<String>, Serializable {

    private String id;
    private String title;
    /**
     * Kept as text exactly as the JSON gives it; nothing here parses it into a number or a
     * duration.
     */
    private String learningTime;
    private User creator;
    private Date createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLearningTime() {
        return learningTime;
    }

    public void setLearningTime(String learningTime) {
        this.learningTime = learningTime;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    /**
     * Returns the stored Date itself, so changing the returned object changes this Ko as well.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
