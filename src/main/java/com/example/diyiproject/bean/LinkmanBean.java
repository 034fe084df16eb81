/*
 * Contact record: name, department and sortLetters are public fields that can be set directly,
 * while id and checked are fixed by the constructor.
 */
package com.example.diyiproject.bean;

import java.io.Serializable;

/**
 * 联系人：name 名称，department 第二行显示的全称，sortLetters 拼音首字母
 */
public class LinkmanBean implements Serializable {
    public String name;
    private String id;
    public String department;
    private boolean checked;
    /**
     * The constructor does not set this, so it stays null until it is assigned.
     */
    public String sortLetters;

    public LinkmanBean(String name, String id, String department, boolean checked) {
        this.name = name;
        this.id = id;
        this.department = department;
        this.checked = checked;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
