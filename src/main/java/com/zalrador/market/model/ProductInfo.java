/*
 * Read-only serializable product with display strings for name, images, price, grade, comment
 * count, sales, repertory and number, plus lists of Depict entries, recommended ProductInfo items
 * and Comment entries. Depict, Comment and ProductInfo all implement Serializable, so a whole
 * product can be serialized as long as its list objects can.
 */
package com.zalrador.market.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商品
 */
public class ProductInfo implements Serializable {

    public String id;
    /**
     * Public and without a getter, so it is read directly.
     */
    public String merchantName;
    private String productId;
    private String productName;
    private String productImg;
    private String thumbUrl;
    private String img;
    private String price;
    private String grade;
    private String commentNum;
    private String sales;
    private String repertory;
    private String number;
    private List<Depict> depict;
    /**
     * Same type as the product itself, so each recommendation may carry its own lists.
     */
    private List<ProductInfo> recommend;
    private List<Comment> comment;

    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductImg() {
        return productImg;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getImg() {
        return img;
    }

    public String getPrice() {
        return price;
    }

    public String getGrade() {
        return grade;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public String getSales() {
        return sales;
    }

    public String getRepertory() {
        return repertory;
    }

    public String getNumber() {
        return number;
    }

    public List<Depict> getDepict() {
        return depict;
    }

    public List<ProductInfo> getRecommend() {
        return recommend;
    }

    public List<Comment> getComment() {
        return comment;
    }
}
