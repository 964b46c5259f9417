/*
 * A plain data holder with one id field for each provider: driveFileId, oneDriveId and
 * dropboxPath. Being Serializable, it can travel in Intent extras and Bundles.
 */
package com.studio.callrecorder.model;

import java.io.Serializable;
import java.util.List;

/**
 * One queued cloud download. An empty tag marks a download the user started; a null files list
 * means a single file.
 */
public class CloudDownloadItem implements Serializable {
    public String provider;

    public String tag;

    public List<String> files;

    public String fileName;

    public String driveFileId;

    public String oneDriveId;

    public String dropboxPath;
}
