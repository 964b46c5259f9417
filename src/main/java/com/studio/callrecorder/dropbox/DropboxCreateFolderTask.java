/*
 * Creates one Dropbox folder in the background and reports its display path, or the failure, to an
 * optional listener on the main thread. The path is the first argument to execute; the Context
 * parameter is not stored.
 */
package com.studio.callrecorder.dropbox;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FolderMetadata;
import com.studio.callrecorder.callback.CloudEventListener;
import com.studio.callrecorder.ui.cloud.CloudProvider;

/**
 * Creates the folder at the given path and reports its path through onFolderReady("DROPBOX", path),
 * or an error through onSyncFailed.
 */
public class DropboxCreateFolderTask extends AsyncTask<String, Void, FolderMetadata> {
    private final DbxClientV2 client;
    private final CloudEventListener listener;
    private Exception error;

    public DropboxCreateFolderTask(Context context, DbxClientV2 client, CloudEventListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    protected FolderMetadata doInBackground(String... params) {
        try {
            // Only DbxException is caught here; any other exception from the call is not handled
            // by this task.
            return client.files().createFolderV2(params[0]).getMetadata();
        } catch (DbxException e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(FolderMetadata folder) {
        if (listener == null) return;
        if (error != null) {
            listener.onSyncFailed(CloudProvider.DROPBOX.toString(), error.getMessage());
        } else {
            // folder is non-null here, since error is null only when doInBackground returned the
            // metadata.
            listener.onFolderReady(CloudProvider.DROPBOX.toString(), folder.getPathDisplay());
        }
    }
}
