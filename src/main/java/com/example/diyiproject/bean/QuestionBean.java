/*
 * Question type fixed at construction: a display name and an integer id, both read-only
 * afterwards.
 */
package com.example.diyiproject.bean;

/**
 * 产品下的问题类型
 */
public class QuestionBean {
    private String name;
    private int id;

    public QuestionBean(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
