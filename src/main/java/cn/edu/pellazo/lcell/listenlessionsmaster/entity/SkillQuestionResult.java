package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Links one skill question, both by id and as an optional embedded object, to a live classroom
 * record and stores the score given for it. Jackson fills it through setters and skips unknown
 * JSON fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillQuestionResult implements Serializable {

    /**
     * 标识
     */
    private String id;
    /**
     * 问题标识
     */
    private String skillQuestionId;
    /**
     * 问题
     */
    private SkillQuestion skillQuestion;
    /**
     * 实时课堂记录标识
     */
    private String courseRecordId;
    /**
     * 题目分数
     */
    private int score;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSkillQuestionId() {
        return skillQuestionId;
    }

    public void setSkillQuestionId(String skillQuestionId) {
        this.skillQuestionId = skillQuestionId;
    }

    /**
     * The embedded question is set separately from skillQuestionId, and nothing here checks that
     * both refer to the same question.
     */
    public SkillQuestion getSkillQuestion() {
        return skillQuestion;
    }

    public void setSkillQuestion(SkillQuestion skillQuestion) {
        this.skillQuestion = skillQuestion;
    }

    public String getCourseRecordId() {
        return courseRecordId;
    }

    public void setCourseRecordId(String courseRecordId) {
        this.courseRecordId = courseRecordId;
    }

    /**
     * Score is a primitive int, so JSON without a score gives 0, which cannot be told apart from a
     * real zero.
     */
    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
