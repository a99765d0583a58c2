/*
 * Stand-in for the Facebook Audience Network ad service (see README): it serves no ads, so every
 * ad it is asked to load reports "No fill".
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError {

    /**
     * Keeps only a message; the real AdError also carries an error code.
     */
    public static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    private AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    // The answer to every ad load, posted as the service would post it
    static void reportNoFill(final Ad ad, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ad, NO_FILL);
                }
            }
        });
    }
}
