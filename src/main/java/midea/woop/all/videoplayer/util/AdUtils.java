/*
 * Builds a new interstitial on each call, starts its load, and shows it from the load callback. A
 * failed load is only logged.
 */
package midea.woop.all.videoplayer.util;

import android.app.Activity;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import midea.woop.all.videoplayer.R;

public class AdUtils {

    /**
     * Loads an interstitial when a screen is left and shows it once it has loaded.
     */
    public static void handleBack(Activity activity) {
        // The placement id comes from a string resource, so every call uses the same id.
        final InterstitialAd interstitialAd = new InterstitialAd(activity,
            activity.getString(R.string.FACEBOOK_INTERSTITIAL_AD_PUB_ID));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Showing waits for this callback, so the ad appears only once it has loaded,
                // which may be some time after the screen was left.
                interstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Any load error ends here. Nothing is shown and the caller is not told.
                Log.e("AdUtils", "Interstitial not shown: " + adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });
        // The load starts only after the listener is set, so no load callback can be missed.
        interstitialAd.loadAd();
    }
}
