package com.studio.callrecorder.dropbox;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;
import com.studio.callrecorder.callback.CloudListCallback;

/**
 * Placeholder until the issue "Cloud sync with Dropbox": lists the files in a folder while a
 * progress dialog shows, and reports them through onDropboxFilesListed, or an error through
 * onFileDownloaded.
 */
public class DropboxFolderListWithProgressTask {

    public DropboxFolderListWithProgressTask(Context context, DbxClientV2 client, CloudListCallback callback) {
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
