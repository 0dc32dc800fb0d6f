/*
 * Serializable area with id, areaname and its schools; setSchool keeps the given list reference
 * and getSchool returns that same list, so changes made through either are shared.
 */
package com.zalrador.market.model;

import java.io.Serializable;
import java.util.List;

/**
 * 区域及其学校
 */
public class AreaInfo implements Serializable {

    private String id;
    private String areaname;
    private List<SchoolInfo> school;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public List<SchoolInfo> getSchool() {
        return school;
    }

    public void setSchool(List<SchoolInfo> school) {
        this.school = school;
    }
}
