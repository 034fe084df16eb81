/*
 * Endpoint URLs built by appending paths to SERVER_URL, read from ApiUrls.loginUrl when the class
 * is initialized; the fields are not final.
 */
package com.example.diyiproject.volley;

import com.example.diyiproject.util.ApiUrls;

public class ConnectionType {

    public static String SERVER_URL                             = ApiUrls.loginUrl;
    public static String GET_ICONIMAGELIST                      = SERVER_URL +"business/getIconImageList";
    public static String GET_SORTLIST                           = SERVER_URL +"business/getSortList";
    public static String POST_ADDEXPENSEREPORT                  = SERVER_URL +"business/addExpenseReport";
    public static String GET_EXPENSEREPORTLIST                  = SERVER_URL + "business/getExpenseReportList";
}
