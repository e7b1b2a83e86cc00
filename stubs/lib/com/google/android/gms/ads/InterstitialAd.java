/*
 * Stand-in for the ad SDK's full-screen ad (an ad service is not rebuilt here): a load reports
 * onAdLoaded later on the main thread, and show() shows nothing but is remembered.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;
    private boolean shown;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        shown = loaded;
    }

    /** Test only: whether show() was called on a loaded ad. */
    public boolean wasShown() {
        return shown;
    }
}
