package com.studio.callrecorder.dropbox;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;
import com.studio.callrecorder.callback.CloudFileCallback;

/**
 * Placeholder until the issue "Cloud sync with Dropbox": lists the folders under parentPath and
 * reports them as CloudRecord entries through onFilesListed, or an error through onFileCreated.
 */
public class DropboxFolderListTask {

    public DropboxFolderListTask(Context context, String parentPath, DbxClientV2 client, CloudFileCallback callback) {
    }

    public void execute(String path) {
        throw new UnsupportedOperationException("issue: Cloud sync with Dropbox");
    }

    public boolean isRunning() {
        return false;
    }

    public void cancel(boolean mayInterruptIfRunning) {
    }
}
