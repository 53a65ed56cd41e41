/*
 * Reads the success and timeout flags from a JSON result; both are primitives, so a key the server
 * omits leaves false rather than null.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.back;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SuccessEntity {

    private boolean success;
    private boolean timeout;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isTimeout() {
        return timeout;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }
}
