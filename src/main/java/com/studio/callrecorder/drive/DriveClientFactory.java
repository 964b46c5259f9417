/*
 * Assembles a Drive client from an account credential, an Android-compatible HTTP transport and
 * the Jackson JSON factory, so every folder task shares one configuration and one folder MIME
 * type.
 */
package com.studio.callrecorder.drive;

import android.content.Context;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.storevn.callrecorderx.R;
import com.utils.PreferenceUtils;

/**
 * Builds the Drive client the folder tasks use, the same way UploadFileGoogleDriveService builds its own. The
 * preference "drive_root_url" points it at another Drive server; by default it talks to Google's.
 */
class DriveClientFactory {

    /**
     * The MIME type Drive uses to mark a file as a folder; the tasks use it both to create folders
     * and to filter listings.
     */
    static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    static Drive create(Context context, GoogleAccountCredential credential) {
        // Each call builds a new client and reads the root URL preference at that moment, so a
        // changed preference affects only clients built afterwards.
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential)
                .setApplicationName(context.getString(R.string.app_name))
                .setRootUrl(PreferenceUtils.getString(context, "drive_root_url", Drive.DEFAULT_ROOT_URL))
                .build();
    }
}
