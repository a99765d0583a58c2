/*
 * Stand-in for the Facebook Audience Network ad service (see README): it serves no ads, so every
 * ad it is asked to load reports "No fill".
 */
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    private AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
