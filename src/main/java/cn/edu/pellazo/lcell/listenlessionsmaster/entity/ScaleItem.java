/*
 * Builds a tree of scale items read from JSON. Each item has an id, name, scaleId, score, type,
 * parentId and parentName, and its children are ScaleItem themselves, nested to whatever depth the
 * JSON gives.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScaleItem implements Serializable {

    private String id;
    private String name;
    private String scaleId;
    private int score;
    private String parentId;
    private String parentName;
    private int type;
    /**
     * Null, not empty, for an item whose JSON has no children, so a leaf and a missing list look
     * the same.
     */
    private List<ScaleItem> children;

    /**
     * Used by Jackson; every field starts null or 0.
     */
    public ScaleItem() {
    }

    /**
     * Name only: id, scaleId and children stay null, and score and type stay 0.
     */
    public ScaleItem(String name) {
        this.name = name;
    }

    /**
     * Leaves score and type at 0 and children null.
     */
    public ScaleItem(String id, String name, String scaleId) {
        this.id = id;
        this.name = name;
        this.scaleId = scaleId;
    }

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

    public String getScaleId() {
        return scaleId;
    }

    public void setScaleId(String scaleId) {
        this.scaleId = scaleId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ScaleItem> getChildren() {
        return children;
    }

    public void setChildren(List<ScaleItem> children) {
        this.children = children;
    }
}
