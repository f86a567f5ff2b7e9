/*
 * Builds a smart-banner ad view for an activity, sets its ad unit and starts an ad load; the
 * returned view is not yet attached to any layout.
 */
package com.norritro.stayon;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdFactory {
    
    static AdView createAdView(Activity activity) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);

        String adUnitId = "ca-app-pub-0000000000000000/0000000000";
        adView.setAdUnitId(adUnitId);
        adView.loadAd(new AdRequest.Builder().build());

        return adView;
    }
}
