/*
 * Holds one work order: its id, description, numeric state and the state's display text, raw and
 * display creation times, station name and account, and a parts type id with its name. It
 * implements Serializable, and every field is a String or an int, so the whole order can pass
 * through Java serialization. The only constructor needs all ten values, so no empty instance can
 * be made.
 */
package com.example.diyiproject.bean;

import java.io.Serializable;

public class WorkOrderBean implements Serializable{

    private String description;
    private int state;
    private String createTime;
    private String stationname;
    private String stationaccount;
    /**
     * stateview and createTimeview are stored beside state and createTime, not computed from them.
     * Changing one value of a pair leaves the other as it was.
     */
    private String stateview;
    private String createTimeview;
    private int id;
    private int partsTypeId;
    private String typeName;

    /**
     * id is the first parameter though it is declared later among the fields. Int and String
     * parameters sit side by side, so swapping two Strings or two ints still compiles.
     */
    public WorkOrderBean(int id, String description, int state, String createTime, String stationname, String stationaccount, String stateview, String createTimeview, int partsTypeId, String typeName) {
        this.description = description;
        this.state = state;
        this.createTime = createTime;
        this.stationname = stationname;
        this.stationaccount = stationaccount;
        this.stateview = stateview;
        this.createTimeview = createTimeview;
        this.id = id;
        this.partsTypeId = partsTypeId;
        this.typeName = typeName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateTimeview() {
        return createTimeview;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public int getPartsTypeId() {
        return partsTypeId;
    }

    public int getState() {
        return state;
    }

    public String getStateview() {
        return stateview;
    }

    public String getStationaccount() {
        return stationaccount;
    }

    public String getStationname() {
        return stationname;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateTimeview(String createTimeview) {
        this.createTimeview = createTimeview;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPartsTypeId(int partsTypeId) {
        this.partsTypeId = partsTypeId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStateview(String stateview) {
        this.stateview = stateview;
    }

    public void setStationaccount(String stationaccount) {
        this.stationaccount = stationaccount;
    }

    public void setStationname(String stationname) {
        this.stationname = stationname;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
