/*
 * Holds a tree of scores read from JSON. Each entry carries a scaleItemId, item name, parent item
 * id and name, an int score and child Score entries, matching the field shape of ScaleItem under
 * item-prefixed names.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Score implements Serializable {

    private String scaleItemId;
    private String itemName;
    private String itemParentId;
    private String itemParentName;
    /**
     * 0 when the JSON omits it, so an unscored entry and a score of 0 read alike.
     */
    private int score;
    /**
     * Null, not empty, when an entry has no children; nesting goes as deep as the JSON.
     */
    private List<Score> children;

    public String getScaleItemId() {
        return scaleItemId;
    }

    public void setScaleItemId(String scaleItemId) {
        this.scaleItemId = scaleItemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemParentId() {
        return itemParentId;
    }

    public void setItemParentId(String itemParentId) {
        this.itemParentId = itemParentId;
    }

    public String getItemParentName() {
        return itemParentName;
    }

    public void setItemParentName(String itemParentName) {
        this.itemParentName = itemParentName;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public List<Score> getChildren() {
        return children;
    }

    public void setChildren(List<Score> children) {
        this.children = children;
    }
}
