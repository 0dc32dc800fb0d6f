/*
 * Read-only serializable order line holding productImg, productName, number and price as strings,
 * which OrderDetailActivity shows as given, e.g. "x2" and "￥9.90".
 */
package com.zalrador.market.model;

import java.io.Serializable;

/**
 * 订单中的一件商品
 */
public class GoodsOrderInfo implements Serializable {

    private String productImg;
    private String productName;
    private String number;
    private String price;

    public String getProductImg() {
        return productImg;
    }

    public String getProductName() {
        return productName;
    }

    public String getNumber() {
        return number;
    }

    public String getPrice() {
        return price;
    }
}
