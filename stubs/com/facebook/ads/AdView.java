/*
 * Stand-in for the Facebook Audience Network ad service (see README): it serves no ads, so every
 * ad it is asked to load reports "No fill".
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        AdError.reportNoFill(this, listener);
    }
}
