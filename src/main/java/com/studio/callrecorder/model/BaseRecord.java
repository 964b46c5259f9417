/*
 * Serializable record state shared by subclasses such as CloudRecord: sync and delete flags,
 * counters, size, times that start at -1, MIME type, and a private path behind getPath and
 * setPath.
 */
package com.studio.callrecorder.model;

import java.io.Serializable;

public class BaseRecord implements Serializable {
    public boolean synced = false;

    public int retryCount = 0;

    @Deprecated
    public String legacyPath = "";

    private String path;

    public boolean deleted = false;

    public int status = 0;

    public long size = 0;

    public long modifiedTime = -1;

    public int type = 0;

    public long createdTime = -1;

    public String mimeType = "";

    public long duration = 0;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
