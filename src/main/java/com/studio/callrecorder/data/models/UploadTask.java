package com.studio.callrecorder.data.models;

import com.studio.callrecorder.ui.cloud.CloudProvider;

/**
 * Holds a file path, a CloudProvider value named state and a progress count, all set only by the
 * constructor.
 */
public class UploadTask {
    private String path;
    private CloudProvider state;
    private int progress;

    public UploadTask(String path, CloudProvider state, int progress) {
        this.path = path;
        this.state = state;
        this.progress = progress;
    }

    public String getPath() {
        return path;
    }

    public CloudProvider getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }
}
