/*
 * Read-only serializable school with id, schoolname, lng and lnt, all strings, each null until
 * deserialization fills it.
 */
package com.zalrador.market.model;

import java.io.Serializable;

/**
 * 学校
 */
public class SchoolInfo implements Serializable {

    private String id;
    private String schoolname;
    private String lng;
    private String lnt;

    public String getId() {
        return id;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public String getLng() {
        return lng;
    }

    public String getLnt() {
        return lnt;
    }
}
