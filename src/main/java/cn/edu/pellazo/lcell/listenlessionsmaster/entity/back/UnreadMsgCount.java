/*
 * Holds unread message counts for four categories, filled from JSON with unknown fields skipped.
 * The types differ: Audit is a long, Verification is text, and System and Notice are ints.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.back;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UnreadMsgCount implements Serializable {

    private long Audit;
    private String Verification;
    /**
     * Because this field is named System, the bare name System inside this class means this int,
     * so java.lang.System must be written fully qualified here.
     */
    private int System;
    private int Notice;

    public long getAudit() {
        return Audit;
    }

    public void setAudit(long audit) {
        Audit = audit;
    }

    public String getVerification() {
        return Verification;
    }

    public void setVerification(String verification) {
        Verification = verification;
    }

    public int getSystem() {
        return System;
    }

    public void setSystem(int system) {
        System = system;
    }

    public int getNotice() {
        return Notice;
    }

    public void setNotice(int notice) {
        Notice = notice;
    }
}
