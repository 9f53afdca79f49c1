/*
 * Stand-in for Google Play services' availability check (GoogleApiAvailability of play-services-base),
 * a program of the device that this host lacks; its device stand-ins are the fused location client
 * (com.google.android.gms.location) and the map (com.google.android.gms.maps). The services count as
 * present; only a test's own setStatus call makes them absent (or outdated, disabled, ...).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static volatile int status = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** A test's own call: the ConnectionResult code that the device reports from now on. */
    public static void setStatus(int code) {
        status = code;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }

    /** The codes that the user can mend: install, update or enable the services, or repair them. */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    /** Shows the dialog that tells what the services lack; false where there is nothing to show. */
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        if (!isUserResolvableError(errorCode)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available here (" + new ConnectionResult(errorCode) + ")")
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }
}
