/*
 * Uploads each file path of one RecordingInfo to a OneDrive folder, one path after another, and
 * reports the outcome to a ResultReceiver. onHandleIntent checks the client and the network,
 * registers the cancel and network broadcast receivers, then starts a chain in which each upload
 * callback calls onUploadFinished, which starts the next path until the index reaches the list
 * size. The worker thread spins on the uploading flag until the chain, a cancel or a disconnect
 * clears it. Errors are kept in the shared error field, and onDestroy sends status 0, or 1 with
 * that error's message, together with the item.
 */
package com.studio.callrecorder.service.upload;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationManagerCompat;

import com.blankj.utilcode.util.FileUtils;
import com.utils.AppLogger;
import com.utils.NetworkUtils2;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.common.AppUtils;
import com.studio.callrecorder.model.RecordingInfo;
import com.studio.callrecorder.callback.CloudTransferManager;
import com.studio.callrecorder.helper.NotificationHelper;
import com.studio.callrecorder.ui.cloud.CloudProvider;

public class UploadFileOneDriveService extends IntentService {

    /**
     * The same id is used to show the progress notification and to cancel it in
     * cancelNotification.
     */
    public static int notificationId = 2222;

    /**
     * Both flags are written from broadcast receivers and upload callbacks and read by the
     * spinning worker thread; volatile makes those writes visible to that loop.
     */
    private volatile boolean cancelled = false;
    private volatile boolean uploading = false;

    private Context context;
    private IOneDriveClient oneDriveClient;
    private RecordingInfo uploadItem;
    private ResultReceiver resultReceiver;
    private byte[] buffer;
    /**
     * Highest percent shown for the current file; reset to 0 for each new path so the notification
     * only updates when the percent rises.
     */
    private int lastProgress = 0;
    /**
     * Only failures set this and nothing clears it, so one failed path among several still gives
     * status 1 in the result; the last write wins.
     */
    private Exception error = null;

    private String parentItemId;
    /**
     * Index into uploadItem.filePaths of the path being uploaded.
     */
    private int currentIndex = 0;
    private int uploadedCount = 0;

    BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Routes the cancel broadcast to onCancel, which ends the wait loop and stops the
            // service.
            UploadFileOneDriveService.this.onCancel();
        }
    };

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts on this action without the NETWORK_DISCONNECT key are ignored.
            if(intent.getExtras() != null && intent.getExtras().containsKey("NETWORK_DISCONNECT")){
                // The item goes back to the front of the transfer queue, error records the network
                // message, and clearing uploading lets onHandleIntent return.
                CloudTransferManager.getInstance().prependUpload(context, uploadItem);
                error = new RuntimeException(UploadFileOneDriveService.this.context.getString(R.string.msg_network_not_found));
                uploading = false;
                UploadFileOneDriveService.this.stopSelf();
            }
        }
    };

    public UploadFileOneDriveService() {
        super("UploadFileOneDriveService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        // Clears any OneDrive upload notification left from an earlier run before a new one is
        // shown.
        NotificationHelper.cancelUploadNotification(this, CloudProvider.ONE_DRIVE.toString());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent.getExtras() != null) {
            uploadItem = (RecordingInfo) intent.getExtras().getSerializable("CLOUD_FILE_UPLOAD");
            resultReceiver = intent.getExtras().getParcelable("com.storevn.callrecorderx.RECEIVER");
            oneDriveClient = CloudTransferManager.getInstance().getOneDriveClient();

            // On these early exits error is set and stopSelf runs, so onDestroy still reports
            // status 1 to the receiver.
            if (oneDriveClient == null) {
                error = new RuntimeException(context.getString(R.string.msg_upload_failed));
                stopSelf();
                return;
            }
            if (!NetworkUtils2.isNetworkAvailable(context)) {
                error = new RuntimeException(context.getString(R.string.msg_network_not_found));
                stopSelf();
                return;
            }

            // Registered before the first upload so a cancel or disconnect during the chain is
            // seen.
            registerReceivers();

            parentItemId = uploadItem.parentItemId;

            // Shows the notification at 0 percent before any progress callback arrives.
            NotificationHelper.showUploadProgress(context, notificationId, uploadItem, 0);

            // With null or empty filePaths, uploading stays false, so the wait below ends at once.
            if (uploadItem.filePaths != null && uploadItem.filePaths.size() != 0) {
                uploading = true;
                currentIndex = 0;
                uploadCurrentFile();
            }

            // Keep the worker thread alive until the upload chain finishes or is cancelled
            while (uploading){

            }

            // After the wait, a lost connection puts the item back at the front of the queue for a
            // later attempt.
            if (!NetworkUtils2.isNetworkAvailable(context)) {
                CloudTransferManager.getInstance().prependUpload(context, uploadItem);
            }

        } else {
            // An intent without extras fails at once; onDestroy reports it with status 1.
            error = new RuntimeException(context.getString(R.string.msg_upload_failed));
            stopSelf();
        }
    }

    protected void registerReceivers() {
        try {
            // Unregistering first keeps a second call from registering the same receivers twice;
            // errors for receivers not yet registered are swallowed.
            unregisterReceivers();

            this.registerReceiver(cancelReceiver, new IntentFilter("com.storevn.callrecorderx.RECEIVER_CANCEL_UPLOAD_FILE"));
            this.registerReceiver(networkReceiver, new IntentFilter("com.storevn.callrecorderx.RECEIVER_UPDATE_UPLOAD_FILE"));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    protected void unregisterReceivers() {
        try {
            unregisterReceiver(cancelReceiver);
        } catch (Exception e) {
        }

        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
        }
    }

    protected void uploadCurrentFile() {
        // Returning here after a cancel leaves uploading as onCancel set it, so the chain stops
        // without moving on.
        if(uploadItem.filePaths == null || uploadItem.filePaths.size() == 0 || cancelled ) return;

        String filePath = uploadItem.filePaths.get(currentIndex);
        // fileName is overwritten for each path, so the notification and the result carry the name
        // of the latest path.
        uploadItem.fileName = FileUtils.getFileName(filePath);
        lastProgress = 0;

        try {
            // The file's bytes are put as the content of a child named by the file name under
            // parentItemId; the callback from createProgressCallback drives the next step.
            oneDriveClient.getDrive().getItems(parentItemId).getChildren().byId(uploadItem.fileName).getContent().buildRequest().put(AppUtils.readFileBytes(filePath), createProgressCallback());

        } catch (Exception ex) {
            // A thrown exception is logged, kept as error and, like a failure callback, moves the
            // chain on to the next path.
            AppLogger.logException(ex);
            error = ex;
            onUploadFinished();
        }
    }

    private IProgressCallback<Item> createProgressCallback() {
        return new IProgressCallback<Item>() {
            @Override
            public void success(Item uploadedItem) {
                onUploaded(uploadedItem);
            }

            @Override
            public void failure(ClientException ex) {
                // A failure is stored in error and also moves on to the next path.
                error = ex;
                onUploadFinished();
            }

            @Override
            public void progress(final long current, final long max) {
                // After a cancel, late progress reports no longer touch the notification.
                if(cancelled) return;
                int percent = 0;
                // A zero max is shown as 100 percent instead of dividing by zero.
                if(max == 0)
                    percent = 100 ;
                else{
                    // Example: current 512 of max 2048 gives 512 * 100 / 2048 = 25; the product is
                    // computed as a long before the cast.
                    percent = (int)(current * 100 / max);
                }
                if(percent > lastProgress) {
                    lastProgress = percent;
                    updateProgress(lastProgress);
                }
            }

            public void onUploaded(Item item){
                // Counts paths whose upload succeeded.
                uploadedCount++;
                onUploadFinished();
            }
        };
    }


    void onUploadFinished() {
        // After a cancel the index is not advanced and no further path starts.
        if (cancelled) return;

        currentIndex++;

        // Example: with 3 paths, the third finish raises currentIndex to 3, equal to the size, so
        // uploading is cleared and the worker thread leaves its wait.
        if (currentIndex == uploadItem.filePaths.size()) {
            //upload done
            uploading = false;
        } else {
            uploadCurrentFile();
        }
    }

    private void updateProgress(int progress) {
        NotificationHelper.showUploadProgress(context, notificationId ,uploadItem, progress);
    }

    @Override
    public void onDestroy() {
        AppLogger.logMessage("");

        // The result is sent before super.onDestroy, whichever path ended the service.
        sendResult();

        super.onDestroy();
    }

    private void sendResult() {
        // The notification is cleared and the receivers dropped before the result goes out.
        cancelNotification();

        unregisterReceivers();

        if (resultReceiver != null) {

            Bundle bundle = new Bundle();
            // Status 0 means no error was recorded; 1 carries the error message under
            // MSG_UP_DOWN_CLOUD_ERROR.
            int status = 0;
            if (error != null) {
                status = 1;
                bundle.putString("MSG_UP_DOWN_CLOUD_ERROR", error.getMessage());
            }

            // The item is included in both cases, with fileName set to the last path tried.
            bundle.putSerializable("CLOUD_FILE_UPLOAD", uploadItem);

            resultReceiver.send(status, bundle);
        }
    }


    private void onCancel() {
        // cancelled is set first so callbacks arriving afterward return early; clearing uploading
        // releases the worker thread.
        cancelled = true;
        buffer = null;
        oneDriveClient = null;
        error = new RuntimeException(context.getString(R.string.lbl_cancel_download));
        uploading = false;
        stopSelf();
    }


    public void cancelNotification() {
        try {
            // Failures here are only logged so sendResult carries on.
            NotificationManagerCompat.from(this).cancel(notificationId);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

}
