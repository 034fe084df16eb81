/*
 * Result holder for a task: a status code read and written through getRe and setRe, which stays
 * 200 unless set, plus a message, the response text as obj, and a callback.
 */
package com.example.diyiproject.volley;

public class JsonPack {
    private int statusCode = 200;
    private String msg = "";
    private String obj = null;
    private Runnable callBack;

    public Runnable getCallBack() {
        return callBack;
    }

    public void setCallBack(Runnable CallBack) {
        this.callBack = CallBack;
    }

    public int getRe() {
        return statusCode;
    }

    public void setRe(int re) {
        this.statusCode = re;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getObj() {
        return obj;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }

}
