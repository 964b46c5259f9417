package com.studio.callrecorder.data.models;

import com.studio.callrecorder.ui.cloud.CloudProvider;

/**
 * Holds a file path, its CloudProvider and a progress count, all set only by the
 * constructor.
 */
public class UploadTask {
    private String path;
    private CloudProvider provider;
    private int progress;

    public UploadTask(String path, CloudProvider provider, int progress) {
        this.path = path;
        this.provider = provider;
        this.progress = progress;
    }

    public String getPath() {
        return path;
    }

    public CloudProvider getProvider() {
        return provider;
    }

    public int getProgress() {
        return progress;
    }
}
