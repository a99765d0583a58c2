/*
 * Stand-in for the Facebook Audience Network ad service (see README): it serves no ads, so every
 * ad it is asked to load reports "No fill".
 */
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
