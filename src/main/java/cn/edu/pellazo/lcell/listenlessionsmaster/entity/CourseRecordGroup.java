/*
 * Data only, with no logic: Jackson fills it and skips unknown properties. Keeping the two maps
 * consistent with the members list is left to the server and callers, since nothing here checks
 * it. Because it is Serializable, a User in members or a map entry is written along with the
 * group.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The discussion group of a lesson's listeners (GET/POST /tingke/courses/groups): the shared advantage and discussion texts, the members, and each member's record id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseRecordGroup implements Serializable {
    private String advantage;
    private String discussing;
    /**
     * Each member is a full User, so Java serialization of the group needs User to be Serializable
     * as well.
     */
    private List<User> members;
    /**
     * Both maps are String-to-String and are taken as given. A key that is absent returns null
     * from get, not an empty string, so check the result before using it.
     */
    private Map<String, String> allCourseRecords;
    private Map<String, String> userCourseRecords;

    public String getAdvantage() {
        return advantage;
    }

    public void setAdvantage(String advantage) {
        this.advantage = advantage;
    }

    public String getDiscussing() {
        return discussing;
    }

    public void setDiscussing(String discussing) {
        this.discussing = discussing;
    }

    public List<User> getMembers() {
        return members;
    }

    public void setMembers(List<User> members) {
        this.members = members;
    }

    public Map<String, String> getAllCourseRecords() {
        return allCourseRecords;
    }

    public void setAllCourseRecords(Map<String, String> allCourseRecords) {
        this.allCourseRecords = allCourseRecords;
    }

    public Map<String, String> getUserCourseRecords() {
        return userCourseRecords;
    }

    public void setUserCourseRecords(Map<String, String> userCourseRecords) {
        this.userCourseRecords = userCourseRecords;
    }
}
