/*
 * Places a Question at a string position under a La. The three-argument constructor gives it a
 * fresh random UUID id, while the no-argument one leaves the id null for Jackson or setId to fill.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.icell;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TestQuestion {
    /**
     * Called only from the three-argument constructor, so each object built that way gets a new
     * random id.
     */
    private void genetateId() {
        this.id = UUID.randomUUID().toString();
    }

	private String id;
	/**
	 * Neither constructor sets this, so it stays null until setValue runs.
	 */
	private Integer value;
    public TestQuestion(La la, Question question, String position) {
        this.genetateId();
        this.la = la;
        this.question = question;
        this.position = position;
    }
    /**
     * La is neither written nor read as JSON, so a deserialized TestQuestion has a null la until
     * setLa is called.
     */
    @JsonIgnore
    private La la;
    private Question question;
    private String position;

    public TestQuestion() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public La getLa() {
        return la;
    }

    public void setLa(La la) {
        this.la = la;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String positon) {
        this.position = positon;
    }

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

}
