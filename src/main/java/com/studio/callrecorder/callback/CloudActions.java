package com.studio.callrecorder.callback;

import android.content.Intent;

import com.studio.callrecorder.ui.cloud.CloudProvider;

/**
 * Cloud operations requested by the UI. Each takes the provider it applies to, except the Dropbox
 * login completion, the stop call and the Google Drive result.
 */
public interface CloudActions {

    void connectProvider(CloudProvider cloudProvider);

    void handleAuthResult(CloudProvider cloudProvider, Intent data);

    void handleGoogleDriveResult(int resultCode);

    void logout(CloudProvider cloudProvider, CloudCallback callback);

    void createRootFolder(CloudProvider cloudProvider, String folderName);

    void syncFolder(CloudProvider cloudProvider, String folderId);

    void completeDropboxLogin();

    void stopAllSync();
}
