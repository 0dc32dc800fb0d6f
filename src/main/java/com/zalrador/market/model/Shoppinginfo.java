/*
 * Serializable cart line whose id, productName, price and img are read-only, while number and
 * ischeck can change after loading through their setters.
 */
package com.zalrador.market.model;

import java.io.Serializable;

/**
 * 购物车中的一件商品
 */
public class Shoppinginfo implements Serializable {

    private String id;
    private String productName;
    private String number;
    private String price;
    private String img;
    // ischeck代表该商品是否被check
    private boolean ischeck;

    public String getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public String getNumber() {
        return number;
    }

    /**
     * The quantity stays text, so a change from 1 to 2 is stored as the string "2".
     */
    public void setNumber(String number) {
        this.number = number;
    }

    public String getPrice() {
        return price;
    }

    public String getImg() {
        return img;
    }

    public boolean ischeck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
