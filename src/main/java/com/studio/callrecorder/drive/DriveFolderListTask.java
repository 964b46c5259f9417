package com.studio.callrecorder.drive;

import android.content.Context;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.studio.callrecorder.callback.CloudFileCallback;

/**
 * Placeholder until the issue "Cloud sync with Google Drive": lists the folders under parentId and
 * reports them as CloudRecord entries through onFilesListed, or an error through onFileCreated.
 * When the user must authorize access it starts that screen with request code 1007 and
 * needsUserAuthorization() returns true.
 */
public class DriveFolderListTask {

    public DriveFolderListTask(Context context, String parentId, GoogleAccountCredential credential, CloudFileCallback callback) {
    }

    public void execute() {
        throw new UnsupportedOperationException("issue: Cloud sync with Google Drive");
    }

    public boolean isRunning() {
        return false;
    }

    public void cancel(boolean mayInterruptIfRunning) {
    }

    public boolean needsUserAuthorization() {
        return false;
    }
}
