/*
 * Read by Jackson with unknown properties skipped, and then completed by restore. A reply may
 * carry only catalogId and designId; restore looks those up in the page's ListenContext and has
 * each CourseRecord resolve its own references from the same context. Call restore after the
 * lesson is read and before anything uses catalog or teachingDesign. Until then those fields hold
 * only what the JSON embedded, which may be null. restore is the only method with logic; the
 * others are plain accessors.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike.TeachingDesign;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A lesson a teacher gives and others listen to (GET /shangke/lessons/{id}): time, place, teacher, textbook outline, the invitations and the records written on it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Lesson implements Serializable {
    private String id;
    /**
     * restore fills neither teacherId nor teacher, so teacher is present only if the JSON embeds
     * it.
     */
    private String teacherId;
    private User teacher;
    private Teacher teacherInfo;
    private Date teachingTime;
    private Date expired;
    private String qrCodeUrl;
    private String teachingAddress;
    private List<Invite> invites;
    /**
     * None of the four Outline fields is touched by restore, so they come only from the JSON.
     */
    private Outline period;
    private Outline subject;
    private Outline publisher;
    private Outline semester;
    /**
     * Whenever catalogId is non-null, restore replaces whatever catalog the JSON embedded.
     */
    private Catalog catalog;
    private String catalogId;
    private String designId;
    /**
     * Filled from designId by restore in the same way catalog is filled from catalogId.
     */
    private TeachingDesign teachingDesign;
    /**
     * restore walks this list and calls restore on each element, so a null element inside it would
     * throw NullPointerException.
     */
    private List<CourseRecord> courseRecords;
    private String score;
    private List<Word> advantages;
    private List<Word> defects;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public User getTeacher() {
        return teacher;
    }

    public void setTeacher(User teacher) {
        this.teacher = teacher;
    }

    public Teacher getTeacherInfo() {
        return teacherInfo;
    }

    public void setTeacherInfo(Teacher teacherInfo) {
        this.teacherInfo = teacherInfo;
    }

    public Date getTeachingTime() {
        return teachingTime;
    }

    public void setTeachingTime(Date teachingTime) {
        this.teachingTime = teachingTime;
    }

    public Date getExpired() {
        return expired;
    }

    public void setExpired(Date expired) {
        this.expired = expired;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public String getTeachingAddress() {
        return teachingAddress;
    }

    public void setTeachingAddress(String teachingAddress) {
        this.teachingAddress = teachingAddress;
    }

    public List<Invite> getInvites() {
        return invites;
    }

    public void setInvites(List<Invite> invites) {
        this.invites = invites;
    }

    public Outline getPeriod() {
        return period;
    }

    public void setPeriod(Outline period) {
        this.period = period;
    }

    public Outline getSubject() {
        return subject;
    }

    public void setSubject(Outline subject) {
        this.subject = subject;
    }

    public Outline getPublisher() {
        return publisher;
    }

    public void setPublisher(Outline publisher) {
        this.publisher = publisher;
    }

    public Outline getSemester() {
        return semester;
    }

    public void setSemester(Outline semester) {
        this.semester = semester;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getDesignId() {
        return designId;
    }

    public void setDesignId(String designId) {
        this.designId = designId;
    }

    public TeachingDesign getTeachingDesign() {
        return teachingDesign;
    }

    public void setTeachingDesign(TeachingDesign teachingDesign) {
        this.teachingDesign = teachingDesign;
    }

    public List<CourseRecord> getCourseRecords() {
        return courseRecords;
    }

    public void setCourseRecords(List<CourseRecord> courseRecords) {
        this.courseRecords = courseRecords;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public List<Word> getAdvantages() {
        return advantages;
    }

    public void setAdvantages(List<Word> advantages) {
        this.advantages = advantages;
    }

    public List<Word> getDefects() {
        return defects;
    }

    public void setDefects(List<Word> defects) {
        this.defects = defects;
    }

    /** Fills catalog and teachingDesign from the page's context by their ids, and the records' catalogs. */
    public void restore(ListenContext context) {
        // With no context there is nothing to look up, so every field stays as it was read.
        if (context == null) {
            return;
        }
        // catalog is set to whatever findCatalog returns. If findCatalog returns null for an id it
        // does not know, an embedded catalog is lost. Example: catalogId "c1" with no match in the
        // context leaves catalog holding that result, not the JSON's catalog.
        if (catalogId != null) {
            catalog = context.findCatalog(catalogId);
        }
        // Same rule as catalog: a non-null designId always overwrites teachingDesign with the
        // lookup result.
        if (designId != null) {
            teachingDesign = context.findTeachingDesign(designId);
        }
        // A null list is skipped, and an empty list does nothing.
        if (courseRecords != null) {
            for (CourseRecord courseRecord : courseRecords) {
                // Each record resolves its own references from the same context, so one restore on
                // the lesson covers the lesson and all its records.
                courseRecord.restore(context);
            }
        }
    }
}
