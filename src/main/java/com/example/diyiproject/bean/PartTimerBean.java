/*
 * Holds one worker's details, every one a String, and implements Serializable, so the whole object
 * can pass through Java serialization. Five constructors fill different subsets of the fields, and
 * whatever a constructor skips stays null until its setter is called. No field is parsed or
 * checked, so age, hour and hireData keep whatever text they are given.
 */
package com.example.diyiproject.bean;

import java.io.Serializable;

//员工模型类
public class PartTimerBean implements Serializable {
    private String sex;//性别
    private String name;//姓名
    private String tel;//电话
    private String id;
    private String add;
    private String age;
    private String hireData;
    private String remarks;
    private String hour;//工时
    private String workType;

    public PartTimerBean() {

    }

    /**
     * Takes sex, tel, name in that order, while the five- and eight-argument constructors take
     * name before tel. Since all are Strings, mixing them up compiles and swaps the values.
     */
    public PartTimerBean(String sex, String tel, String name) {
        this.sex = sex;
        this.tel = tel;
        this.name = name;
    }

    /**
     * Uses the same order as the three-argument constructor plus hour; id, workType and the
     * remaining fields stay null.
     */
    public PartTimerBean(String sex, String tel, String name, String hour) {
        this.sex = sex;
        this.tel = tel;
        this.name = name;
        this.hour = hour;
    }

    /**
     * Leaves add, age, hireData, remarks and hour null.
     */
    public PartTimerBean(String sex, String name, String tel, String id, String workType) {
        this.sex = sex;
        this.name = name;
        this.tel = tel;
        this.id = id;
        this.workType = workType;
    }

    /**
     * Fills every field except add and hour. No constructor takes add, so only setAdd gives it a
     * value.
     */
    public PartTimerBean(String sex, String name, String tel, String id, String workType, String remarks, String age,
                         String hireData) {
        this.sex = sex;
        this.name = name;
        this.tel = tel;
        this.id = id;
        this.workType = workType;
        this.remarks = remarks;
        this.age = age;
        this.hireData = hireData;


    }

    public String getAdd() {
        return add;
    }

    public String getAge() {
        return age;
    }

    public String getHireData() {
        return hireData;
    }

    public String getHour() {
        return hour;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getSex() {
        return sex;
    }

    public String getTel() {
        return tel;
    }

    public String getWorkType() {
        return workType;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setHireData(String hireData) {
        this.hireData = hireData;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }
}
