// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): a placeholder with
// only the members the app calls; every call that would reach the service throws until the issue
// "Cloud sync with OneDrive".
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;

public interface IItemCollectionRequest {
    void post(Item newItem, ICallback<Item> callback);
}
