/*
 * Both values are set once by the constructor and never read back in code, so they leave only
 * through serialization.
 */
package com.example.diyiproject.bean;

/**
 * 交接上传的一行，由Gson序列化，字段名即上传json的key（与服务器返回的QTY、ExpressCode相同）
 */
public class CompanyCommit {
    private String QTY;
    private String ExpressCode;

    public CompanyCommit(String QTY, String ExpressCode) {
        this.QTY = QTY;
        this.ExpressCode = ExpressCode;
    }
}
