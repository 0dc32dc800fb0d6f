/*
 * Holds one banner's id, img and url as public fields; the no-argument constructor leaves all
 * three null.
 */
package com.zalrador.market.model;

import java.io.Serializable;

public class Banner implements Serializable {
    public String id;
    public String img;
    public String url;

    public Banner() {
    }

    public Banner(String id, String img, String url) {
        this.id = id;
        this.img = img;
        this.url = url;
    }
}
