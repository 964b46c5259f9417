/*
 * Serializable bundle of file paths, a file name, a provider string, a remaining count that starts
 * at -1, and folder id strings.
 */
package com.studio.callrecorder.model;

import java.io.Serializable;
import java.util.List;

public class RecordingInfo implements Serializable {
    public String dropboxFolder = "";

    @Deprecated
    public String uri;

    public List<String> filePaths;

    public String provider = "";

    public int remainingFiles = -1;

    public String fileName = "";

    public String driveFolderId = "";

    public String parentItemId = "";
}
