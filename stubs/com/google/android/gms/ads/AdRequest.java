// Stand-in for the Google Mobile Ads SDK class AdRequest. This is NOT the real library:
// it is a small local replacement that never shows an ad.
package com.google.android.gms.ads;

public final class AdRequest {

    /** The request went through but there was no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Test device id meaning "the emulator". */
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    private AdRequest() {
    }

    public static final class Builder {

        /** Test devices make no difference here: no ad is ever served. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
