/*
 * Holds one lesson invitation in two forms at once: id strings for the lesson, inviter, invitee,
 * lesson teacher and teaching design, and object fields that can carry the matching records.
 * Jackson reads it and skips unknown JSON properties. The static restore methods resolve the user
 * and teaching-design ids through a ListenContext, then pass any teaching design on to
 * TeachingDesign.restore. The context's lists must therefore be set before restore is called,
 * since a lookup on a null list returns null.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike.TeachingDesign;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Invite implements Serializable{

    private String id;
    private String lessonId;

    /**
     * The resolved lesson object; restore never fills it, so it keeps whatever was set or
     * deserialized, apart from lessonId.
     */
    private Lesson lesson;
    private String inviterId;
    /**
     * Filled by restore from inviterId, and left null when the context has no user with that id.
     */
    private User inviter;

    private String inviteeId;
    private User invitee;

    /**
     * 授课老师
     */
    private User lessonTeacher;
    /**
     * 授课老师id
     */
    private String lessonTeacherId;
    /**
     * Kept apart from lessonTeacher; restore does not derive it from the resolved user, so the two
     * can disagree.
     */
    private String lessonTeacherName;

    /**
     * 教学设计
     */
    private TeachingDesign teachingDesign;
    /**
     * 教学设计的id
     */
    private String teachingDesignId;

    /**
     * Catalog and subject have no id field here, so restore leaves both untouched.
     */
    private Catalog catalog;
    private Outline subject;

    /**
     * 授课日期
     */
    private Date teachingTime;

    /**
     * 邀请日期
     */
    private Date inviteTime;

    /**
     * Stored and returned as given; nothing in this class reads mode or distinguishInvite.
     */
    private int mode;

    private boolean distinguishInvite;

    /**
     * 授课地址
     */
    private String teachingAddress;

    /**
     * 二维码
     */
    private String qrCodeUrl;

    public String getLessonTeacherName() {
        return lessonTeacherName;
    }

    public void setLessonTeacherName(String lessonTeacherName) {
        this.lessonTeacherName = lessonTeacherName;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }



    public boolean isDistinguishInvite() {
        return distinguishInvite;
    }

    public void setDistinguishInvite(boolean distinguishInvite) {
        this.distinguishInvite = distinguishInvite;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public Outline getSubject() {
        return subject;
    }

    public void setSubject(Outline subject) {
        this.subject = subject;
    }

    public User getLessonTeacher() {
        return lessonTeacher;
    }

    public void setLessonTeacher(User lessonTeacher) {
        this.lessonTeacher = lessonTeacher;
    }

    public String getLessonTeacherId() {
        return lessonTeacherId;
    }

    public void setLessonTeacherId(String lessonTeacherId) {
        this.lessonTeacherId = lessonTeacherId;
    }

    /**
     * Declared among the accessors; both toString and restore ignore it.
     */
    private String state;

    public Lesson getLesson() {
        return lesson;
    }

    public void setLesson(Lesson lesson) {
        this.lesson = lesson;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getInviterId() {
        return inviterId;
    }

    public void setInviterId(String inviterId) {
        this.inviterId = inviterId;
    }

    public User getInviter() {
        return inviter;
    }

    public void setInviter(User inviter) {
        this.inviter = inviter;
    }

    public String getInviteeId() {
        return inviteeId;
    }

    public void setInviteeId(String inviteeId) {
        this.inviteeId = inviteeId;
    }

    public User getInvitee() {
        return invitee;
    }

    public void setInvitee(User invitee) {
        this.invitee = invitee;
    }

    public String getTeachingDesignId() {
        return teachingDesignId;
    }

    public void setTeachingDesignId(String teachingDesignId) {
        this.teachingDesignId = teachingDesignId;
    }

    public TeachingDesign getTeachingDesign() {
        return teachingDesign;
    }

    public void setTeachingDesign(TeachingDesign teachingDesign) {
        this.teachingDesign = teachingDesign;
    }

    public Date getInviteTime() {
        return inviteTime;
    }

    public void setInviteTime(Date inviteTime) {
        this.inviteTime = inviteTime;
    }

    public Date getTeachingTime() {
        return teachingTime;
    }

    public void setTeachingTime(Date teachingTime) {
        this.teachingTime = teachingTime;
    }

    public String getTeachingAddress() {
        return teachingAddress;
    }

    public void setTeachingAddress(String teachingAddress) {
        this.teachingAddress = teachingAddress;
    }

    @Override
    public String toString() {
        // Prints the ids, inviter, invitee, teaching design and both dates. It leaves out the
        // lesson, lesson teacher, catalog, subject, mode and state. Nested objects print through
        // their own toString.
        return "Invite{" +
                "id='" + id + '\'' +
                ", inviterId='" + inviterId + '\'' +
                ", inviter=" + inviter +
                ", inviteeId='" + inviteeId + '\'' +
                ", invitee=" + invitee +
                ", teachingDesign=" + teachingDesign +
                ", inviteTime=" + inviteTime +
                ", teachingTime=" + teachingTime +
                ", teachingAddress='" + teachingAddress + '\'' +
                '}';
    }

    /**
     * Consumes the iterator and restores each remaining invite in order. Each element must be
     * non-null because the single-invite overload reads its ids directly.
     */
    public static void restore(Iterator<Invite> invites, ListenContext context) {
        while (invites.hasNext()) {
            final Invite invite = invites.next();
            restore(invite, context);
        }
    }

    /**
     * Resolves ids to objects in place. A user field is overwritten whenever its id is non-null,
     * so an id missing from the context replaces an existing user with null. A null id leaves the
     * field as it was.
     */
    public static void restore(Invite invite, ListenContext context) {
        if (invite.getLessonTeacherId() != null){
            invite.setLessonTeacher(context.findUser(invite.getLessonTeacherId()));
        }
        if (invite.getInviterId() != null){
            invite.setInviter(context.findUser(invite.getInviterId()));
        }
        if (invite.getInviteeId() != null){
            invite.setInvitee(context.findUser(invite.getInviteeId()));
        }
        // The design is looked up only when none is attached, so a design already set or read from
        // JSON is kept.
        if (invite.getTeachingDesignId() != null && invite.getTeachingDesign() == null){
            invite.setTeachingDesign(context.findTeachingDesign(invite.getTeachingDesignId()));
        }
        // Runs for a looked-up design and for one already attached, letting TeachingDesign.restore
        // resolve its own references from the same context.
        if (invite.getTeachingDesign() != null){
            TeachingDesign.restore(invite.getTeachingDesign(),context);
        }
    }
}
