/*
 * Wraps a ShopInfo with isShowCheck and isChecked flags, both false on creation; each setter
 * touches only its own flag, so turning isShowCheck off leaves isChecked as it was.
 */
package com.zalrador.market.model;

import java.io.Serializable;

public class ShopsCollectionBean implements Serializable {

    private ShopInfo shopInfo;
    private boolean isShowCheck;
    private boolean isChecked;

    public boolean isShowCheck() {
        return isShowCheck;
    }

    public void setIsShowCheck(boolean isShowCheck) {
        this.isShowCheck = isShowCheck;
    }

    public ShopInfo getShopInfo() {
        return shopInfo;
    }

    public void setShopInfo(ShopInfo shopInfo) {
        this.shopInfo = shopInfo;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
