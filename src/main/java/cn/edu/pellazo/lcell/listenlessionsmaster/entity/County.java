/*
 * A county or district as held in City.districtList, with String ids. The two-argument constructor
 * takes the name before the id and leaves parentId null.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

public class County {

    private String id;
    private String name;
    private String parentId;

    /**
     * An empty constructor kept beside the two-argument one, so that code which creates the object
     * by reflection can still build it.
     */
    public County() {
    }

    public County(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
