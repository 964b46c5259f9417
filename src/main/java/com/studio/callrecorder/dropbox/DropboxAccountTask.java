/*
 * Wraps one blocking SDK call in an AsyncTask: the account lookup runs off the main thread, and an
 * exception from it is kept in a field and takes precedence over the result in onPostExecute. The
 * callback must be non-null, because onPostExecute calls it without checking.
 */
package com.studio.callrecorder.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

/**
 * Fetches the signed-in Dropbox account in the background and reports it, or the error, through
 * AccountCallback on the main thread.
 */
public class DropboxAccountTask extends AsyncTask<Void, Void, FullAccount> {

    public interface AccountCallback {
        void onAccount(FullAccount fullAccount);

        void onError(Exception e);
    }

    private final DbxClientV2 client;
    private final AccountCallback callback;
    private Exception error;

    public DropboxAccountTask(DbxClientV2 client, AccountCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected FullAccount doInBackground(Void... params) {
        try {
            return client.users().getCurrentAccount();
        } catch (Exception e) {
            // Any exception is caught, not only DbxException, so a failure ends in onError instead
            // of reaching the worker thread.
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(FullAccount fullAccount) {
        if (error != null) {
            callback.onError(error);
        } else {
            callback.onAccount(fullAccount);
        }
    }
}
