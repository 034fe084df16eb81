/*
 * Holds a device entry: an int id, a name, a creation time and the creator's id, each stored
 * unchanged through plain accessors.
 */
package com.example.diyiproject.bean;

public class SupporeDevice {

    private int Id;
    private String Name;
    private String CreateTime;
    /**
     * CreateId is a String while Id is an int, so the two are not interchangeable.
     */
    private String CreateId;

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getCreateId() {
        return CreateId;
    }

    public void setCreateId(String CreateId) {
        this.CreateId = CreateId;
    }
}
