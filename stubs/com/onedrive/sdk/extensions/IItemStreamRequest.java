// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served), own code with only the
// members the app calls: the upload of an item's whole content.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.IProgressCallback;

public interface IItemStreamRequest {
    void put(byte[] content, IProgressCallback<Item> callback);
}
