// Stand-in for Google Mobile Ads' AdView, which no registry here serves: a plain View that a layout can hold. loadAd calls no ad network, and it shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
