package com.studio.callrecorder.callback;

/**
 * CloudPresenter passes CloudProvider.toString() as name, so name identifies the provider.
 */
public interface CloudEventListener {
    void onSyncComplete(String name, String folderId);

    void onFolderReady(String name, String folderId);

    void onSyncFailed(String name, String message);
}
