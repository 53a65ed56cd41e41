/*
 * Plain holder of six String ids, periodId, subjectId, publisherId, semesterId, shengId and shiId,
 * each null until its setter is called.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

/**
 * Carries no Jackson annotation and is not Serializable; each getter returns exactly what the
 * matching setter last stored, with no check on empty or null ids.
 */
public class OutlingIdEntity {

    private String periodId;
    private String subjectId;
    private String publisherId;
    private String semesterId;
    private String shengId;
    private String shiId;

    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getSemesterId() {
        return semesterId;
    }

    public void setSemesterId(String semesterId) {
        this.semesterId = semesterId;
    }

    public String getShengId() {
        return shengId;
    }

    public void setShengId(String shengId) {
        this.shengId = shengId;
    }

    public String getShiId() {
        return shiId;
    }

    public void setShiId(String shiId) {
        this.shiId = shiId;
    }
}
