/*
 * Binds a user record from JSON: login, names, contact and photo, location and school, and a
 * textbook choice of period, subject, publisher and semester. Province, city and county keep their
 * ids as ints, while school, period, subject, publisher, semester and profession keep theirs as
 * Strings, so the two kinds are compared differently. Any key Jackson does not find leaves its
 * field at the default: null for objects, 0 for ints and false for selected.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.user;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * A teacher's account and profile. lessonTime and selected are set by the app, not the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Entity<String>, Serializable {

    /**
     * No equals or hashCode is declared, so two Users with the same id are not equal in
     * collections; compare their getId values instead.
     */
    private String id;
    private String username;
    private String password;
    /**
     * Three separate name fields; none is filled from another, so a display must pick one and
     * handle each being null.
     */
    private String name;
    private String nickname;
    private String realname;
    private String email;
    private String phone;
    /**
     * Two photo fields kept apart; neither getter falls back to the other when it is null.
     */
    private String photoMedium;
    private String photoUrl;
    private String description;
    private String unit;
    private String sex;
    /**
     * A primitive int, so an account without a type reads 0.
     */
    private int type;
    private String profession;
    private String professionId;
    private String province;
    /**
     * An absent region id reads 0, which can't be told apart from an id that really is 0.
     */
    private int provinceId;
    private String city;
    private int cityId;
    private String county;
    private int countyId;
    private String school;
    /**
     * A String id, unlike the int region ids above, so compare it with equals rather than ==.
     */
    private String schoolId;
    private String period;
    /**
     * Period, subject, publisher and semester each pair a display name with its id; setting one of
     * the pair never updates the other, so keep them in step.
     */
    private String periodId;
    private String subject;
    private String subjectId;
    private String publisher;
    private String publisherId;
    private String semester;
    private String semesterId;
    /**
     * getLessonTime hands out this same Date object, so changing the returned Date changes this
     * User.
     */
    private Date lessonTime;
    /**
     * Jackson leaves it false unless the JSON happens to carry a selected key.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhotoMedium() {
        return photoMedium;
    }

    public void setPhotoMedium(String photoMedium) {
        this.photoMedium = photoMedium;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getProfessionId() {
        return professionId;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public int getCountyId() {
        return countyId;
    }

    public void setCountyId(int countyId) {
        this.countyId = countyId;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getSemester() {
        return semester;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

    public String getSemesterId() {
        return semesterId;
    }

    public void setSemesterId(String semesterId) {
        this.semesterId = semesterId;
    }

    public Date getLessonTime() {
        return lessonTime;
    }

    /**
     * The Date is stored as given, not copied, so later changes to the caller's Date show up here.
     */
    public void setLessonTime(Date lessonTime) {
        this.lessonTime = lessonTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
