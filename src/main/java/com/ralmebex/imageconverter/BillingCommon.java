/*
 * Runs the in-app purchase of a single product as a screen that reports the outcome to its caller
 * through setResult and finish. onCreate builds the billing client with this activity as purchase
 * listener and connects. Once setup succeeds, the purchase history is checked for the product, and
 * when it is empty or null the product details are queried and the purchase flow is launched. The
 * flow's outcome arrives in onPurchasesUpdated, which passes the first purchase to handlePurchase;
 * that acknowledges it if needed and returns RESULT_OK with the purchase's signature, JSON, order
 * id and product id as extras.
 */
package com.ralmebex.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingCommon extends AppCompatActivity implements PurchasesUpdatedListener {
    BillingClient billingClient;
    /**
     * Product id used twice: matched against history records ignoring case, and sent as the only
     * id in the details query.
     */
    String purchaseItem = "imageconverter_adfree_ralmebex";
    /**
     * Receives the details queried in inappstartupBilling. An error code, a null list or an empty
     * one ends the screen with result code 0, the value of Activity.RESULT_CANCELED. Otherwise the
     * first details entry starts the purchase flow, whose outcome comes back through
     * onPurchasesUpdated.
     */
    SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null || list.size() <= 0) {
                setResult(0, new Intent());
                finish();
            } else {
                billingClient.launchBillingFlow(BillingCommon.this,
                        BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_common);
        // Portrait lock on every API level except 26
        if (26 < Build.VERSION.SDK_INT || Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Registering this activity as the listener is what routes purchase updates to
        // onPurchasesUpdated. With pending purchases enabled, a purchase can arrive not yet
        // PURCHASED; handlePurchase deals with that case.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();

        // Starts the asynchronous chain; onCreate returns before any billing callback runs.
        inappstartupBilling();
    }

    private void inappstartupBilling() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // History is queried only after a successful setup. The history call's own
                    // response code is not read here, so a null list takes the same path as an
                    // empty one and leads to the details query.
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    // A history record for the product ends the screen with result
                                    // code 7, and no new purchase flow is started.
                                    if (list.get(i).getSku().equalsIgnoreCase(purchaseItem)) {
                                        setResult(7, new Intent());
                                        finish();
                                    }
                                }
                            } else {
                                List<String> sku = new ArrayList<>();
                                sku.add(purchaseItem);
                                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                                params.setSkusList(sku).setType(BillingClient.SkuType.INAPP);
                                billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
                            }
                        }
                    });

                } else {
                    // A failed setup ends the screen with result code 22, and neither history nor
                    // details are queried.
                    setResult(22, new Intent());
                    finish();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects with this same listener object, so a later successful setup runs the
                // history check again from the start.
                billingClient.startConnection(this);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Only the first purchase in the list is handled. Any non-OK code, such as a user cancel,
        // becomes the activity's result code unchanged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            handlePurchase(list.get(0));
        } else {
            setResult(billingResult.getResponseCode(), new Intent());
            finish();
        }
    }

    private void handlePurchase(final Purchase purchase) {
        // A purchase not in the PURCHASED state, for example one still pending, ends the screen
        // with its state value as result code and is not acknowledged.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            setResult(purchase.getPurchaseState(), new Intent());
            finish();
            return;
        }
        // The success extras are sent only after the acknowledgement call answers OK.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // A failed acknowledgement returns the response code as the result, with no
                    // purchase extras.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        setResult(billingResult.getResponseCode(), new Intent());
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("mSignature", purchase.getSignature());
                        intent.putExtra("mOriginalJson", purchase.getOriginalJson());
                        intent.putExtra("mOrderId", purchase.getOrderId());
                        intent.putExtra("mSku", purchase.getSku());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
        } else {
            // An already acknowledged purchase returns the same four extras at once, so the caller
            // gets one result shape on both paths.
            Intent intent = new Intent();
            intent.putExtra("mSignature", purchase.getSignature());
            intent.putExtra("mOriginalJson", purchase.getOriginalJson());
            intent.putExtra("mOrderId", purchase.getOrderId());
            intent.putExtra("mSku", purchase.getSku());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    }


}
