/*
 * Fetches the full contents of one Drive folder behind a progress dialog. onPreExecute shows the
 * dialog when the context allows it, doInBackground pages through the results into one list, and
 * onPostExecute or onCancelled dismisses the dialog first. The string passed to execute is not
 * sent to Drive; it is stored as query and handed back with the result, so the caller can match
 * the result to its request.
 */
package com.studio.callrecorder.drive;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.callback.CloudListCallback;
import com.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files in folderId that are not trashed while a progress dialog shows, and reports them
 * through onDriveFilesListed(folderId, query, files), or an error through onListError.
 */
public class DriveFolderListWithProgressTask extends AsyncTask<String, Void, List<File>> {
    private final Context context;
    private final String folderId;
    private final Drive drive;
    private final CloudListCallback callback;

    /**
     * Null when no dialog could be shown, and again after dismissDialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask orders those two
     * steps, so no locking is needed.
     */
    private String query;
    private Exception error;

    public DriveFolderListWithProgressTask(Context context, String folderId, GoogleAccountCredential credential, CloudListCallback callback) {
        this.context = context;
        this.folderId = folderId;
        this.drive = DriveClientFactory.create(context, credential);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // A context that cannot hold a dialog (a service) lists without one.
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.lbl_please_wait));
            // The user cannot back out of the dialog; it goes away only through dismissDialog.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception ignored) {
            progressDialog = null;
        }
    }

    @Override
    protected List<File> doInBackground(String... params) {
        query = params[0];
        List<File> files = new ArrayList<>();
        try {
            String pageToken = null;
            do {
                // Unlike DriveFolderListTask, this query matches files of every type, folders
                // included.
                FileList result = drive.files().list()
                        .setQ("'" + folderId + "' in parents and trashed = false")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                files.addAll(result.getFiles());
                pageToken = result.getNextPageToken();
            } while (pageToken != null);
        } catch (Exception e) {
            AppLogger.logException(e);
            error = e;
        }
        return files;
    }

    @Override
    protected void onPostExecute(List<File> files) {
        dismissDialog();
        // A partial list gathered before an error is dropped; the callback receives only the
        // message.
        if (error == null) {
            callback.onDriveFilesListed(folderId, query, files);
        } else {
            callback.onListError(folderId, error.getMessage());
        }
    }

    @Override
    protected void onCancelled() {
        // onPostExecute does not run after a cancel, so without this the non-cancelable dialog
        // would stay on screen.
        dismissDialog();
    }

    private void dismissDialog() {
        // Dismissing after the window has gone, e.g. after the Activity finished, can throw; that
        // is logged and the field is still cleared.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        progressDialog = null;
    }

    public boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }
}
