// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served), own code with only the
// members the app calls: the kind of the signed-in account.
package com.onedrive.sdk.authentication;

public enum AccountType {
    MicrosoftAccount
}
