// Stand-in for Google Mobile Ads: configuration calls are accepted and do nothing.
package com.google.android.gms.ads;

public class MobileAds {

    private MobileAds() {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
