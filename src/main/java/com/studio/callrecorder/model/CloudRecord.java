package com.studio.callrecorder.model;

public class CloudRecord extends BaseRecord {
    /**
     * OneDriveFilesTask fills this from the item's id.
     */
    public String ownerId;
}
