// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): a placeholder with
// only the members the app calls; every call that would reach the service throws until the issue
// "Cloud sync with OneDrive".
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

public interface ICallback<T> {
    void success(T result);

    void failure(ClientException ex);
}
