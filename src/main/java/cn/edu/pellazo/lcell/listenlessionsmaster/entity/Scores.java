/*
 * Holds a total score as text together with a list of per-part scores. Jackson fills it through
 * the no-argument constructor and the setters, and ignoreUnknown lets JSON fields with no matching
 * property be skipped instead of failing the read.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Scores implements Serializable {
    /**
     * The total is kept as a String, so any arithmetic on it needs parsing by the caller.
     */
    String totalScore;
    List<PartScore> partScores;

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public List<PartScore> getPartScores() {
        return partScores;
    }

    public void setPartScores(List<PartScore> partScores) {
        this.partScores = partScores;
    }

    public Scores(String totalScore, List<PartScore> partScores) {
        this.totalScore = totalScore;
        this.partScores = partScores;
    }

    /**
     * Jackson uses this constructor to create the object empty before calling the setters.
     */
    public Scores() {
    }
}
