package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One entry of the flat region list: a province has no parentId, a city's parent is a province
 * and a county's parent is a city. Also the shape of a school's province, city and county.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Area implements Serializable {

    private int id;
    private String name;
    private Integer parentId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }
}
