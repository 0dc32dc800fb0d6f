/*
 * Wraps the cart's list of CargoInfo shop groups.
 */
package com.zalrador.market.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 购买车商品
 */
public class GoodsCartBean implements Serializable {
    private ArrayList<CargoInfo> shoppinginfo;

    /**
     * This is the only constructor, so every instance starts with whatever list the caller passes,
     * null included.
     */
    public GoodsCartBean(ArrayList<CargoInfo> shoppinginfo) {
        super();
        this.shoppinginfo = shoppinginfo;
    }

    public ArrayList<CargoInfo> getShoppinginfo() {
        return shoppinginfo;
    }

    public void setShoppinginfo(ArrayList<CargoInfo> shoppinginfo) {
        this.shoppinginfo = shoppinginfo;
    }

}
