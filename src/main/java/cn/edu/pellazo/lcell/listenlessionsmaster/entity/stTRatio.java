/*
 * Holds one two-level list of strings, filled from JSON through the setter, with unknown fields
 * skipped.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class stTRatio implements Serializable {
    private List<List<String>> stTRatio;

    public List<List<String>> getStTRatio() {
        return stTRatio;
    }

    /**
     * Stores the given list reference; a null argument leaves the field null.
     */
    public void setStTRatio(List<List<String>> stTRatio1) {
        this.stTRatio = stTRatio1;
    }
}
