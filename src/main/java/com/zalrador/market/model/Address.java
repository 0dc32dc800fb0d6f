/*
 * Holds one address record as public fields, each also reachable through a getter and setter pair;
 * nothing checks or converts the values, so every field stays null until it is set.
 */
package com.zalrador.market.model;

import java.io.Serializable;

/**
 * 地址
 */
public class Address implements Serializable {

    public String address;
    public String phone;
    public String patientia;
    public String id;

    /**
     * status is kept as a string, so any comparison against it has to use string values.
     */
    public String status;

    public String user_id;
    /**
     * school_address and schoolAddress are two separate fields: setSchool_address writes only the
     * first and setSchoolAddress only the second, so a value set through one name is not seen
     * through the other.
     */
    public String school_address;

    public String consignee;
    public String schoolAddress;

    public String getSchoolAddress() {
        return schoolAddress;
    }

    public void setSchoolAddress(String schoolAddress) {
        this.schoolAddress = schoolAddress;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSchool_address() {
        return school_address;
    }

    public void setSchool_address(String school_address) {
        this.school_address = school_address;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPatientia() {
        return patientia;
    }

    public void setPatientia(String patientia) {
        this.patientia = patientia;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
