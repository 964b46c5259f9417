/*
 * Long-lived host for cloud downloads and uploads queued in the CloudTransferManager singleton.
 * Each start request carrying DOWNLOAD_FILE or UPLOAD_FILE enqueues its item and asks the manager
 * to process that queue, handing over a ResultReceiver. When a worker reports back through that
 * receiver, the manager records the result and, if the device is still online, processes the next
 * item. A connectivity receiver resumes both queues when the network returns and otherwise
 * broadcasts NETWORK_DISCONNECT on the upload and download update channels. A separate app-private
 * receiver opens a local file on request.
 */
package com.studio.callrecorder.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.utils.AppLogger;
import com.utils.NetworkUtils2;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.callback.CloudTransferManager;
import com.studio.callrecorder.common.AppUtils;
import com.studio.callrecorder.model.CloudDownloadItem;
import com.studio.callrecorder.model.RecordingInfo;

import java.io.File;

public class UDCloudService extends Service {

    private Context mContext;
    /**
     * Both result receivers are created once in onCreate and passed to every process call, so
     * every result comes back to this service.
     */
    private DownloadResultReceiver mDownloadReceiver;
    private UploadResultReceiver mUploadReceiver;
    /**
     * Opens the file at FILE_PATH when it exists and otherwise shows a not-found message. Any
     * exception is only logged, including the NullPointerException that new File throws when the
     * extra holds no string.
     */
    private BroadcastReceiver mOpenFileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                if (intent.getExtras().containsKey("FILE_PATH")) {
                    try {
                        String filePath = intent.getExtras().getString("FILE_PATH");
                        AppLogger.log("file_path: " + filePath);
                        File file = new File(filePath);
                        if (file.exists()) {
                            AppUtils.openFile(file, mContext, false);
                        } else {
                            NetworkUtils2.showMessage(context, context.getString(R.string.msg_file_does_not_exist));
                        }
                    } catch (Exception ex) {
                        AppLogger.logError(ex);
                    }
                }
            }
        }
    };
    /**
     * Runs on every CONNECTIVITY_CHANGE. When connected it resumes both queues. When not, it
     * broadcasts to running workers, and the upload workers react by requeueing their item and
     * stopping.
     */
    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils2.isConnected(context)) {
                CloudTransferManager.getInstance().processDownloads(mContext, mDownloadReceiver);
                CloudTransferManager.getInstance().processUploads(mContext, mUploadReceiver);
            } else {
                sendDownloadNetworkDisconnect(mContext);
                sendUploadNetworkDisconnect(mContext);
            }
        }
    };

    public UDCloudService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // The manager gets the service context before any queue call made from this service.
        CloudTransferManager.getInstance().setContext(mContext);

        // new Handler() binds to the looper of the thread running onCreate, the main thread, so
        // both onReceiveResult methods run there.
        if (mDownloadReceiver == null) {
            mDownloadReceiver = new DownloadResultReceiver(new Handler());
        }
        if (mUploadReceiver == null) {
            mUploadReceiver = new UploadResultReceiver(new Handler());
        }


        // Both registrations share one try with an empty catch. If the first throws, the
        // connectivity receiver is never registered and nothing is logged.
        try {
            IntentFilter openFileFilter = new IntentFilter("com.storevn.callrecorderx.RECEIVER_OPEN_FILE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mOpenFileReceiver, openFileFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mOpenFileReceiver, openFileFilter);
            }
            registerReceiver(mConnectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        } catch (Exception ex) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A single request may carry both keys, enqueueing a download and an upload. The presence
        // key and the payload key are separate extras, for example DOWNLOAD_FILE marks the request
        // and CLOUD_FILE_DOWNLOAD holds the item.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("DOWNLOAD_FILE")) {
                CloudDownloadItem downloadItem = (CloudDownloadItem) bundle.getSerializable("CLOUD_FILE_DOWNLOAD");
                CloudTransferManager.getInstance().enqueueDownload(mContext, downloadItem);
                CloudTransferManager.getInstance().processDownloads(mContext, mDownloadReceiver);
            }
            if (bundle.containsKey("UPLOAD_FILE")) {
                RecordingInfo recordingInfo = (RecordingInfo) bundle.getSerializable("CLOUD_FILE_UPLOAD");
                CloudTransferManager.getInstance().enqueueUpload(mContext, recordingInfo);
                CloudTransferManager.getInstance().processUploads(mContext, mUploadReceiver);
            }
        }
        // Returns Service's default start mode, so no per-request result is chosen here.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // If the first unregister throws, for example because registration failed in onCreate, the
        // second is skipped without a log.
        try {
            unregisterReceiver(mOpenFileReceiver);
            unregisterReceiver(mConnectivityReceiver);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The extra's value only repeats its key, because the receivers test containsKey and never
     * read the value.
     */
    private void sendDownloadNetworkDisconnect(Context context) {
        Intent broadcastIntent = new Intent("com.storevn.callrecorderx.RECEIVER_UPDATE_DOWNLOAD_FILE");
        broadcastIntent.putExtra("NETWORK_DISCONNECT", "NETWORK_DISCONNECT");
        context.sendBroadcast(broadcastIntent);
    }

    private void sendUploadNetworkDisconnect(Context context) {
        Intent broadcastIntent = new Intent("com.storevn.callrecorderx.RECEIVER_UPDATE_UPLOAD_FILE");
        broadcastIntent.putExtra("NETWORK_DISCONNECT", "NETWORK_DISCONNECT");
        context.sendBroadcast(broadcastIntent);
    }


    /**
     * Routes download results from workers back into the manager.
     */
    public class DownloadResultReceiver extends ResultReceiver {
        public DownloadResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The result is recorded before the next download is requested. When offline the chain
            // stops here until the connectivity receiver resumes it.
            CloudTransferManager.getInstance().onDownloadResult(mContext, resultCode, resultData);
            if (NetworkUtils2.isConnected(mContext)) {
                CloudTransferManager.getInstance().processDownloads(mContext, mDownloadReceiver);
            }
        }
    }

    /**
     * Upload counterpart of the download receiver: it records the result and pulls the next upload
     * only while connected.
     */
    public class UploadResultReceiver extends ResultReceiver {
        public UploadResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            CloudTransferManager.getInstance().onUploadResult(mContext, resultCode, resultData);
            if (NetworkUtils2.isConnected(mContext)) {
                CloudTransferManager.getInstance().processUploads(mContext, mUploadReceiver);
            }
        }
    }
}
