// Stand-in for the MLGame channel SDK's pay result.
package com.mlgame.sdk;

public class MLPayResult {
    private String productID;

    public String getProductID() {
        return productID;
    }
}
