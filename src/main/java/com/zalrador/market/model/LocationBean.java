/*
 * Holds one area record: a private id, areaName and int type, plus public lng, lnt and km that
 * default to empty strings and zero.
 */
package com.zalrador.market.model;

import java.io.Serializable;

public class LocationBean implements Serializable {

    /**
     * These three are public, so they can be changed directly as well as through their setters.
     */
    public String lng = "";
    public String lnt = "";
    public int km = 0;
    private String id;
    private String areaName;
    private int type;

    /**
     * The three-argument form leaves lng and lnt as empty strings and km as 0; readers see those
     * defaults until the setters run.
     */
    public LocationBean(String id, String areaName, int type) {
        super();
        this.id = id;
        this.areaName = areaName;
        this.type = type;
    }

    public LocationBean(String id, String areaName, int type, String lng, String lnt, int km) {
        super();
        this.id = id;
        this.areaName = areaName;
        this.type = type;
        this.lng = lng;
        this.lnt = lnt;
        this.km = km;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public int getKm() {
        return km;
    }

    public void setKm(int km) {
        this.km = km;
    }

    public String getLnt() {
        return lnt;
    }

    public void setLnt(String lnt) {
        this.lnt = lnt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
