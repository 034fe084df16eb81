/*
 * All three fields are set once by the constructor and have no getters; the roles list is kept as
 * passed.
 */
package com.example.diyiproject.bean;

import java.util.List;

/**
 * 登录用户：用户名、密码、角色
 */
public class UserBean {
    private String username;
    private String password;
    private List<String> roles;

    public UserBean(String username, String password, List<String> roles) {
        this.username = username;
        this.password = password;
        this.roles = roles;
    }
}
