// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): a placeholder with
// only the members the app calls; every call that would reach the service throws until the issue
// "Cloud sync with OneDrive".
package com.onedrive.sdk.authentication;

import com.onedrive.sdk.concurrency.ICallback;

public abstract class MSAAuthenticator implements IAuthenticator {
    public abstract String getClientId();

    public abstract String[] getScopes();

    @Override
    public IAccountInfo getAccountInfo() {
        throw new UnsupportedOperationException("issue: Cloud sync with OneDrive");
    }

    @Override
    public void logout(ICallback<Void> callback) {
        throw new UnsupportedOperationException("issue: Cloud sync with OneDrive");
    }
}
