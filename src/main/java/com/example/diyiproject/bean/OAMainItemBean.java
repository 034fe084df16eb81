/*
 * Carries one summary row of a task list: a title, people names and an executor id, a creation
 * time, and a numeric state with its display text, all stored as given with plain accessors. Its
 * fields repeat those of OAInfoBean.TaskBean except Content and EndTime, and nothing converts
 * between the two types.
 */
package com.example.diyiproject.bean;

public class OAMainItemBean {

    private String CopyPeopleName;
    private String CreatePeopleName;
    private String CreateTime;
    /**
     * ExecutePeopleId is a String while Id is an int, so the two ids cannot be mixed without
     * conversion.
     */
    private String ExecutePeopleId;
    private String ExecutePeopleName;
    private int Id;
    /**
     * State and StateView are independent fields, and setting one leaves the other unchanged.
     */
    private int State;
    private String StateView;
    private String Title;

    public String getCopyPeopleName() {
        return CopyPeopleName;
    }

    public void setCopyPeopleName(String CopyPeopleName) {
        this.CopyPeopleName = CopyPeopleName;
    }

    public String getCreatePeopleName() {
        return CreatePeopleName;
    }

    public void setCreatePeopleName(String CreatePeopleName) {
        this.CreatePeopleName = CreatePeopleName;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getExecutePeopleId() {
        return ExecutePeopleId;
    }

    public void setExecutePeopleId(String ExecutePeopleId) {
        this.ExecutePeopleId = ExecutePeopleId;
    }

    public String getExecutePeopleName() {
        return ExecutePeopleName;
    }

    public void setExecutePeopleName(String ExecutePeopleName) {
        this.ExecutePeopleName = ExecutePeopleName;
    }

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public int getState() {
        return State;
    }

    public void setState(int State) {
        this.State = State;
    }

    public String getStateView() {
        return StateView;
    }

    public void setStateView(String StateView) {
        this.StateView = StateView;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }
}
