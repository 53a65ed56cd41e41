/*
 * Holds one question of a process scale as read from JSON: its id, name, a lable text, the
 * processScaleId it carries and its list of ProcessScaleOption.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProcessScaleQuestion implements Serializable {

    private String id;
    private String name;
    /**
     * The JSON property is lable, spelled as in the getter and setter, so a property named label
     * would be dropped by the ignore-unknown rule.
     */
    private String lable;
    private String processScaleId;
    /**
     * Null, not empty, when the JSON has no options.
     */
    private List<ProcessScaleOption> options;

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

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getProcessScaleId() {
        return processScaleId;
    }

    public void setProcessScaleId(String processScaleId) {
        this.processScaleId = processScaleId;
    }

    public List<ProcessScaleOption> getOptions() {
        return options;
    }

    public void setOptions(List<ProcessScaleOption> options) {
        this.options = options;
    }
}
