// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): a placeholder with
// only the members the app calls; every call that would reach the service throws until the issue
// "Cloud sync with OneDrive".
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;

public abstract class DefaultClientConfig implements IClientConfig {
    public static IClientConfig createWithAuthenticator(IAuthenticator authenticator) {
        throw new UnsupportedOperationException("issue: Cloud sync with OneDrive");
    }
}
