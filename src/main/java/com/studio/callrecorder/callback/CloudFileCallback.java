package com.studio.callrecorder.callback;

import com.studio.callrecorder.model.BaseRecord;

import java.util.List;

/**
 * Reports a created file with its parent, and listed files as BaseRecord items.
 */
public interface CloudFileCallback {
    void onFileCreated(String fileId, String parentId);
    void onFilesListed(String type, List<BaseRecord> fileItems);
}
