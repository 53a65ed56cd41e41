/*
 * A city that holds its counties directly in districtList and uses String ids. Area, by contrast,
 * has int ids and links its levels only through parentId.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import java.util.List;

public class City {

    private String id;
    private String name;
    private String parentId;
    /**
     * Null until it is set, because the field has no initial list; check it before iterating.
     */
    private List<County> districtList;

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

    public List<County> getDistrictList() {
        return districtList;
    }

    public void setDistrictList(List<County> districtList) {
        this.districtList = districtList;
    }
}
