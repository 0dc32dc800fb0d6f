/*
 * Serializable signed-in user; id, user_name and icon are public fields, while user_phone is
 * private and read only through its getter.
 */
package com.zalrador.market.model;

import java.io.Serializable;

/**
 * 登录用户
 */
public class User implements Serializable {

    public String id;
    public String user_name;
    public String icon;
    private String user_phone;

    public String getId() {
        return id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUser_phone() {
        return user_phone;
    }
}
