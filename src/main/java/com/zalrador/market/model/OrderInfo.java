/*
 * Serializable order summary with id, shopName, status code and GoodsOrderInfo lines, all
 * read-only. isChecked starts false and is the only value with a setter.
 */
package com.zalrador.market.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单
 */
public class OrderInfo implements Serializable {

    private String id;
    private String shopName;
    // "0"待付款 "1"待发货 "2"待收货 "3"待评价 "4"完成 "5"已取消
    private String status;
    private ArrayList<GoodsOrderInfo> info;
    // isChecked代表该订单在待付款列表中是否被选中
    private boolean isChecked;

    public String getId() {
        return id;
    }

    public String getShopName() {
        return shopName;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<GoodsOrderInfo> getInfo() {
        return info;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
