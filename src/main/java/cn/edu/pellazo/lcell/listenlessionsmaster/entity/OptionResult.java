/*
 * Jackson-read result made of a list of option strings, a seconds count and a problemRecords
 * string, with unknown JSON properties ignored.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OptionResult implements Serializable {

    /**
     * Null, not an empty list, when the JSON has no options; seconds then defaults to 0.
     */
    private List<String> options;
    private int seconds;
    private String problemRecords;

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public String getProblemRecords() {
        return problemRecords;
    }

    public void setProblemRecords(String problemRecords) {
        this.problemRecords = problemRecords;
    }
}
