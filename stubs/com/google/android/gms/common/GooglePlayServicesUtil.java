// Stand-in for the Google Play services class GooglePlayServicesUtil. This is NOT the
// real library: it only checks whether the Google Play services package is installed
// and, if not, offers a plain dialog saying so.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {

    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private GooglePlayServicesUtil() {
    }

    /** SUCCESS if the Google Play services package is installed, SERVICE_MISSING if not. */
    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /**
     * A cancelable dialog telling the user Google Play services is missing; its OK button
     * cancels it (so a cancel listener runs). Null for SUCCESS.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Google Play services missing")
                .setMessage("This app needs Google Play services, which is not installed on your device.")
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.cancel();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
