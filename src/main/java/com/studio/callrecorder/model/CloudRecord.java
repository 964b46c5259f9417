package com.studio.callrecorder.model;

public class CloudRecord extends BaseRecord {
    /**
     * The folder's id on the cloud: the Drive file id, the Dropbox path or the OneDrive item id.
     */
    public String remoteId;
}
