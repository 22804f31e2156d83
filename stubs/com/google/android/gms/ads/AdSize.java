// Stand-in for the Google Mobile Ads SDK class AdSize. This is NOT the real library:
// it is a small local replacement that never shows an ad.
package com.google.android.gms.ads;

public final class AdSize {

    /** A banner as wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
