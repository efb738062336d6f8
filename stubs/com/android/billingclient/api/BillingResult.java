// Stand-in for Play Billing: answers "not purchased".
package com.android.billingclient.api;

/** A response code from BillingClient.BillingResponseCode plus a debug message. */
public class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
