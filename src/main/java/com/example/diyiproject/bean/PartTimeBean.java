/*
 * Stores one employee id with that employee's hours, both as Strings, so any arithmetic on hours
 * needs parsing by the caller.
 */
package com.example.diyiproject.bean;

/**
 * 员工计时Bean
 */

public class PartTimeBean {
    private String employeeId, hours;

    /**
     * Leaves both fields null until their setters run.
     */
    public PartTimeBean() {

    }

    public PartTimeBean(String employeeId, String hours) {
        this.employeeId = employeeId;
        this.hours = hours;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getHours() {
        return hours;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }
}
