/*
 * Reads one hasData flag from a skill report response; a missing key leaves it false, and other
 * keys are ignored.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.report;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Whether a lesson's skill report has data (R3).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportSkill implements Serializable {
    private boolean hasData;

    public boolean isHasData() {
        return hasData;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }
}
