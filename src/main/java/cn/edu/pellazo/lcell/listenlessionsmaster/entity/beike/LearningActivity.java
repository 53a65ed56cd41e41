package cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The learning activity a step uses; the step also holds its id as learningActivityId.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LearningActivity implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
