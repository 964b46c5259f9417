// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served), own code with only the
// members the app calls: the drive: its own request, and its items by id.
package com.onedrive.sdk.extensions;

public interface IDriveRequestBuilder {
    IDriveRequest buildRequest();

    IItemRequestBuilder getItems(String id);
}
