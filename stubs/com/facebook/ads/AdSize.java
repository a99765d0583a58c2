/*
 * Stand-in for the Facebook Audience Network ad service (see README): it serves no ads, so every
 * ad it is asked to load reports "No fill".
 */
package com.facebook.ads;

public class AdSize {

    /**
     * Holds only the height; the real size is also 320 wide.
     */
    public static final AdSize BANNER_320_50 = new AdSize(50);

    /** The banner's height in dp; it is as wide as the room it is offered. */
    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
