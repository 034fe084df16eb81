/*
 * Mutable record of one entry on a work order: a type, content, creation time, step and creator.
 * The constructor sets all seven fields, and every getter and setter reads or writes one field
 * with no checks or conversion.
 */
package com.example.diyiproject.bean;

public class CommuinionBean {
private int id;
private int type;
private int workOrderId;
private String content;
private String createTime;
private int step;
/**
 * The creator id is text, while id, type and workOrderId are ints.
 */
private String createId;
public CommuinionBean( int id,
		int type, int workOrderId, String content, String createTime,
		int step, String createId) {
	super();
	this.id = id;
	this.type = type;
	this.workOrderId = workOrderId;
	this.content = content;
	this.createTime = createTime;
	this.step = step;
	this.createId = createId;
}
public String getContent() {
	return content;
}
public String getCreateId() {
	return createId;
}
public String getCreateTime() {
	return createTime;
}
public int getId() {
	return id;
}
public int getStep() {
	return step;
}
public int getType() {
	return type;
}
public int getWorkOrderId() {
	return workOrderId;
}
public void setContent(String content) {
	this.content = content;
}
public void setCreateId(String createId) {
	this.createId = createId;
}
public void setCreateTime(String createTime) {
	this.createTime = createTime;
}
public void setId(int id) {
	this.id = id;
}
public void setStep(int step) {
	this.step = step;
}
public void setType(int type) {
	this.type = type;
}
public void setWorkOrderId(int workOrderId) {
	this.workOrderId = workOrderId;
}

}
