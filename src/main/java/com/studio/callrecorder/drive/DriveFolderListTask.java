/*
 * Browses one level of a Drive folder tree for a folder picker. doInBackground pages through the
 * list results, turns each folder into a CloudRecord and keeps any exception; onPostExecute on the
 * main thread reports either the whole list or the error. On an authorization error it also opens
 * a consent screen before reporting. isRunning lets callers avoid starting a second listing.
 */
package com.studio.callrecorder.drive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.studio.callrecorder.callback.CloudFileCallback;
import com.studio.callrecorder.model.BaseRecord;
import com.studio.callrecorder.model.CloudRecord;
import com.studio.callrecorder.ui.cloud.CloudAuthorizationActivity;
import com.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the folders under parentId that are not trashed and reports them through onFoldersListed as
 * CloudRecord entries (path = folder name, remoteId = Drive file id), or an error through
 * onListError. When the user must first authorize access, an Activity starts that screen with
 * request code 1007 and needsUserAuthorization() returns true; from a service the
 * CloudAuthorizationActivity is opened instead, which asks the same in an Activity.
 */
public class DriveFolderListTask extends AsyncTask<Void, Void, List<BaseRecord>> {
    /**
     * Kept so onPostExecute can open the authorization screen, either for a result from an
     * Activity or as a new task.
     */
    private final Context context;
    private final String parentId;
    private final Drive drive;
    private final CloudFileCallback callback;

    private Exception error;
    /**
     * Set only when an Activity started the consent intent and never cleared.
     */
    private boolean authorizationStarted = false;

    public DriveFolderListTask(Context context, String parentId, GoogleAccountCredential credential, CloudFileCallback callback) {
        this.context = context;
        this.parentId = parentId;
        this.drive = DriveClientFactory.create(context, credential);
        this.callback = callback;
    }

    @Override
    protected List<BaseRecord> doInBackground(Void... params) {
        List<BaseRecord> folders = new ArrayList<>();
        try {
            String pageToken = null;
            do {
                // The query keeps only direct children of parentId that are folders and not in the
                // trash; the fields limit each page to ids, names and the next page token.
                FileList result = drive.files().list()
                        .setQ("'" + parentId + "' in parents and mimeType = '" + DriveClientFactory.FOLDER_MIME_TYPE + "' and trashed = false")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                for (File file : result.getFiles()) {
                    CloudRecord folder = new CloudRecord();
                    folder.setPath(file.getName());
                    folder.remoteId = file.getId();
                    folders.add(folder);
                }
                // A null token ends the loop; e.g. if the server returns three pages, only the
                // first two carry a token, so three requests are made.
                pageToken = result.getNextPageToken();
            } while (pageToken != null);
        } catch (Exception e) {
            // Folders from pages already fetched are still returned, but onPostExecute ignores
            // them and reports only the error.
            AppLogger.logException(e);
            error = e;
        }
        return folders;
    }

    @Override
    protected void onPostExecute(List<BaseRecord> folders) {
        if (error == null) {
            callback.onFoldersListed(parentId, folders);
            return;
        }
        // Only this exception carries an intent the user can act on; any other error goes straight
        // to onListError.
        if (error instanceof UserRecoverableAuthIOException) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(((UserRecoverableAuthIOException) error).getIntent(), 1007);
                authorizationStarted = true;
            } else {
                // No result can come back to a non-Activity context, so the screen starts as a new
                // task and authorizationStarted stays false.
                context.startActivity(new Intent(context, CloudAuthorizationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        // Reached for every error, authorization ones included, so the callback learns of the
        // failure even while the consent screen is showing.
        callback.onListError(parentId, error.getMessage());
    }

    public boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }

    public boolean needsUserAuthorization() {
        return authorizationStarted;
    }
}
