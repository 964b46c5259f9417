// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served), own code with only the
// members the app calls: the request for one item, optionally with its children expanded.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;

public interface IItemRequest {
    IItemRequest expand(String value);

    void get(ICallback<Item> callback);
}
