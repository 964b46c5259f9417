/*
 * Lists the subfolders of one Dropbox path for a folder picker. doInBackground follows the listing
 * cursor until the server reports no more entries, keeps only folders, and records a DbxException;
 * onPostExecute reports either the full list or the error, keyed by parentPath. isRunning lets
 * callers avoid starting a second listing.
 */
package com.studio.callrecorder.dropbox;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.studio.callrecorder.callback.CloudFileCallback;
import com.studio.callrecorder.model.BaseRecord;
import com.studio.callrecorder.model.CloudRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the folders under parentPath and reports them as CloudRecord entries (path = the folder's
 * name, remoteId = its full path) through onFoldersListed, or an error through onListError.
 */
public class DropboxFolderListTask extends AsyncTask<String, Void, List<BaseRecord>> {
    /**
     * Fixed at construction; the arguments passed to execute are ignored.
     */
    private final String parentPath;
    private final DbxClientV2 client;
    private final CloudFileCallback callback;
    private Exception error;

    public DropboxFolderListTask(Context context, String parentPath, DbxClientV2 client, CloudFileCallback callback) {
        this.parentPath = parentPath;
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected List<BaseRecord> doInBackground(String... params) {
        List<BaseRecord> folders = new ArrayList<>();
        try {
            // Only direct children of parentPath are listed, not deeper levels.
            ListFolderResult result = client.files().listFolder(parentPath);
            while (true) {
                for (Metadata metadata : result.getEntries()) {
                    // Entries that are not FolderMetadata, such as files, are skipped.
                    if (metadata instanceof FolderMetadata) {
                        CloudRecord record = new CloudRecord();
                        record.setPath(metadata.getName());
                        // remoteId holds the full display path, which can be passed back as
                        // parentPath to list the next level.
                        record.remoteId = metadata.getPathDisplay();
                        folders.add(record);
                    }
                }
                // e.g. with two pages, the first has hasMore set and its cursor fetches the
                // second; the second has it cleared, so the loop ends.
                if (!result.getHasMore()) break;
                result = client.files().listFolderContinue(result.getCursor());
            }
        } catch (DbxException e) {
            // Folders already gathered are still returned, but onPostExecute reports only the
            // error.
            error = e;
        }
        return folders;
    }

    @Override
    protected void onPostExecute(List<BaseRecord> folders) {
        if (error != null) {
            callback.onListError(parentPath, error.getMessage());
        } else {
            callback.onFoldersListed(parentPath, folders);
        }
    }

    public boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }
}
