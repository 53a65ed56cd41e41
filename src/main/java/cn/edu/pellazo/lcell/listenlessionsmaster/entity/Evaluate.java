/*
 * Holds one evaluation's id, three text fields and a Scores object as a serializable bean. Jackson
 * reads it and ignores unknown JSON properties.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Evaluate implements Serializable {

    String id;
    String advantage;
    String discussiong;
    String selfThink;
    Scores scores;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdvantage() {
        return advantage;
    }

    public void setAdvantage(String advantage) {
        this.advantage = advantage;
    }

    public String getDiscussiong() {
        return discussiong;
    }

    public void setDiscussiong(String discussiong) {
        this.discussiong = discussiong;
    }

    public String getSelfThink() {
        return selfThink;
    }

    public void setSelfThink(String selfThink) {
        this.selfThink = selfThink;
    }

    public Scores getScores() {
        return scores;
    }

    public void setScores(Scores scores) {
        this.scores = scores;
    }

    /**
     * Assigns all five fields as given. The fields are package-private, so classes in this package
     * can also read or change them without going through the accessors.
     */
    public Evaluate(String id, String advantage, String discussiong, String selfThink, Scores scores) {
        this.id = id;
        this.advantage = advantage;
        this.discussiong = discussiong;
        this.selfThink = selfThink;
        this.scores = scores;
    }

    /**
     * No-argument constructor for Jackson, which builds an empty instance and then calls the
     * setters. Every field starts null.
     */
    public Evaluate() {
    }
}
