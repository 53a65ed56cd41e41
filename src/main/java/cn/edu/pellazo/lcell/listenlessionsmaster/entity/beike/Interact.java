/*
 * Holds the fields shared by user interactions such as comments and thumb-ups. These are who
 * created the interaction and who receives it, the teaching design, section and step it targets,
 * and when it was created. genetateId assigns a random UUID id once. The other fields are plain
 * data that callers fill before storing or sending the object.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.Account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Interact {

    private String id;

    /**
     * creatorId and the creator Account are set independently, and nothing here keeps them
     * consistent.
     */
    private String creatorId;

    private String receiverId;

    private Account creator;

    /**
     * sectionId and stepId are long here, while BasicStep stores its section and step ids as int.
     * Values matched against a BasicStep must therefore fit in an int.
     */
    private long sectionId;

    private TeachingDesign design;

    /**
     * section and step are written only when non-null; with default Jackson settings, design and
     * creator are written even when null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private TeachingDesignSection section;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private BasicStep step;

    private long stepId;

    /**
     * Not filled automatically; it stays null until setCreated is called.
     */
    private Date created;

    /**
     * Assigns a random UUID string only when id is null. An id already set, for example from JSON,
     * is kept, and repeated calls do not change it.
     */
    public void genetateId() {
        if (id == null) {
            this.id = UUID.randomUUID().toString();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public Account getCreator() {
        return creator;
    }

    public void setCreator(Account creator) {
        this.creator = creator;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public TeachingDesign getDesign() {
        return design;
    }

    public void setDesign(TeachingDesign design) {
        this.design = design;
    }

    public TeachingDesignSection getSection() {
        return section;
    }

    public void setSection(TeachingDesignSection section) {
        this.section = section;
    }

    public long getStepId() {
        return stepId;
    }

    public void setStepId(long stepId) {
        this.stepId = stepId;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public BasicStep getStep() {
        return step;
    }

    public void setStep(BasicStep step) {
        this.step = step;
    }
}
