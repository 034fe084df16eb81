/*
 * Express company record set once by its constructor; name and code can be read back, while the id
 * is only stored.
 */
package com.example.diyiproject.bean;

/**
 * 快递公司：id、名称、code
 */
public class CompanyBean {
    private String id;
    private String name;
    private String code;

    public CompanyBean(String id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
