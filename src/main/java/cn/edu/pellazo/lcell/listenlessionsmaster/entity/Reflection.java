/*
 * Keeps a reflection's text, creation date and creator as read from JSON, ignoring unknown
 * properties.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * The teacher's reflection on a lesson (GET/POST /shangke/lessons/{id}/reflection).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Reflection implements Serializable {
    /**
     * Null when the JSON has no content.
     */
    private String content;
    private Date createTime;
    /**
     * A whole User object rather than an id, so the JSON must nest the creator; null when absent.
     */
    private User creator;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }
}
