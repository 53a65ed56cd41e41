/*
 * Reads one hasData flag from a TPACK report response; a missing key leaves it false, and other
 * keys are ignored.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.report;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Whether a lesson's TPACK report has data (R4).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportTpack implements Serializable {
    private boolean hasData;

    public boolean isHasData() {
        return hasData;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }
}
