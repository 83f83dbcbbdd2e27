// Stand-in for the MLGame channel SDK's pay result.
package com.mlgame.sdk;

public class MLPayResult {
    private final String productID;

    public MLPayResult(String productID) {
        this.productID = productID;
    }

    public String getProductID() {
        return productID;
    }
}
