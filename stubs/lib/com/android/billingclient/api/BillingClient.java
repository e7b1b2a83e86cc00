/*
 * Stand-in for the billing client of the app store (a billing service is not rebuilt here): a
 * store that answers unpaid. Setup answers OK, the purchase history is empty, the SKU query gives
 * details for each item asked for, and a purchase flow ends with USER_CANCELED and no purchase.
 * Only a test's own call (addToHistoryForTest, completeNextPurchaseForTest) changes that. Every
 * answer comes later on the main thread, as the real client's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final List<String> history = new ArrayList<>();
    private static Boolean nextPurchaseAcknowledged;

    /** Test only: the store now holds a purchase of this SKU. */
    public static void addToHistoryForTest(String sku) {
        history.add(sku);
    }

    /** Test only: the next purchase flow completes, with a purchase acknowledged or not. */
    public static void completeNextPurchaseForTest(boolean acknowledged) {
        nextPurchaseAcknowledged = acknowledged;
    }

    /** Test only: back to the unpaid store. */
    public static void resetForTest() {
        history.clear();
        nextPurchaseAcknowledged = null;
    }

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(Builder builder) {
        purchasesUpdatedListener = builder.listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainThread.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (String sku : history) {
            records.add(new PurchaseHistoryRecord(sku));
        }
        mainThread.post(() -> listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        mainThread.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Boolean acknowledged = nextPurchaseAcknowledged;
        nextPurchaseAcknowledged = null;
        final String sku = params.skuDetails.sku;
        mainThread.post(() -> {
            if (acknowledged == null) {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            } else {
                history.add(sku);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(new Purchase(sku, history.size(), acknowledged));
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        mainThread.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(this);
        }
    }
}
