/*
 * Stand-in for the Facebook Audience Network ad service (see README): it serves no ads, so every
 * ad it is asked to load reports "No fill".
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        // Always fails with no fill, where the real ad requests one.
        AdError.reportNoFill(this, listener);
    }

    // Nothing is ever loaded, so there is nothing to show
    public boolean show() {
        return false;
    }
}
