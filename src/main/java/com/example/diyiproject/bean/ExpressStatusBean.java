/*
 * Describes a company or customer by code, name, optional category and a status string; status is
 * the only field that can change after construction, through setStatus.
 */
package com.example.diyiproject.bean;

/**
 * 快递公司/客户及其启用状态：status "0" 启用，"1" 停用
 */
public class ExpressStatusBean {
    private String code;
    private String status;
    private String name;
    private String category;

    public ExpressStatusBean(String code, String status, String name, String category) {
        this.code = code;
        this.status = status;
        this.name = name;
        this.category = category;
    }

    /**
     * Leaves category unset, so getCategory returns null for objects built with this constructor.
     */
    public ExpressStatusBean(String code, String status, String name) {
        this.code = code;
        this.status = status;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }
}
