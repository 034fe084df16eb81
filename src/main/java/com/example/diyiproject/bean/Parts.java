/*
 * Holds a part's name, id and remaining amount, all as Strings.
 */
package com.example.diyiproject.bean;

//部件信息
public class Parts {
    /**
     * The fields are public as well as having accessors, so direct writes and setter calls change
     * the same values.
     */
    public String Name;
    public String Id;
    public String SurplusAmount;

    public String getId() {
        return Id;
    }


    public String getName() {
        return Name;
    }

    public String getSurplusAmount() {
        return SurplusAmount;
    }


    public void setId(String id) {
        Id = id;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setSurplusAmount(String surplusAmount) {
        SurplusAmount = surplusAmount;
    }
}
