/*
 * Holds a province's id, name and list of City entries, with no Jackson annotation.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import java.util.List;

public class Province {

    private String id;
    private String name;
    /**
     * Null until setCityList is called, so it is not an empty list by default.
     */
    private List<City> cityList;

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

    public List<City> getCityList() {
        return cityList;
    }

    public void setCityList(List<City> cityList) {
        this.cityList = cityList;
    }
}
