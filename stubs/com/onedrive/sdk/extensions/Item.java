// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): a placeholder with
// only the members the app calls; every call that would reach the service throws until the issue
// "Cloud sync with OneDrive".
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

public class Item {
    public String id;

    public String name;

    public Folder folder;

    public JsonObject getRawObject() {
        throw new UnsupportedOperationException("issue: Cloud sync with OneDrive");
    }
}
