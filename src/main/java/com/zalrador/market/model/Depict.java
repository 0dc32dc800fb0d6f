/*
 * Read-only serializable entry pairing an img string with a depict text.
 */
package com.zalrador.market.model;

import java.io.Serializable;

/**
 * 商品图文介绍的一项
 */
public class Depict implements Serializable {

    private String img;
    private String depict;

    public String getImg() {
        return img;
    }

    public String getDepict() {
        return depict;
    }
}
