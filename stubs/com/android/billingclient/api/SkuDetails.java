// Stand-in for Play Billing: answers "not purchased".
package com.android.billingclient.api;

/** Details made up from the product id alone: a placeholder price, the id as description. */
public class SkuDetails {

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return "(price unavailable)";
    }

    public String getDescription() {
        return sku;
    }
}
