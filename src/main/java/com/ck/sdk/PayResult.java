/*
 * Product id and name passed to CKSDKListener.onPayResult; both stay null unless set.
 */
package com.ck.sdk;

/**
 * 支付成功的结果
 */
public class PayResult {

    private String productID;
    private String productName;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
