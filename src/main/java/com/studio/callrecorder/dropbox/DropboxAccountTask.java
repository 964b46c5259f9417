package com.studio.callrecorder.dropbox;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

import java.util.concurrent.Executor;

/**
 * Placeholder until the issue "Cloud sync with Dropbox": fetches the signed-in Dropbox account in
 * the background and reports it through AccountCallback.
 */
public class DropboxAccountTask {

    public interface AccountCallback {
        void onAccount(FullAccount fullAccount);

        void onError(Exception e);
    }

    public DropboxAccountTask(DbxClientV2 client, AccountCallback callback) {
    }

    public void executeOnExecutor(Executor executor) {
        throw new UnsupportedOperationException("issue: Cloud sync with Dropbox");
    }
}
