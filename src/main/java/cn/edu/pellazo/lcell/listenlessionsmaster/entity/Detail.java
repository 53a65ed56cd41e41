/*
 * Bundles a listenId, a byName, a beiKeId, a Notes object and an Evaluate object into a
 * serializable bean. Jackson reads it and ignores unknown JSON properties. Values come in either
 * through the full constructor or through setters, and toString prints all five fields.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Detail implements Serializable {

    private String listenId;
    private String byName;
    private String beiKeId;
    private Notes notes;
    private Evaluate evaluate;

    public String getListenId() {
        return listenId;
    }

    public void setListenId(String listenId) {
        this.listenId = listenId;
    }

    public String getByName() {
        return byName;
    }

    public void setByName(String byName) {
        this.byName = byName;
    }

    public String getBeiKeId() {
        return beiKeId;
    }

    public void setBeiKeId(String beiKeId) {
        this.beiKeId = beiKeId;
    }

    public Notes getNotes() {
        return notes;
    }

    public void setNotes(Notes notes) {
        this.notes = notes;
    }

    public Evaluate getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(Evaluate evaluate) {
        this.evaluate = evaluate;
    }

    /**
     * The no-argument constructor lets Jackson create an empty instance and then fill it through
     * the setters. All fields start null.
     */
    public Detail() {
    }

    /**
     * Stores the five arguments as given with no null checks, so a null notes or evaluate stays
     * null.
     */
    public Detail(String listenId, String byName, String beiKeId, Notes notes, Evaluate evaluate) {
        this.listenId = listenId;
        this.byName = byName;
        this.beiKeId = beiKeId;
        this.notes = notes;
        this.evaluate = evaluate;
    }

    @Override
    public String toString() {
        return "Detail{" +
                "listenId='" + listenId + '\'' +
                ", byName='" + byName + '\'' +
                ", beiKeId='" + beiKeId + '\'' +
                ", notes=" + notes +
                ", evaluate=" + evaluate +
                '}';
    }
}
