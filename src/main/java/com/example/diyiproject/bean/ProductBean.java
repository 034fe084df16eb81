/*
 * Product type with a name, a numeric id and a select flag; only the flag can change after
 * construction, through setSelect, while id and name stay fixed.
 */
package com.example.diyiproject.bean;

/**
 * 工单产品类型
 */
public class ProductBean {
    private String name;
    private int id;
    private boolean select;

    public ProductBean(String name, int id, boolean select) {
        this.name = name;
        this.id = id;
        this.select = select;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
