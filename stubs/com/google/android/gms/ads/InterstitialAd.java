// Stand-in for Google Mobile Ads' InterstitialAd, which no registry here serves. It calls no ad network:
// loadAd posts the listener's onAdLoaded to the main thread, and show only logs that it showed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null)
                adListener.onAdLoaded();
        });
    }

    public void show() {
        Log.i("InterstitialAd", "showed interstitial " + adUnitId);
    }
}
