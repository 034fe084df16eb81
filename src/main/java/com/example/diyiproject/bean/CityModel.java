/*
 * Plain holder of a city's id and name, filled through setters after the no-argument constructor,
 * with no logic of its own.
 */
package com.example.diyiproject.bean;

/**
 * 市model
 */
public class CityModel {
    private String id;

    private String name;

    public CityModel() {
        super();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
