// Stand-in for the Google Play services class ConnectionResult. This is NOT the real
// library: it is a small local replacement holding the status codes the app uses.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
