/*
 * Wraps a ProductInfo with two independent flags, isShowCheck and isChecked, both false until set;
 * each setter changes only its own flag, so turning isShowCheck off leaves isChecked as it was.
 */
package com.zalrador.market.model;

import java.io.Serializable;

public class GoodsCollectionBean implements Serializable {


    private ProductInfo productInfo;

    private boolean isShowCheck;
    private boolean isChecked;


    public boolean isShowCheck() {
        return isShowCheck;
    }

    public void setIsShowCheck(boolean isShowCheck) {
        this.isShowCheck = isShowCheck;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
