// Stand-in for the Google Mobile Ads SDK class AdView. This is NOT the real library:
// it is a small local replacement that never shows an ad. loadAd() always reports
// "no fill" to the listener, on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /** Size and unit make no difference here: no ad is ever served. */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** There is never an ad: tells the listener (if any) that loading failed with no fill. */
    public void loadAd(AdRequest adRequest) {
        if (destroyed || adListener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (!destroyed && listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
