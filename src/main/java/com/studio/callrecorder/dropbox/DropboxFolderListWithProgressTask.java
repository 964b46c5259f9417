/*
 * Lists every entry of one Dropbox folder, files and folders alike, while a progress dialog shows.
 * The path comes from the first execute argument and is stored, so that both the result and the
 * error are reported under it. The dialog is dismissed in onPostExecute before either callback
 * runs.
 */
package com.studio.callrecorder.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.callback.CloudListCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the entries of a folder while a progress dialog shows, and reports them through
 * onDropboxFilesListed, or an error through onListError.
 */
public class DropboxFolderListWithProgressTask extends AsyncTask<String, Void, List<Metadata>> {
    private final Context context;
    private final DbxClientV2 client;
    private final CloudListCallback callback;
    /**
     * Can be non-null yet not showing if show() threw, which is why the dismissal also checks
     * isShowing.
     */
    private ProgressDialog progressDialog;
    /**
     * Set from the first execute argument in doInBackground and read back in onPostExecute for
     * either callback.
     */
    private String path;
    private Exception error;

    public DropboxFolderListWithProgressTask(Context context, DbxClientV2 client, CloudListCallback callback) {
        this.context = context;
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // A service context has no window for the dialog; the listing runs without it then.
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.lbl_please_wait));
            progressDialog.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected List<Metadata> doInBackground(String... params) {
        path = params[0];
        List<Metadata> entries = new ArrayList<>();
        try {
            ListFolderResult result = client.files().listFolder(path);
            // The first page is added before the loop, so a single-page folder needs no continue
            // call.
            entries.addAll(result.getEntries());
            while (result.getHasMore()) {
                result = client.files().listFolderContinue(result.getCursor());
                entries.addAll(result.getEntries());
            }
        } catch (DbxException e) {
            // Entries from pages already fetched are returned, but onPostExecute reports only the
            // error.
            error = e;
        }
        return entries;
    }

    @Override
    protected void onPostExecute(List<Metadata> entries) {
        try {
            // Dismissing can throw once the window has gone; that is ignored so the callback still
            // runs.
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        } catch (Exception ignored) {
        }
        if (error != null) {
            callback.onListError(path, error.getMessage());
        } else {
            callback.onDropboxFilesListed(path, entries);
        }
    }

    public boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }
}
