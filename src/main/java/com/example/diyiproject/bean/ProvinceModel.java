/*
 * Holds a province's id and name together with its list of CityModel entries, all stored as passed
 * in.
 */
package com.example.diyiproject.bean;

import java.util.List;

/**
 * 省model
 *
 */

public class ProvinceModel {
    private String id;

    private String name;

    /**
     * Holds the caller's list itself, so later changes to that list show up here.
     */
    private List<CityModel> cityList;

    public ProvinceModel() {
        super();
    }

    public ProvinceModel(String name, String id, List<CityModel> cityList) {
        super();
        this.name = name;
        this.cityList = cityList;
        this.id = id;
    }

    /**
     * Leaves id null; only the three-argument constructor or setId sets it.
     */
    public ProvinceModel(String name, List<CityModel> cityList) {
        super();
        this.name = name;
        this.cityList = cityList;
    }

    public List<CityModel> getCityList() {
        return cityList;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setCityList(List<CityModel> cityList) {
        this.cityList = cityList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Leaves out id, and prints cityList through the list's own toString, so the output
        // depends on how CityModel prints.
        return "ProvinceModel [name=" + name + ", cityList=" + cityList + "]";
    }

}
