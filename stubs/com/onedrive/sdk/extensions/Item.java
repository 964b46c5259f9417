// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served), own code with only the
// members the app calls: a drive item. A new Item carries what a request sends (name, folder facet);
// an Item that a request answers with also holds the item's JSON, as getRawObject() gives it.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

public class Item {
    public String id;

    public String name;

    public Folder folder;

    private JsonObject rawObject;

    public Item() {
    }

    Item(JsonObject rawObject) {
        this.rawObject = rawObject;
        this.id = rawObject.get("id").getAsString();
        this.name = rawObject.get("name").getAsString();
        // Only id, name and folder are parsed; the SDK's serializer fills all fields.
        this.folder = rawObject.has("folder") ? new Folder() : null;
    }

    public JsonObject getRawObject() {
        return rawObject;
    }
}
