/*
 * Stand-in for the ad SDK's banner (an ad service is not rebuilt here): a view for the layout
 * that, once a load ends later on the main thread, shows the word "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest request) {
        post(() -> setText("Ad"));
    }
}
