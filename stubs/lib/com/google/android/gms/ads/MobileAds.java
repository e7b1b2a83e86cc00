/* Stand-in for the ad SDK's set-up (an ad service is not rebuilt here): there is nothing to set up. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
