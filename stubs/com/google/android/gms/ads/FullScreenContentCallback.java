// Stand-in for Google Mobile Ads: callbacks of a full-screen ad; never called, as no ad loads.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
