// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served), own code with only the
// members the app calls: the signed-in account's type and access token.
package com.onedrive.sdk.authentication;

public interface IAccountInfo {
    AccountType getAccountType();

    String getAccessToken();
}
