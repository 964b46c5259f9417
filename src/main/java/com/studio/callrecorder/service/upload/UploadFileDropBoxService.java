/*
 * IntentService worker that uploads one RecordingInfo to Dropbox per intent: either every path in
 * filePaths or, when that list is null, the single file behind its uri. Files are written into
 * dropboxFolder and overwrite same-named files. onCreate gets the Dropbox client, restoring the
 * session through CloudTransferManager when the holder is empty. During work, cancel and update
 * broadcasts can close the current stream, requeue the item or refresh the notification. Failures
 * are kept in mError rather than thrown, and onDestroy reports code 0, or code 1 with
 * MSG_UP_DOWN_CLOUD_ERROR, through the caller's ResultReceiver.
 */
package com.studio.callrecorder.service.upload;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationManagerCompat;

import com.dropbox.core.DbxException;
import com.dropbox.core.util.IOUtil;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.utils.AppLogger;
import com.utils.NetworkUtils2;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.callback.CloudTransferManager;
import com.studio.callrecorder.helper.NotificationHelper;
import com.studio.callrecorder.common.AppUtils;
import com.studio.callrecorder.dropbox.DropboxClientHolder;
import com.studio.callrecorder.dropbox.UriFileResolver;
import com.studio.callrecorder.model.RecordingInfo;
import com.studio.callrecorder.ui.cloud.CloudProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class UploadFileDropBoxService extends IntentService {

    /**
     * A single id for the progress notification, so each update replaces the previous one and
     * cancelNotification removes it.
     */
    public static int notificationId = 3333;
    private Context mContext;
    private DbxClientV2 mDbxClient;
    private ResultReceiver mResultReceiver;
    /**
     * Kept in a field so cancelUpload, running on the main thread, can close the stream that the
     * worker thread is uploading from.
     */
    private InputStream mInputStream;
    /**
     * Holds only the latest failure, because each new error overwrites the previous one. Any
     * non-null value makes finishUpload report code 1.
     */
    private Exception mError;
    private Uri mUri;

    private String mDropboxFolder = "";
    private RecordingInfo mUploadItem;
    /**
     * Written by the cancel receiver on the main thread and read by the worker loop before each
     * file.
     */
    private volatile boolean mCancelled = false;
    BroadcastReceiver mCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            cancelUpload();

        }
    };
    /**
     * NETWORK_DISCONNECT puts the current item at the front of the upload queue, marks a network
     * error and stops the service. CLOUD_FILE_UPLOAD_ADDED only redraws the progress notification,
     * with -1 as its progress value.
     */
    BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                if (bundle.containsKey("NETWORK_DISCONNECT")) {
                    CloudTransferManager.getInstance().prependUpload(context, mUploadItem);
                    mError = new RuntimeException(mContext.getString(R.string.msg_network_not_found));
                    stopSelf();
                }
                if (bundle.containsKey("CLOUD_FILE_UPLOAD_ADDED")) {
                    NotificationHelper.showUploadProgress(mContext, notificationId, mUploadItem, -1);
                }
            }
        }
    };

    public UploadFileDropBoxService() {
        super("UploadFileDropBoxService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        // The holder can be empty when the process was restarted. Restoring the session through
        // the manager is expected to refill it before the second read.
        mDbxClient = DropboxClientHolder.getClient();
        if (mDbxClient == null) {
            CloudTransferManager.getInstance().restoreDropboxSession(mContext);
            mDbxClient = DropboxClientHolder.getClient();
        }
        // Clears any upload notification keyed by the Dropbox provider, such as the preparing
        // notification the sync service shows, before per-file progress appears.
        NotificationHelper.cancelUploadNotification(mContext, CloudProvider.DROPBOX.toString());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.getExtras() != null) {

            mUploadItem = (RecordingInfo) intent.getExtras().getSerializable("CLOUD_FILE_UPLOAD");
            mResultReceiver = intent.getExtras().getParcelable("com.storevn.callrecorderx.RECEIVER");


            // When offline the receivers are not yet registered. The stop leads to onDestroy,
            // which reports the network error, and unregisterReceivers tolerates receivers that
            // were never registered.
            if (!NetworkUtils2.isConnected(mContext)) {
                mError = new RuntimeException(mContext.getString(R.string.msg_network_not_found));
                stopSelf();
                return;
            }

            // Unregistering first keeps back-to-back intents from registering the same receivers
            // twice.
            registerReceivers();


            mDropboxFolder = mUploadItem.dropboxFolder;


            NotificationHelper.showUploadProgress(mContext, notificationId, mUploadItem, -1);

            // A non-null filePaths selects the batch path even when the list is empty, in which
            // case nothing is uploaded.
            if (mUploadItem.filePaths != null) {
                uploadFiles();
            } else {
                mUri = Uri.parse(mUploadItem.uri);
                uploadFromUri();
            }


            // Connection lost during upload: put the item back in the queue
            if (!NetworkUtils2.isConnected(mContext)) {

                // The whole item is requeued, so files already sent go up again and overwrite mode
                // replaces their earlier copies.
                CloudTransferManager.getInstance().prependUpload(mContext, mUploadItem);

            }
        } else {
            // An intent without extras has no item, so the result bundle carries a null item with
            // the failure.
            mError = new RuntimeException(mContext.getString(R.string.msg_upload_failed));
            stopSelf();
            return;
        }
    }

    protected void registerReceivers() {
        try {
            unregisterReceivers();
            registerAppReceiver(mCancelReceiver, new IntentFilter("com.storevn.callrecorderx.RECEIVER_CANCEL_UPLOAD_FILE"));
            registerAppReceiver(mUpdateReceiver, new IntentFilter("com.storevn.callrecorderx.RECEIVER_UPDATE_UPLOAD_FILE"));
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Each unregister has its own guard, so a receiver that was never registered does not keep the
     * other from being removed.
     */
    protected void unregisterReceivers() {
        try {
            unregisterReceiver(mCancelReceiver);
        } catch (Exception ex) {
        }

        try {
            unregisterReceiver(mUpdateReceiver);
        } catch (Exception ex) {
        }
    }

    @Deprecated
    protected void uploadFromUri() {
        File file = UriFileResolver.resolveFile(mContext, mUri);
        if (file == null) {
            file = AppUtils.saveUriToFile(mContext, mUri);
        }
        if (file == null) {
            mError = new FileNotFoundException(mContext.getString(R.string.msg_file_not_found));
            return;
        }

        if (file != null) {
            String fileName = file.getName();


            mUploadItem.fileName = fileName;
            NotificationHelper.showUploadProgress(mContext, notificationId, mUploadItem, -1);
            try {
                mInputStream = new FileInputStream(file);
                // The target path joins folder and name. For example, folder "/CallRecorderX" and
                // "rec.mp3" give "/CallRecorderX/rec.mp3", and an empty folder gives "/rec.mp3".
                mDbxClient.files().uploadBuilder(mDropboxFolder + "/" + fileName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(mInputStream);
            } catch (DbxException | IOException e) {
                mError = e;
            } finally {
                IOUtil.closeQuietly(mInputStream);
            }
        }
    }


    /**
     * Uploads the paths in order and keeps going after a failed file, so one bad path does not
     * stop the rest. remainingFiles counts the files after the current one; with three paths it
     * shows 2, 1, then 0.
     */
    protected void uploadFiles() {
        if (mUploadItem.filePaths != null && mUploadItem.filePaths.size() != 0) {
            int index = 0;
            for (String filePath : mUploadItem.filePaths) {
                try {
                    // Cancellation is seen only between files. A file in flight is stopped by
                    // cancelUpload closing its stream instead.
                    if (mCancelled) {
                        return;
                    }
                    File file = new File(filePath);
                    index++;
                    String fileName = file.getName();
                    mUploadItem.fileName = fileName;
                    mUploadItem.remainingFiles = mUploadItem.filePaths.size() - index;
                    NotificationHelper.showUploadProgress(mContext, notificationId, mUploadItem, -1);

                    try {
                        mInputStream = new FileInputStream(file);
                        mDbxClient.files().uploadBuilder(mDropboxFolder + "/" + fileName)
                                .withMode(WriteMode.OVERWRITE)
                                .uploadAndFinish(mInputStream);
                    } catch (DbxException e) {
                        mError = e;
                    } catch (IOException e) {
                        mError = e;
                    } finally {
                        IOUtil.closeQuietly(mInputStream);
                    }

                } catch (Exception ex) {
                    mError = ex;
                    AppLogger.logError(ex);
                }
            }

        }

    }

    /**
     * Runs once per service lifetime, from onDestroy, and reports whichever item and error the
     * fields hold at that point.
     */
    private void finishUpload() {
        cancelNotification();

        unregisterReceivers();

        if (mResultReceiver != null) {
            Bundle bundle = new Bundle();
            int resultCode = 0;
            if (mError != null) {
                resultCode = 1;
                bundle.putString("MSG_UP_DOWN_CLOUD_ERROR", mError.getMessage());

            }
            bundle.putSerializable("CLOUD_FILE_UPLOAD", mUploadItem);
            mResultReceiver.send(resultCode, bundle);

        }
    }

    @Override
    public void onDestroy() {
        finishUpload();
        super.onDestroy();
    }

    /**
     * Closing the stream makes the upload running on the worker thread fail. Before the first file
     * is opened mInputStream is null, and the resulting exception is only logged. The cancel text
     * set as the error makes the result code 1.
     */
    private void cancelUpload() {
        mCancelled = true;
        try {
            mInputStream.close();
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
        mError = new RuntimeException(mContext.getString(R.string.action_cancel));
        stopSelf();
    }

    public void cancelNotification() {
        try {
            NotificationManagerCompat.from(this).cancel(notificationId);
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

}
