package com.studio.callrecorder.callback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.logger.LoggerLevel;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.dropbox.DropboxClientHolder;
import com.studio.callrecorder.model.CloudDownloadItem;
import com.studio.callrecorder.model.RecordingInfo;
import com.studio.callrecorder.onedrive.OneDriveCallback;
import com.studio.callrecorder.service.UDCloudService;
import com.studio.callrecorder.service.upload.UploadFileDropBoxService;
import com.studio.callrecorder.service.upload.UploadFileGoogleDriveService;
import com.studio.callrecorder.service.upload.UploadFileOneDriveService;
import com.studio.callrecorder.helper.NotificationHelper;
import com.utils.AppLogger;
import com.utils.NetworkUtils2;
import com.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Singleton holding the transfer queues. Keys are kept in order in the lists, and the item data
 * sits in the maps under the same key.
 */
public class CloudTransferManager {

    /**
     * Replaces the reference itself. Passing null makes getOneDriveClient return null.
     */
    public void setOneDriveClient(AtomicReference<IOneDriveClient> client) {
        oneDriveClient = client;
    }

    public IOneDriveClient getOneDriveClient() {
        if (this.oneDriveClient == null) {
            return null;
        }
        return this.oneDriveClient.get();
    }

    private static CloudTransferManager instance;
    private ArrayList<String> downloadKeys = new ArrayList<>();
    private Map<String, CloudDownloadItem> downloadTasks = new HashMap<>();
    private ArrayList<String> uploadKeys = new ArrayList<>();
    private Map<String, RecordingInfo> uploadTasks = new HashMap<>();
    /**
     * Limits on queued transfers: enqueueing is refused once 10 downloads or 5 uploads are queued.
     */
    private int MAX_DOWNLOAD = 10;
    private int MAX_UPLOAD = 5;
    /**
     * Transfers in flight. The process methods start work only while the count is 0, and the
     * result methods decrement it.
     */
    private int uploadsInFlight, downloadsInFlight;
    private Context context;
    private AtomicReference<IOneDriveClient> oneDriveClient = new AtomicReference<>();

    public static CloudTransferManager getInstance() {
        if (instance == null) {
            instance = new CloudTransferManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void enqueueDownload(Context context, CloudDownloadItem item) {
        // The message reads "<supports down> 10 <maximum>", trimmed. The toast shows only for
        // items with an empty tag; other items are refused silently.
        if (downloadKeys.size() >= MAX_DOWNLOAD) {
            String message = context.getString(R.string.msg_app_supports_down) + " " + MAX_DOWNLOAD + " " + context.getString(R.string.msg_app_supports_up_down_maximum);
            if ("".equals(item.tag)) {
                NetworkUtils2.showToast(context, message.trim());
            }
            return;
        }
        String downloadKey = buildDownloadKey(item);
        // A duplicate key is ignored with no broadcast and no toast.
        if (!downloadKeys.contains(downloadKey)) {
            downloadKeys.add(downloadKey);
            downloadTasks.put(downloadKey, item);
            sendDownloadAddedBroadcast(context);
            if ("".equals(item.tag)) {
                // A null files list means a single file, so the toast names it. Otherwise a
                // multi-file message is shown.
                if (item.files == null)
                    NetworkUtils2.showToast(context, context.getString(R.string.msg_start_download) + " " + item.fileName);
                else
                    NetworkUtils2.showToast(context, context.getString(R.string.msg_start_download_multi_file));
            }
        }
    }

    public void enqueueUpload(Context context, RecordingInfo recordingInfo) {

        if (uploadKeys.size() >= MAX_UPLOAD) {
            String message = context.getString(R.string.msg_app_supports_up) + " " + MAX_UPLOAD + " " + context.getString(R.string.msg_app_supports_up_down_maximum);
            NetworkUtils2.showToast(context, message.trim());
            return;
        }
        String uploadKey = buildUploadKey(recordingInfo);
        if (!uploadKeys.contains(uploadKey)) {
            uploadKeys.add(uploadKey);
            uploadTasks.put(uploadKey, recordingInfo);
            sendUploadAddedBroadcast(context);
        }
    }

    /**
     * Puts the upload at the head of the queue, bypassing MAX_UPLOAD and sending no broadcast.
     */
    public void prependUpload(Context context, RecordingInfo recordingInfo) {
        String uploadKey = buildUploadKey(recordingInfo);
        if (!uploadKeys.contains(uploadKey)) {
            uploadKeys.add(0, uploadKey);
            uploadTasks.put(uploadKey, recordingInfo);
        }
    }

    public void processDownloads(Context context, UDCloudService.DownloadResultReceiver downloadCallback) {
        // Returns while a download is in flight.
        if (downloadsInFlight >= 1) {
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            NetworkUtils2.showToast(context, context.getString(R.string.msg_network_not_found));
            AppLogger.log("isNetworkConnect: " + false);
            return;
        }
    }

    public void processUploads(Context context, UDCloudService.UploadResultReceiver uploadCallback) {
        if (uploadsInFlight >= 1) {
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            NetworkUtils2.showToast(context, context.getString(R.string.msg_network_not_found));
            return;
        }

        if (!uploadKeys.isEmpty()) {
            // Counted before dispatch. onUploadResult decrements it when the service reports back.
            uploadsInFlight++;
            String key = uploadKeys.get(0);
            // The key leaves the queue; its entry stays in uploadTasks until onUploadResult.
            uploadKeys.remove(0);
            if (uploadTasks.containsKey(key)) {
                RecordingInfo recordingInfo = uploadTasks.get(key);
                Intent uploadServiceIntent = new Intent();
                uploadServiceIntent.putExtra("com.storevn.callrecorderx.RECEIVER", uploadCallback);
                uploadServiceIntent.putExtra("CLOUD_FILE_UPLOAD", recordingInfo);
                // Providers are matched by literal name. An unmatched provider starts no service
                // and gives the count back.
                if (recordingInfo.provider.equals("GOOGLE_DRIVE")) {
                    uploadServiceIntent.setClass(context, UploadFileGoogleDriveService.class);
                    context.startService(uploadServiceIntent);
                } else if (recordingInfo.provider.equals("ONE_DRIVE")) {
                    // When the client is missing, the key goes back to the head of the queue
                    // and a OneDrive login starts.
                    if (getOneDriveClient() == null) {
                        uploadKeys.add(0, key);
                        uploadsInFlight--;
                        connectOneDrive();
                        return;
                    }
                    uploadServiceIntent.setClass(context, UploadFileOneDriveService.class);
                    context.startService(uploadServiceIntent);
                } else if (recordingInfo.provider.equals("DROPBOX")) {
                    uploadServiceIntent.setClass(context, UploadFileDropBoxService.class);
                    context.startService(uploadServiceIntent);
                } else {
                    uploadsInFlight--;
                }
            } else {
                uploadsInFlight--;
            }
        }
    }

    private String buildDownloadKey(CloudDownloadItem item) {
        StringBuilder key = new StringBuilder();
        key.append(item.provider);
        key.append("-");
        // provider must be non-null. Example: "ONE_DRIVE" with oneDriveId "abc" gives
        // "ONE_DRIVE-abc". BOX uses driveFileId like GOOGLE_DRIVE. Any other provider gives
        // "NAME-".
        if (item.provider.equals("GOOGLE_DRIVE") || item.provider.equals("BOX")) {
            key.append(item.driveFileId);
        }
        if (item.provider.equals("ONE_DRIVE")) {
            key.append(item.oneDriveId);
        }
        if (item.provider.equals("DROPBOX")) {
            key.append(item.dropboxPath);
        }
        return key.toString().trim();
    }

    private String buildUploadKey(RecordingInfo item) {
        StringBuilder key = new StringBuilder();
        // Here the dash is added only after a matched provider, followed by the target folder.
        // Example: "DROPBOX", folder "/CallRecorderX" gives "DROPBOX-/CallRecorderX". An unmatched
        // provider gives "NAME".
        key.append(item.provider);
        if (item.provider.equals("GOOGLE_DRIVE") || item.provider.equals("BOX")) {
            key.append("-");
            key.append(item.driveFolderId);
        }
        if (item.provider.equals("ONE_DRIVE")) {
            key.append("-");
            key.append(item.parentItemId);
        }
        if (item.provider.equals("DROPBOX")) {
            key.append("-");
            key.append(item.dropboxFolder);
        }
        return key.toString().trim();
    }

    private void sendDownloadAddedBroadcast(Context context) {
        Intent broadcastIntent = new Intent("com.storevn.callrecorderx.RECEIVER_UPDATE_DOWNLOAD_FILE");
        broadcastIntent.putExtra("CLOUD_FILE_DOWNLOAD_ADDED", "CLOUD_FILE_DOWNLOAD_ADDED");
        context.sendBroadcast(broadcastIntent);
    }

    private void sendUploadAddedBroadcast(Context context) {
        Intent broadcastIntent = new Intent("com.storevn.callrecorderx.RECEIVER_UPDATE_UPLOAD_FILE");
        broadcastIntent.putExtra("CLOUD_FILE_UPLOAD_ADDED", "CLOUD_FILE_UPLOAD_ADDED");
        context.sendBroadcast(broadcastIntent);
    }

    public void onDownloadResult(Context context, int resultCode, Bundle resultData) {
        // The decrement happens first, even when resultData is null.
        downloadsInFlight--;
        if (resultData == null) return;
        if (resultData.containsKey("CLOUD_FILE_DOWNLOAD")) {
            CloudDownloadItem downloadItem = (CloudDownloadItem) resultData.get("CLOUD_FILE_DOWNLOAD");
        }
    }

    public void onUploadResult(Context context, int resultCode, Bundle resultData) {
        // The decrement happens first, even when resultData is null, so the next processUploads
        // call can start another upload.
        uploadsInFlight--;
        if (resultData == null) return;
        RecordingInfo uploadItem = null;
        if (resultData.containsKey("CLOUD_FILE_UPLOAD")) {
            uploadItem = (RecordingInfo) resultData.get("CLOUD_FILE_UPLOAD");
        }
        if (uploadItem != null && uploadTasks.containsKey(buildUploadKey(uploadItem)) && !uploadKeys.contains(buildUploadKey(uploadItem))) {
            uploadTasks.remove(buildUploadKey(uploadItem));
        }
        // 0 means success and 1 means failure. Any other code only decrements. On success,
        // exceptions from the toast, notification or broadcast are logged rather than propagated.
        if (resultCode == 0) {
            try {
                NetworkUtils2.showToast(context, context.getString(R.string.msg_upload_success));
                NotificationHelper.showUploadComplete(context, uploadItem);
                sendUploadStatusBroadcast(context, uploadItem, true);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        if (resultCode == 1) {
            // On failure with a null context, nothing is broadcast or shown.
            if (context == null)
                return;
            sendUploadStatusBroadcast(context, uploadItem, false);
            if (resultData.containsKey("MSG_UP_DOWN_CLOUD_ERROR")) {
                NetworkUtils2.showToast(context, resultData.getString("MSG_UP_DOWN_CLOUD_ERROR"));
            }
        }
    }

    private void sendUploadStatusBroadcast(Context context, RecordingInfo recordingInfo, boolean finishStatus) {
        Intent broadcastIntent = new Intent("com.storevn.callrecorderx.RECEIVER_SYNCHRONIZE_CLOUD_DATA");
        broadcastIntent.putExtra("CLOUD_FILE_UPLOAD_STATUS", finishStatus);
        broadcastIntent.putExtra("CLOUD_FILE_UPLOAD", recordingInfo);
        context.sendBroadcast(broadcastIntent);
    }

    public synchronized void connectOneDrive() {
        // A failure is logged and shown, and leaves the stored client unchanged.
        OneDriveCallback<IOneDriveClient> clientCallback = new OneDriveCallback<IOneDriveClient>(context) {
            @Override
            public void success(IOneDriveClient result) {
                this.onClientReady(result);
            }

            @Override
            public void failure(ClientException error) {
                super.failure(error);
            }

            public void onClientReady(IOneDriveClient client) {
                CloudTransferManager.this.oneDriveClient.set(client);
            }
        };
        IClientConfig config = buildOneDriveConfig();
        new OneDriveClient.Builder().fromConfig(config).loginAndBuildClient(null, clientCallback);
    }

    private IClientConfig buildOneDriveConfig() {
        IClientConfig config = DefaultClientConfig.createWithAuthenticator(new MSAAuthenticator() {
            @Override
            public String[] getScopes() {
                return new String[]{"onedrive.readwrite", "onedrive.appfolder", "wl.offline_access"};
            }

            @Override
            public String getClientId() {
                return "YOUR_ONEDRIVE_CLIENT_ID";
            }
        });
        // Every config built here sets the SDK logger to Debug.
        config.getLogger().setLoggingLevel(LoggerLevel.Debug);
        return config;
    }

    public void restoreDropboxSession(Context context) {
        // Reads the token, which is "" when none is saved, and initialises the client, both through
        // the argument context.
        String accessToken = PreferenceUtils.get(context, "dropbox-access-token", "");
        DropboxClientHolder.initClient(context, accessToken);
    }

    /**
     * Starts UDCloudService marked with UPLOAD_FILE. If starting fails, the exception is reported
     * and that provider's upload notification is cancelled.
     */
    public static void startUploadService(Context context, RecordingInfo recordingInfo) {
        try {
            Intent uploadIntent = new Intent(context, UDCloudService.class);
            uploadIntent.putExtra("UPLOAD_FILE", "UPLOAD_FILE");
            uploadIntent.putExtra("CLOUD_FILE_UPLOAD", recordingInfo);
            context.startService(uploadIntent);
        } catch (Exception e) {
            e.printStackTrace();
            NotificationHelper.cancelUploadNotification(context, recordingInfo.provider);
        }
    }
}
