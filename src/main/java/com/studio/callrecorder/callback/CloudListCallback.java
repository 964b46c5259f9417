package com.studio.callrecorder.callback;

import com.dropbox.core.v2.files.Metadata;
import com.google.api.services.drive.model.File;
import com.studio.callrecorder.model.onedrive.DriveItem;

import java.util.List;

/**
 * Listing results arrive in each provider's own type: Dropbox Metadata, Drive File or DriveItem,
 * plus a downloaded file's path.
 */
public interface CloudListCallback {
    public void onDropboxFilesListed(String rootParent, List<Metadata> fileList);
    public void onDriveFilesListed(String type, String id, List<File> fileList);
    public void onFolderListed(String type, String rootParent, List<DriveItem> fileList);
    void onFileDownloaded(String fileId, String filePath);
}
