/*
 * Pairs a station account and name with a String index and an int number; the only constructor
 * sets all four, and setters change them afterwards.
 */
package com.example.diyiproject.bean;

public class PaiJianIndexBean{
    private String stationAccount;
    private String stationName;
    private int number;
    private String index;

    /**
     * The parameter order is account, name, index, number, which differs from the field order.
     * Because the first three are all Strings, swapping them still compiles but stores the wrong
     * values.
     */
    public PaiJianIndexBean(String stationAccount, String stationName, String index, int number) {
        this.stationAccount = stationAccount;
        this.stationName = stationName;
        this.index = index;
        this.number = number;
    }


    public String getIndex() {
        return index;
    }

    public int getNumber() {
        return number;
    }

    public String getStationAccount() {
        return stationAccount;
    }

    public String getStationName() {
        return stationName;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setStationAccount(String stationAccount) {
        this.stationAccount = stationAccount;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
}
