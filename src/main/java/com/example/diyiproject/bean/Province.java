/*
 * Has no constructors or setters, so the province and its nested CityBean list are filled by a
 * JSON parser through field names; getCity returns null when that key is absent.
 */
package com.example.diyiproject.bean;

import java.util.List;

/**
 * area.json 中的省，字段名即json的key
 */
public class Province {
    private String name;
    private String id;
    private List<CityBean> city;

    public String getName() {
        return name;
    }

    public List<CityBean> getCity() {
        return city;
    }

    public static class CityBean {
        private String name;
        private String id;

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }
    }
}
