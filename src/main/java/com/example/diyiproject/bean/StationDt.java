/*
 * Holds a station's account, name, province and city as Strings. It has only the default
 * constructor, so every field starts null until its setter runs.
 */
package com.example.diyiproject.bean;

public class StationDt {

    private String Account;
    private String Name;
    private String Province;
    private String City;

    public String getAccount() {
        return Account;
    }

    public void setAccount(String Account) {
        this.Account = Account;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }
}
