// Stand-in for the Google Play services availability check (the services can't be had here):
// they are always absent, so the answer is the non-zero "service missing" code.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    /** 0 would mean available; 1 means the services are missing. */
    public static final int SERVICE_MISSING = 1;

    public static int isGooglePlayServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
