/*
 * Holds the cart as a resData list of CargoInfo shop groups, null until setResData is called.
 */
package com.zalrador.market.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 购物车解析
 */
public class ShoppingCartResult implements Serializable {
    private ArrayList<CargoInfo> resData;

    public ArrayList<CargoInfo> getResData() {
        return resData;
    }

    public void setResData(ArrayList<CargoInfo> resData) {
        this.resData = resData;
    }


}
