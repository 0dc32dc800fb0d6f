/*
 * Represents one shop's group in the cart: the shop's id and name, its list of Shoppinginfo items,
 * and three flags that start false. getCart returns the stored list itself, so changes made
 * through that reference show up in this object.
 */
package com.zalrador.market.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 购物车商店信息
 */
public class CargoInfo implements Serializable {
    private String shopId;
    private String shopName;
    // isChecked代表该商店下的物品是否被check
    private boolean isChecked;
    /**
     * isOnclick and isShowEditCount are plain flags with no link to isChecked; setting one never
     * changes another.
     */
    private boolean isOnclick;
    private boolean isShowEditCount;
    private ArrayList<Shoppinginfo> cart;

    public boolean isShowEditCount() {
        return isShowEditCount;
    }

    public void setIsShowEditCount(boolean isShowEditCount) {
        this.isShowEditCount = isShowEditCount;
    }

    public boolean isOnclick() {
        return isOnclick;
    }

    public void setIsOnclick(boolean isOnclick) {
        this.isOnclick = isOnclick;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public ArrayList<Shoppinginfo> getCart() {
        return cart;
    }

    public void setCart(ArrayList<Shoppinginfo> cart) {
        this.cart = cart;
    }

}
