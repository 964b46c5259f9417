/*
 * Creates one Drive folder as an AsyncTask. The constructor builds the client on the calling
 * thread, doInBackground sends the create request and keeps any exception in a field, and
 * onPostExecute on the main thread turns that field into the success or the failure callback. The
 * folder name is the first argument to execute.
 */
package com.studio.callrecorder.drive;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.studio.callrecorder.callback.CloudEventListener;
import com.studio.callrecorder.ui.cloud.CloudProvider;
import com.utils.AppLogger;

import java.util.Collections;

/**
 * Creates a folder under parentId and reports its id through onFolderReady("GOOGLE_DRIVE", id), or
 * an error through onSyncFailed.
 */
public class DriveFolderCreateTask extends AsyncTask<String, Void, String> {
    private final String parentId;
    private final Drive drive;
    private final CloudEventListener listener;

    /**
     * Set only by doInBackground on failure and read in onPostExecute, where it decides which
     * callback runs.
     */
    private Exception error;

    public DriveFolderCreateTask(Context context, String parentId, GoogleAccountCredential credential, CloudEventListener listener) {
        this.parentId = parentId;
        this.drive = DriveClientFactory.create(context, credential);
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... folderNames) {
        File folder = new File();
        // Only the first argument is used, and execute must receive at least one name.
        folder.setName(folderNames[0]);
        folder.setMimeType(DriveClientFactory.FOLDER_MIME_TYPE);
        folder.setParents(Collections.singletonList(parentId));
        try {
            // Drive is asked to return only the id field, which is all that onPostExecute reports.
            return drive.files().create(folder).setFields("id").execute().getId();
        } catch (Exception e) {
            AppLogger.logException(e);
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String folderId) {
        // With a null listener the task runs without reporting anything.
        if (listener == null) {
            return;
        }
        if (error == null) {
            listener.onFolderReady(CloudProvider.GOOGLE_DRIVE.toString(), folderId);
        } else {
            listener.onSyncFailed(CloudProvider.GOOGLE_DRIVE.toString(), error.getMessage());
        }
    }
}
