/*
 * Stores one evaluation linked to a course record by courseRecordId. It holds three text sections
 * (advantage, discuss, introspection), a scale given as an object and also by scaleId and
 * scaleName, a total score and a list of scores. Each text section also has a thumbed flag and a
 * thumb-up count. Jackson reads it from JSON and skips unknown properties. Every public member is
 * a plain accessor, so no field is derived from another.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Evaluation implements Serializable {

    private String id;
    /**
     * A plain string link to the owning record. No object reference is kept, so loading that
     * record is left to callers.
     */
    private String courseRecordId;
    private String advantage;
    private String discuss;
    private String introspection;
    /**
     * scale, scaleId and scaleName are independent, and setting one does not fill the others.
     * Callers must set each one they need.
     */
    private Scale scale;
    private String scaleId;//量表模板的ID
    private String scaleName;
    /**
     * Stored as set, not summed from scores. With two scores worth 10 and 15, totalScore stays 0
     * until setTotalScore(25) is called.
     */
    private int totalScore;
    private List<Score> scores;
    // thumb
    private boolean advantageThumbed;
    /**
     * Each section pairs a boolean with an int count, and the setters do not link them. Setting
     * advantageThumbed to true leaves advantageThumbUps unchanged.
     */
    private int advantageThumbUps;
    private boolean discussThumbed;
    private int discussThumbUps;
    private boolean introspectionThumbed;
    private int introspectionThumbUps;

    /**
     * 生成id
     */
    private void genetateId() {
        if (this.id == null) {
            this.id = UUID.randomUUID().toString();
        }
    }

    public String getScaleId() {
        return scaleId;
    }

    public void setScaleId(String scaleId) {
        this.scaleId = scaleId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScaleName() {
        return scaleName;
    }

    public void setScaleName(String scaleName) {
        this.scaleName = scaleName;
    }

    public int getDiscussThumbUps() {
        return discussThumbUps;
    }

    public void setDiscussThumbUps(int discussThumbUps) {
        this.discussThumbUps = discussThumbUps;
    }

    public int getIntrospectionThumbUps() {
        return introspectionThumbUps;
    }

    public void setIntrospectionThumbUps(int introspectionThumbUps) {
        this.introspectionThumbUps = introspectionThumbUps;
    }

    public boolean isAdvantageThumbed() {
        return advantageThumbed;
    }

    public void setAdvantageThumbed(boolean advantageThumbed) {
        this.advantageThumbed = advantageThumbed;
    }

    public int getAdvantageThumbUps() {
        return advantageThumbUps;
    }

    public void setAdvantageThumbUps(int advantageThumbUps) {
        this.advantageThumbUps = advantageThumbUps;
    }

    public boolean isDiscussThumbed() {
        return discussThumbed;
    }

    public void setDiscussThumbed(boolean discussThumbed) {
        this.discussThumbed = discussThumbed;
    }

    public boolean isIntrospectionThumbed() {
        return introspectionThumbed;
    }

    public void setIntrospectionThumbed(boolean introspectionThumbed) {
        this.introspectionThumbed = introspectionThumbed;
    }

    public Scale getScale() {
        return scale;
    }

    public void setScale(Scale scale) {
        this.scale = scale;
    }


    public String getAdvantage() {
        return advantage;
    }

    public void setAdvantage(String advantage) {
        this.advantage = advantage;
    }

    public String getDiscuss() {
        return discuss;
    }

    public void setDiscuss(String discuss) {
        this.discuss = discuss;
    }

    public String getIntrospection() {
        return introspection;
    }

    public void setIntrospection(String introspection) {
        this.introspection = introspection;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public List<Score> getScores() {
        return scores;
    }

    public void setScores(List<Score> scores) {
        this.scores = scores;
    }

    public String getCourseRecordId() {
        return courseRecordId;
    }

    public void setCourseRecordId(String courseRecordId) {
        this.courseRecordId = courseRecordId;
    }
}
