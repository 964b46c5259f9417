// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served), own code with only the
// members the app calls: the sign-in of a client; login is what the client builder calls.
package com.onedrive.sdk.authentication;

import com.onedrive.sdk.concurrency.ICallback;

public interface IAuthenticator {
    IAccountInfo login(String emailAddressHint);

    IAccountInfo getAccountInfo();

    void logout(ICallback<Void> callback);
}
