/*
 * Binds a lesson design from JSON: identity and author fields, four PreclassStep parts and a list
 * of TeachingDesignSection. The creator may arrive only as creatorId, so getCreator stays null
 * until restore looks that id up in the page's ListenContext and stores the User. Callers that
 * show the creator should therefore run restore on each design after loading a page and before
 * reading the creator.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Entity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A lesson design: the easy-mode flag, the four pre-class parts (material, goal, key points,
 * situation) and the sections with their steps.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TeachingDesign implements Entity<String>, Serializable {

    private String id;
    private String title;
    /**
     * A primitive boolean, so it is false when the server leaves the key out.
     */
    private boolean mode;
    private String authorName;
    /**
     * When both creatorId and creator arrive, creator wins and the id is not checked against it.
     */
    private String creatorId;
    private User creator;
    private Date createTime;
    private PreclassStep material;
    private PreclassStep goal;
    private PreclassStep keypoint;
    private PreclassStep situation;
    /**
     * This is null, not an empty list, when the JSON has no sections key, so check it before
     * iterating.
     */
    private List<TeachingDesignSection> sections;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isMode() {
        return mode;
    }

    public void setMode(boolean mode) {
        this.mode = mode;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public PreclassStep getMaterial() {
        return material;
    }

    public void setMaterial(PreclassStep material) {
        this.material = material;
    }

    public PreclassStep getGoal() {
        return goal;
    }

    public void setGoal(PreclassStep goal) {
        this.goal = goal;
    }

    public PreclassStep getKeypoint() {
        return keypoint;
    }

    public void setKeypoint(PreclassStep keypoint) {
        this.keypoint = keypoint;
    }

    public PreclassStep getSituation() {
        return situation;
    }

    public void setSituation(PreclassStep situation) {
        this.situation = situation;
    }

    public List<TeachingDesignSection> getSections() {
        return sections;
    }

    public void setSections(List<TeachingDesignSection> sections) {
        this.sections = sections;
    }

    /**
     * Fills the creator from the page context when only its id came with the design.
     */
    public static void restore(TeachingDesign design, ListenContext context) {
        // Does nothing when a creator is already set or no id came. The context is dereferenced
        // only inside this branch, so a null context fails only when the creator actually needs
        // filling. Whatever findUser returns is stored, so a null result leaves the creator null.
        if (design.getCreator() == null && design.getCreatorId() != null) {
            design.setCreator(context.findUser(design.getCreatorId()));
        }
    }
}
