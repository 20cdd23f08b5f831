// Stand-in for HMS Core, which is not served: only what the app calls, enough for its code to run.
package com.huawei.hms.iap.entity;

public class ProductInfo {
    private final String productId;
    private final String productDesc;
    private final String price;
    private final String subPeriod;

    public ProductInfo(String productId, String productDesc, String price, String subPeriod) {
        this.productId = productId;
        this.productDesc = productDesc;
        this.price = price;
        this.subPeriod = subPeriod;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getPrice() {
        return price;
    }

    public String getSubPeriod() {
        return subPeriod;
    }

    @Override
    public String toString() {
        return "ProductInfo{" + productId + ", " + price + " " + subPeriod + "}";
    }
}
