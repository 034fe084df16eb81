/*
 * Empty class with only a no-argument constructor; it holds no data.
 */
package com.example.diyiproject.bean;

/**
 * 区model
 */
public class DistrictModel {

    public DistrictModel() {
        super();
    }
}
