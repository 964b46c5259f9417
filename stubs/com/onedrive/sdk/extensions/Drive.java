// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served), own code with only the
// members the app calls: the drive, whose JSON (getRawObject) names its owner.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

public class Drive {
    private final JsonObject rawObject;

    Drive(JsonObject rawObject) {
        this.rawObject = rawObject;
    }

    public JsonObject getRawObject() {
        return rawObject;
    }
}
