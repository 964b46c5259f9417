package com.studio.callrecorder.callback;

import android.content.Intent;

import com.studio.callrecorder.ui.cloud.CloudProvider;

/**
 * Cloud operations requested by the UI. Each takes the provider it applies to, except the stop
 * calls and the Google Drive result.
 */
public interface CloudActions {

    void connectProvider(CloudProvider cloudProvider);

    void handleAuthResult(CloudProvider cloudProvider, Intent data);

    void handleGoogleDriveResult(int result);

    void syncProvider(CloudProvider cloudProvider, CloudCallback callback);

    void createRootFolder(CloudProvider cloudProvider, String id);

    void downloadFile(CloudProvider cloudProvider, String id);

    void stopDropboxSync();

    void stopAllSync();
}
