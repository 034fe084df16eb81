/*
 * Holds a store's province, city, company, id, name and account number as Strings with plain
 * accessors.
 */
package com.example.diyiproject.bean;

public class StationBean {
    private String province;//省份
    private String city;//城市
    private String company;//所属公司
    private String id;//门店id
    private String name;//门店名称
    private String account;//门店编号


    public StationBean() {
    }

    /**
     * Parameters come in alphabetical order, not field order: account, city, company, id, name,
     * province. All are Strings, so a misordered call still compiles.
     */
    public StationBean(String account, String city, String company, String id, String name, String province) {
        this.account = account;
        this.city = city;
        this.company = company;
        this.id = id;
        this.name = name;
        this.province = province;
    }

    public String getAccount() {
        return account;
    }

    public String getCity() {
        return city;
    }

    public String  getCompany() {
        return company;
    }

    /**
     * The accessors for id are named getID and setID, unlike those of the other fields, so callers
     * must use that spelling.
     */
    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setID(String ID) {
        this.id = ID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
