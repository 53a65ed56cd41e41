/*
 * Holds one option of a process scale question as read from JSON: its id, name, a questionId, the
 * share of records that checked it, a checked flag and a secounds count. For example, 3 checks out
 * of 12 records give a count of 0.25.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProcessScaleOption implements Serializable {

    private String id;
    private String name;
    private String questionId;
    /**
     * The share of the records that checked this option, from 0 to 1.
     */
    private float count;
    /**
     * False unless the JSON or setChecked sets it.
     */
    private boolean checked;
    /**
     * 0 when the JSON leaves it out.
     */
    private int secounds;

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

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public float getCount() {
        return count;
    }

    public void setCount(float count) {
        this.count = count;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getSecounds() {
        return secounds;
    }

    public void setSecounds(int secounds) {
        this.secounds = secounds;
    }
}
