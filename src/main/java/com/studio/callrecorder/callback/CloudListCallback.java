package com.studio.callrecorder.callback;

import com.dropbox.core.v2.files.Metadata;
import com.google.api.services.drive.model.File;
import com.studio.callrecorder.model.onedrive.DriveItem;

import java.util.List;

/**
 * Listing results arrive in each provider's own type: Dropbox Metadata, Drive File or DriveItem,
 * or the error that stopped the listing.
 */
public interface CloudListCallback {
    public void onDropboxFilesListed(String path, List<Metadata> entries);
    public void onDriveFilesListed(String folderId, String query, List<File> files);
    public void onOneDriveFilesListed(String folderId, String path, List<DriveItem> items);
    void onListError(String folderId, String message);
}
