/*
 * Holds a school's id and name and its province, city and county, each as an Area object read from
 * JSON; unknown JSON properties are ignored.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class School implements Serializable {

    private String id;
    private String name;
    /**
     * Each of the three Area fields is null when its object is missing from the JSON,
     * independently of the others.
     */
    private Area province;
    private Area city;
    private Area county;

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

    public Area getProvince() {
        return province;
    }

    public void setProvince(Area province) {
        this.province = province;
    }

    public Area getCity() {
        return city;
    }

    public void setCity(Area city) {
        this.city = city;
    }

    public Area getCounty() {
        return county;
    }

    public void setCounty(Area county) {
        this.county = county;
    }
}
