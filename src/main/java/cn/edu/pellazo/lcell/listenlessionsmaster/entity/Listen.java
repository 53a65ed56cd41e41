/*
 * Holds one listen record read from JSON, with unknown properties ignored. It carries id and
 * upload-time strings, byName, the BeiKe content, three Outline references and a Creator. Jackson
 * builds it through the no-argument constructor and the setters, while the full constructor sets
 * all nine fields in declaration order. toString prints every field, nesting each referenced
 * object's own toString.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Listen implements Serializable {

    /**
     * The fields have package access, so classes in this package can read them without the
     * accessors.
     */
    String userId;
    String listenId;
    String uploadTime;//上传时间

    String byName;

    BeiKe beiKe;

    /**
     * Course, grade and publisher share the Outline type, so only the field tells them apart.
     */
    Outline course;  //学科
    Outline grade;//年级
    Outline publisher;//出版社

    Creator creator;//创建者

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getListenId() {
        return listenId;
    }

    public void setListenId(String listenId) {
        this.listenId = listenId;
    }

    public String getByName() {
        return byName;
    }

    public void setByName(String byName) {
        this.byName = byName;
    }

    public BeiKe getBeiKe() {
        return beiKe;
    }

    public void setBeiKe(BeiKe beiKe) {
        this.beiKe = beiKe;
    }

    public Outline getCourse() {
        return course;
    }

    public void setCourse(Outline course) {
        this.course = course;
    }

    public Outline getGrade() {
        return grade;
    }

    public void setGrade(Outline grade) {
        this.grade = grade;
    }

    public Outline getPublisher() {
        return publisher;
    }

    public void setPublisher(Outline publisher) {
        this.publisher = publisher;
    }

    public Creator getCreator() {
        return creator;
    }

    public void setCreator(Creator creator) {
        this.creator = creator;
    }

    /**
     * Arguments follow field order. Because three Outline parameters sit next to each other, a
     * swapped course, grade or publisher still compiles.
     */
    public Listen(String userId, String listenId, String uploadTime, String byName, BeiKe beiKe, Outline course, Outline grade, Outline publisher, Creator creator) {
        this.userId = userId;
        this.listenId = listenId;
        this.uploadTime = uploadTime;
        this.byName = byName;
        this.beiKe = beiKe;
        this.course = course;
        this.grade = grade;
        this.publisher = publisher;
        this.creator = creator;
    }

    public Listen() {
    }

    @Override
    public String toString() {
        return "Listen{" +
                "userId='" + userId + '\'' +
                ", listenId='" + listenId + '\'' +
                ", uploadTime='" + uploadTime + '\'' +
                ", byName='" + byName + '\'' +
                ", beiKe=" + beiKe +
                ", course=" + course +
                ", grade=" + grade +
                ", publisher=" + publisher +
                ", creator=" + creator +
                '}';
    }
}
