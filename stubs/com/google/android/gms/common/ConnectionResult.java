// Stand-in for Google Play services' ConnectionResult (play services are not served whole); only the members the app uses.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    /**
     * No error message, as for a result without one.
     */
    public String getErrorMessage() {
        return null;
    }
}
