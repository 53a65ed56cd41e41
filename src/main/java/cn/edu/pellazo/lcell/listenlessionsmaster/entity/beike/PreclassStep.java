/*
 * Models one pre-class item, a teaching step whose id selects what the item is: teaching
 * materials, goals, key points or learners' situation. Setting the id also sets the matching
 * display name. The step ids and section ids are hidden from JSON output, while the content, basic
 * score and recommendation reason are written.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * 上课前说明实体,教学目标,重点,教材,学情
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PreclassStep extends BasicStep implements Serializable {

    public static final String UNIT_TYPE = "0";

    /**
     * The four step ids 1 to 4 that setId maps to fixed display names.
     */
    public static final int METERIAL = 1;
    public static final int GOAL = 2;
    public static final int KEYPOINT = 3;
    public static final int SITUATION = 4;

    private String content;

    private int basicScore;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String recommendReason;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getBasicScore() {
        return basicScore;
    }

    public void setBasicScore(int basicScore) {
        this.basicScore = basicScore;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason = recommendReason;
    }

    @JsonIgnore
    @Override
    public int getSectionId() {
        return super.getSectionId();
    }

    @JsonIgnore
    @Override
    public int getId() {
        return super.getId();
    }

    /**
     * Stores the id, then picks the name. For example, setId(2) sets the name to teaching goals.
     * An id outside 1–4, such as 7, matches no case and leaves the earlier name, possibly null. A
     * later setId for ids 1–4 overwrites any name set before it.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        //设置name
        switch (id) {
            case GOAL:
                super.setName("教学目标");
                break;
            case KEYPOINT:
                super.setName("教学重点");
                break;
            case SITUATION:
                super.setName("学情分析");
                break;
            case METERIAL:
                super.setName("教材分析");
                break;
        }
    }
}
