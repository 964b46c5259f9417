// Stand-in for Google Play services' GoogleAuthException (play-services-auth is not served): the served GoogleAccountCredential.getToken() declares it.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
