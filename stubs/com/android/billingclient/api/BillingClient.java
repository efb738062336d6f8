// Stand-in for Play Billing: answers "not purchased"; only tests may list owned purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects at once, knows every asked product, owns nothing and never completes a purchase: a
 * billing flow always ends as USER_CANCELED. Every answer is posted to the main thread, and none
 * is delivered after endConnection.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    /**
     * Test-only hook: purchases that queryPurchasesAsync reports as owned. Empty (the default)
     * means nothing is owned. Main code must never add to it.
     */
    public static final List<Purchase> ownedForTests = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ended;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        ended = false;
        post(new Runnable() {
            public void run() {
                listener.onBillingSetupFinished(ok());
            }
        });
    }

    public void endConnection() {
        ended = true;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        post(new Runnable() {
            public void run() {
                listener.onSkuDetailsResponse(ok(), details);
            }
        });
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> owned = new ArrayList<>(ownedForTests);
        post(new Runnable() {
            public void run() {
                listener.onQueryPurchasesResponse(ok(), owned);
            }
        });
    }

    /** Returns OK, then reports USER_CANCELED with no purchases to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        post(new Runnable() {
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.USER_CANCELED, "Canceled (stand-in)"), null);
                }
            }
        });
        return ok();
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onConsumeResponse(ok(), params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onAcknowledgePurchaseResponse(ok());
            }
        });
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private void post(final Runnable answer) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (!ended) {
                    answer.run();
                }
            }
        });
    }
}
