/*
 * Holds a process scale read from JSON: its name, type, subject, open and custom flags, creation
 * and update dates, creator, a secounds count and its list of ProcessScaleQuestion, each of which
 * carries ProcessScaleOption entries. The subject and creator may arrive only as ids. restore then
 * resolves them through a ListenContext, so later code can read the full Outline and User objects.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProcessScale implements Serializable {

    private String id;
    private String name;
    private String scaleType;
    private String subjectId;
    /**
     * Null when the JSON gives only subjectId, until restore fills it.
     */
    private Outline subject;
    private boolean open;
    private boolean custom;
    private Date createTime;
    private Date updateTime;
    private String creatorId;
    /**
     * A full User object; null when only creatorId came, until restore sets it.
     */
    private User creator;
    private int secounds;
    /**
     * Null rather than empty when the JSON has no questions.
     */
    private List<ProcessScaleQuestion> question;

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

    public String getScaleType() {
        return scaleType;
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public Outline getSubject() {
        return subject;
    }

    public void setSubject(Outline subject) {
        this.subject = subject;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public int getSecounds() {
        return secounds;
    }

    public void setSecounds(int secounds) {
        this.secounds = secounds;
    }

    public List<ProcessScaleQuestion> getQuestion() {
        return question;
    }

    public void setQuestion(List<ProcessScaleQuestion> question) {
        this.question = question;
    }

    /**
     * Fills the creator and subject from the page context when only their ids came with the scale.
     * Subjects are looked up among the outline codes first, then among the outlines.
     */
    public static void restore(ProcessScale scale, ListenContext context) {
        // Runs only while creator is unset and an id exists, so a creator that is already present
        // is never replaced; whatever findUser returns, null included, is stored. If both creator
        // and subject are already set, context is never touched.
        if (scale.getCreator() == null && scale.getCreatorId() != null) {
            scale.setCreator(context.findUser(scale.getCreatorId()));
        }
        if (scale.getSubject() == null && scale.getSubjectId() != null) {
            Outline subject = context.findOutlineCode(scale.getSubjectId());
            // Example: a subjectId "s1" that is missing from the outline codes falls back to
            // findOutline("s1"); if that also yields null, subject stays null.
            scale.setSubject(subject != null ? subject : context.findOutline(scale.getSubjectId()));
        }
    }
}
