package com.studio.callrecorder.dropbox;

import android.content.Context;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Holds the process-wide Dropbox client. initClient builds a new client for the given token, so
 * getClient returns whichever client was built or set last.
 */
public class DropboxClientHolder {
    private static DbxClientV2 client;

    public static void initClient(Context context, String accessToken) {
        DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder(context.getPackageName()).build();
        client = new DbxClientV2(requestConfig, accessToken);
    }

    public static DbxClientV2 getClient() {
        return client;
    }

    /**
     * Null clears the client.
     */
    public static void setClient(DbxClientV2 dbxClient) {
        client = dbxClient;
    }
}
