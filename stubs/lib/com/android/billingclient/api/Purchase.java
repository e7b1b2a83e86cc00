/* Stand-in for the billing client's purchase, as the stand-in store makes it. */
package com.android.billingclient.api;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String sku;
    private final String orderId;
    private final String purchaseToken;
    private final boolean acknowledged;

    Purchase(String sku, int number, boolean acknowledged) {
        this.sku = sku;
        this.orderId = "order-" + number;
        this.purchaseToken = "token-" + number;
        this.acknowledged = acknowledged;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** The stand-in store signs nothing. */
    public String getSignature() {
        return "";
    }

    public String getOriginalJson() {
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\""
                + purchaseToken + "\",\"acknowledged\":" + acknowledged + "}";
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }
}
