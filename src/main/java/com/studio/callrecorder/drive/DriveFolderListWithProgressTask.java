package com.studio.callrecorder.drive;

import android.content.Context;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.studio.callrecorder.callback.CloudListCallback;

/**
 * Placeholder until the issue "Cloud sync with Google Drive": lists the files in folderId while a
 * progress dialog shows, and reports them through onDriveFilesListed, or an error through
 * onFileDownloaded.
 */
public class DriveFolderListWithProgressTask {

    public DriveFolderListWithProgressTask(Context context, String folderId, GoogleAccountCredential credential, CloudListCallback callback) {
    }

    public void execute(String query) {
        throw new UnsupportedOperationException("issue: Cloud sync with Google Drive");
    }

    public boolean isRunning() {
        return false;
    }

    public void cancel(boolean mayInterruptIfRunning) {
    }
}
