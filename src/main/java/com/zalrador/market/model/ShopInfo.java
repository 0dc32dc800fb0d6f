/*
 * Read-only serializable shop with id, shopName, logo, depict, sales, grade and commentNum; every
 * value, the numeric ones included, is a string with a getter and no setter.
 */
package com.zalrador.market.model;

import java.io.Serializable;

/**
 * 店铺
 */
public class ShopInfo implements Serializable {

    private String id;
    private String shopName;
    private String logo;
    private String depict;
    private String sales;
    private String grade;
    private String commentNum;

    public String getId() {
        return id;
    }

    public String getShopName() {
        return shopName;
    }

    public String getLogo() {
        return logo;
    }

    public String getDepict() {
        return depict;
    }

    public String getSales() {
        return sales;
    }

    public String getGrade() {
        return grade;
    }

    public String getCommentNum() {
        return commentNum;
    }
}
