// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served), own code with only the
// members the app calls: the Microsoft account sign-in, as a plain stand-in. login() signs in at once
// (no browser, no server) with a Microsoft account and a fresh access token; logout() forgets it.
package com.onedrive.sdk.authentication;

import android.os.Handler;
import android.os.Looper;

import com.onedrive.sdk.concurrency.ICallback;

import java.util.UUID;

public abstract class MSAAuthenticator implements IAuthenticator {
    private IAccountInfo accountInfo;

    public abstract String getClientId();

    public abstract String[] getScopes();

    @Override
    public synchronized IAccountInfo login(String emailAddressHint) {
        // The hint, client id and scopes are never read here; the SDK hands them to Microsoft's
        // sign-in.
        final String accessToken = UUID.randomUUID().toString();
        accountInfo = new IAccountInfo() {
            @Override
            public AccountType getAccountType() {
                return AccountType.MicrosoftAccount;
            }

            @Override
            public String getAccessToken() {
                return accessToken;
            }
        };
        return accountInfo;
    }

    @Override
    public synchronized IAccountInfo getAccountInfo() {
        return accountInfo;
    }

    @Override
    public void logout(final ICallback<Void> callback) {
        synchronized (this) {
            accountInfo = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.success(null));
    }
}
