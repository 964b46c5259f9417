package com.studio.callrecorder.dropbox;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;
import com.studio.callrecorder.callback.CloudEventListener;

/**
 * Placeholder until the issue "Cloud sync with Dropbox": creates the folder at the given path and
 * reports its path through onFailure("DROPBOX", path), or an error through onMessage.
 */
public class DropboxCreateFolderTask {

    public DropboxCreateFolderTask(Context context, DbxClientV2 client, CloudEventListener listener) {
    }

    public void execute(String path) {
        throw new UnsupportedOperationException("issue: Cloud sync with Dropbox");
    }
}
