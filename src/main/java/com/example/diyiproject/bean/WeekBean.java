/*
 * Read-only triple set by the constructor; week, date and year stay strings, so any arithmetic on
 * them needs parsing by the caller.
 */
package com.example.diyiproject.bean;

/**
 * 周：第几周、该周开始日期、年份
 */
public class WeekBean {
    private String week;
    private String date;
    private String year;

    public WeekBean(String week, String date, String year) {
        this.week = week;
        this.date = date;
        this.year = year;
    }

    public String getWeek() {
        return week;
    }

    public String getDate() {
        return date;
    }

    public String getYear() {
        return year;
    }
}
