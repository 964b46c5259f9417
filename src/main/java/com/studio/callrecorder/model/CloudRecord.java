package com.studio.callrecorder.model;

public class CloudRecord extends BaseRecord {
    /**
     * OneDriveFilesTask fills this from the item's cTag.
     */
    public String ownerId;
}
