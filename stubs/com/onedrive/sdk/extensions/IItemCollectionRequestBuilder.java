// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served), own code with only the
// members the app calls: an item's children: buildRequest() to create one, byId(name) to address a child by its name.
package com.onedrive.sdk.extensions;

public interface IItemCollectionRequestBuilder {
    IItemCollectionRequest buildRequest();

    IItemRequestBuilder byId(String id);
}
