// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served), own code with only the
// members the app calls: an item's content, built into an upload request.
package com.onedrive.sdk.extensions;

public interface IItemStreamRequestBuilder {
    IItemStreamRequest buildRequest();
}
