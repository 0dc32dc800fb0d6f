/*
 * Read-only serializable order detail holding id, shopName, status code, time, Address, the
 * GoodsOrderInfo lines and total, each null until filled. OrderDetailActivity renders it and
 * checks address and info for null before using them.
 */
package com.zalrador.market.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单详情（请求10090的结果）
 */
public class OrderDetailBean implements Serializable {

    private String id;
    private String shopName;
    // "0"待付款 "1"待发货 "2"待收货 "3"待评价 "4"完成 "5"已取消
    private String status;
    private String time;
    private Address address;
    private ArrayList<GoodsOrderInfo> info;
    private String total;

    public String getId() {
        return id;
    }

    public String getShopName() {
        return shopName;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public Address getAddress() {
        return address;
    }

    public ArrayList<GoodsOrderInfo> getInfo() {
        return info;
    }

    public String getTotal() {
        return total;
    }
}
