package com.studio.callrecorder.drive;

import android.content.Context;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.studio.callrecorder.callback.CloudEventListener;

/**
 * Placeholder until the issue "Cloud sync with Google Drive": creates a folder under parentId and
 * reports its id through onFailure("GOOGLE_DRIVE", id), or an error through onMessage.
 */
public class DriveFolderCreateTask {

    public DriveFolderCreateTask(Context context, String parentId, GoogleAccountCredential credential, CloudEventListener listener) {
    }

    public void execute(String folderName) {
        throw new UnsupportedOperationException("issue: Cloud sync with Google Drive");
    }
}
