/*
 * Serializable work-order record with an id, description, numeric state, creation time and station
 * details. It also holds text versions of the state and time, plus a parts type id and type name.
 */
package com.example.diyiproject.bean;

import java.io.Serializable;

public class MainOrder implements Serializable {
	private int Id;				//工作单ID
	private String Description;	//工作单描述
	private int State;          //工作单状态
	private String CreateTime;  //创建时间
	private String stationname; //驿站名称
	private String Stationaccount;
	/**
	 * Stored separately from State. Setting one never updates the other, so callers must keep them
	 * consistent.
	 */
	private String Stateview;
	private String CreateTimeview;
	private int PartsTypeId;		// 工作单类型ID
	private String TypeName;	// 工作单类型名称
	public MainOrder() {
	}

	/**
	 * Does not set PartsTypeId or TypeName. These stay 0 and null unless setPartsTypeId and
	 * setTypeName are called afterwards.
	 */
	public MainOrder(int id, String description, int state, String createTime,
			String stationname,String stationaccount,
			String stateview,String createTimeview) {
		Id = id;
		Description = description;
		State = state;
		CreateTime = createTime;
		this.stationname = stationname;
		Stationaccount=stationaccount;
		Stateview=stateview;
		CreateTimeview=createTimeview;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public String getCreateTimeview() {
		return CreateTimeview;
	}

	public String getDescription() {
		return Description;
	}

	public int getId() {
		return Id;
	}

	public int getPartsTypeId() {
		return PartsTypeId;
	}

	/**
	 * Raw numeric state. No range is enforced by this class.
	 */
	public int getState() {
		return State;
	}
	
	public String getStateview() {
		return Stateview;
	}

	public String getStationaccount() {
		return Stationaccount;
	}

	public String getStationname() {
		return stationname;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public void setCreateTimeview(String createTimeview) {
		CreateTimeview = createTimeview;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public void setId(int id) {
		Id = id;
	}

	/**
	 * Like the other setters, this stores the value without checking it.
	 */
	public void setPartsTypeId(int partsTypeId) {
		PartsTypeId = partsTypeId;
	}

	public void setState(int state) {
		State = state;
	}

	public void setStateview(String stateview) {
		Stateview = stateview;
	}

	public void setStationaccount(String stationaccount) {
		Stationaccount = stationaccount;
	}

	public void setStationname(String stationname) {
		this.stationname = stationname;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}

	
	
}
