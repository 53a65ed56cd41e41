/*
 * The reply shape that VerifyConfig, VerifyCodeStatus and VerifyCodeStatsForResult extend without
 * adding fields. Each field is therefore filled only when the reply for that path carries it, and
 * the rest keep their defaults.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Code {

    private String phone;
    private String success;
    private String code;
    /**
     * A primitive, so a reply without timeout reads as false.
     */
    private boolean timeout;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isTimeout() {
        return timeout;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }
}
