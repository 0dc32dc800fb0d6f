/*
 * Pairs an Address with a ProductInfo in one serializable result; both start null and change only
 * through the setters.
 */
package com.zalrador.market.model;

import java.io.Serializable;

public class BuyNowSubmitResult implements Serializable {

    private Address address;

    private ProductInfo product;

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public ProductInfo getProduct() {
        return product;
    }

    public void setProduct(ProductInfo product) {
        this.product = product;
    }


}
