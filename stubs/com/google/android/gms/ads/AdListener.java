// Stand-in for the Google Mobile Ads SDK class AdListener. This is NOT the real library:
// it is a small local replacement that never shows an ad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
