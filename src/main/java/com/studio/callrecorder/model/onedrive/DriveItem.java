/*
 * Gson target for one OneDrive item in a listing; a non-null folder marks a folder, and
 * downloadUrl reads the @content.downloadUrl JSON key.
 */
package com.studio.callrecorder.model.onedrive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DriveItem implements Serializable {
    public String id = "";

    public FolderFacet folder;

    public String cTag = "";

    public ParentReference parentReference;

    public String createdDateTime = "";

    public String name = "";

    @SerializedName("@content.downloadUrl")
    public String downloadUrl = "";
}
