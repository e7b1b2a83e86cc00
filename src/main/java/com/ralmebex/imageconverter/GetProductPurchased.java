/*
 * Checks whether the ad-free in-app product was bought and stores the answer as the "isPurchashed"
 * flag in default SharedPreferences. getmSkudetails first reads the stored flag into ispurchased,
 * then builds a BillingClient and starts a connection. Once setup succeeds, it asks for the in-app
 * purchase history and rewrites the flag from the records it gets back. Everything after
 * startConnection runs asynchronously, so the stored flag changes later than this method returns.
 */
package com.ralmebex.imageconverter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class GetProductPurchased implements PurchasesUpdatedListener {
    SharedPreferences pref;
    /**
     * Product id looked for in the purchase history, compared ignoring case.
     */
    String purchaseItem = "imageconverter_adfree_ralmebex";
    /**
     * Holds the flag as stored when getmSkudetails begins; the history callback writes only to
     * preferences, not to this field.
     */
    boolean ispurchased;
    BillingClient billingClient;
    /**
     * Sets nothing up; getmSkudetails must run first, since it assigns pref and billingClient.
     */
    public GetProductPurchased(){}

    public void getmSkudetails(Context context) {
        // pref is assigned before the connection starts because the history callback writes
        // through it.
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        ispurchased = pref.getBoolean("isPurchashed", false);
        // Registers this object as the purchases-updated listener.
        billingClient = BillingClient.newBuilder(context).
                enablePendingPurchases().setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any setup result other than OK leaves the stored flag as it was.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                            // A null or empty history writes false.
                            if ((list != null) && (list.size()>0)) {
                                for (int i = 0; i < list.size(); i++){
                                    // Each record writes the flag: true when its SKU equals
                                    // purchaseItem ignoring case, false otherwise.
                                    if (list.get(i).getSku().equalsIgnoreCase(purchaseItem)) {
                                        SharedPreferences.Editor editor = GetProductPurchased.this.pref.edit();
                                        editor.putBoolean("isPurchashed", true);
                                        editor.commit();
                                        editor.apply();
                                    } else {
                                        SharedPreferences.Editor editor2 = GetProductPurchased.this.pref.edit();
                                        editor2.putBoolean("isPurchashed", false);
                                        editor2.commit();
                                        editor2.apply();
                                    }
                                }
                            } else {
                                SharedPreferences.Editor editor3 = GetProductPurchased.this.pref.edit();
                                editor3.putBoolean("isPurchashed", false);
                                editor3.commit();
                                editor3.apply();
                            }
                        }
                    });
                }
            }

            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

    }
}
