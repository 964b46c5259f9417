package com.studio.callrecorder.callback;

import com.studio.callrecorder.model.BaseRecord;

import java.util.List;

/**
 * Reports the folders listed under a parent as BaseRecord items, or the error that stopped the
 * listing.
 */
public interface CloudFileCallback {
    void onListError(String parentId, String message);
    void onFoldersListed(String parentId, List<BaseRecord> folders);
}
